/*
 * Handles taps and favorite toggles on the scheduler's session rows, reading everything from the
 * ReminderScheduler passed in and keeping the ExpoProgramDao for reminder updates. A tap opens a
 * dialog or screen chosen by typeId, each given a row listener bound to the tapped position. A
 * toggle on a session with sort order 1 goes through a server confirmation; any other toggle is
 * stored in the favorites tables, uploaded and turned into a reminder. While the host reports
 * isLoggedIn as true, both paths send the user to the home page instead and only redraw the row.
 */
package app.form;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.util.ArrayList;

import app.db2.Broadcast;
import app.db2.BroadcastDao;
import app.db2.EventCard;
import app.db2.ExpoProgramDao;
import app.db2.FavCompany;
import app.db2.FavCompanyDao;
import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.Session;

import app.expo.screens.ExpoGalleryFragment;
import app.expo.screens.ExpoTourDialog;

import app.format.AppPrefs;

class ProgramItemListener implements ItemViewHolder.ItemListener {
    final ReminderScheduler scheduler;
    private final ExpoProgramDao dao;

    ProgramItemListener(ReminderScheduler fragment, ExpoProgramDao programDao) {
        this.scheduler = fragment;
        this.dao = programDao;
    }

    @Override
    public void onItemClick(int position) {
        if (scheduler.host.isLoggedIn()) {
            scheduler.host.showHomePage();
            // The redraw is posted to the recycler view's queue, so any visual change the tap
            // caused is replaced by the adapter's stored state.
            scheduler.recyclerView.post(() -> scheduler.adapter.notifyItemChanged(position));
            return;
        }

        // typeId 1 opens a dialog, 3 pushes a screen with ProgramDialogListener, and every other
        // value pushes the details screen; both screens are shown only when the activity is
        // MainActivity.
        if (scheduler.typeId == 1) {
            ExpoTourDialog.newInstance(new TourDialogListener(this, position)).show(((FragmentActivity) scheduler.context)
                    .getSupportFragmentManager(), "ExpoTourDialog");
        } else if (scheduler.typeId == 3) {
            VacancyDetailsFragment fragment = VacancyDetailsFragment.newInstance(new ProgramDialogListener(this, position));
            FragmentActivity activity = scheduler.getActivity();
            if (activity instanceof MainActivity)
                ((MainActivity) activity).showFragment(fragment);

        } else {
            ExpoProgramItemDetailsFragment fragment = ExpoProgramItemDetailsFragment.newInstance(new DetailsDialogListener(this, position));

            FragmentActivity activity = scheduler.getActivity();

            // The result callback redraws the tapped row when the details screen reports back
            // under this request key.
            if (activity instanceof MainActivity)
                ((MainActivity) activity).showFragmentForResult(fragment, "EXPO_PROGRAM_DETAILS_RESULT", (requestKey, result) -> scheduler.adapter.notifyItemChanged(position));
        }
    }

    @Override
    public void onSecondaryClick(int position) {
        try {
            // The broadcast is found through the session's link; a failed lookup or cast ends in
            // the catch below, and the tap then does nothing.
            Object obj = scheduler.adapter.getVisibleItems().get(position);
            if (obj instanceof Session) {
                Session program = (Session) obj;

                BroadcastDao broadcastDao = new BroadcastDao(scheduler.dbFactory.getDatabase(), AppPrefs.getInstance(scheduler.context).getDesiredLanguage());
                Broadcast broadcast = broadcastDao.getByPageLink(program.getLink());

                MainActivity activity = (MainActivity) scheduler.getActivity();
                if (activity != null)
                    activity.openBroadcast(broadcast.getId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return scheduler.recyclerView;
    }

    @Override
    public void onCheckedChange(boolean visible) {
        // true shows the empty-list message and false hides it.
        scheduler.emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemToggle(int position, boolean isConfirmation) {
        if (scheduler.host.isLoggedIn()) {
            scheduler.host.showHomePage();
            scheduler.recyclerView.post(() -> scheduler.adapter.notifyItemChanged(position));
            return;
        }
        Object obj = scheduler.adapter.getVisibleItems().get(position);
        if (!(obj instanceof Session)) return;
        Session program = (Session) obj;
        // Sessions with sort order 1 need a server round trip; their favorite state changes only
        // later, in ReminderCallback, if the server accepts.
        if (program.getSortOrder() == 1) {
            ExpoTourDialog.ConfirmListener listener = new ReminderCallback(this, program, position);
            AlertDialog.Builder builder = new AlertDialog.Builder(scheduler.context);
            if (isConfirmation) {
                builder.setMessage(scheduler.context.getResources().getString(R.string.program_register));
            } else {
                builder.setMessage(scheduler.context.getResources().getString(R.string.program_unregister));
            }

            // The negative button only redraws the row, which returns the toggle to the stored
            // state because nothing was changed.
            builder.setNegativeButton(R.string.btn_ok, (dialog, id) -> scheduler.recyclerView.post(() -> scheduler.adapter.notifyItemChanged(position)));
            builder.setPositiveButton(R.string.btn_confirm, (dialog, id) -> {
                // Passes 1 to register and -1 to unregister; ReminderCallback treats only 1 as
                // registering.
                new ExpoTourDialog.ConfirmTask(scheduler.context, program, isConfirmation ? 1 : -1, listener).execute();
            });

            scheduler.dialog = builder.show();
        } else {

            // For sort order 3, confirming also makes the session's venue a favorite company;
            // unconfirming does not remove it.
            if (program.getSortOrder() == 3 && isConfirmation) {
                EventCard company = program.getVenue();
                if (company != null) {
                    FavCompanyDao companyDao = new FavCompanyDao(scheduler.dbFactory.getDatabase(), AppPrefs.getInstance(scheduler.context).getDesiredLanguage());
                    companyDao.upsert(new FavCompany(scheduler.expo.getId(), company.getEventId()));
                }
            }

            program.setFavorite(scheduler.expo.getId(), isConfirmation);

            FavProgramDao programDao = new FavProgramDao(scheduler.dbFactory.getDatabase(), AppPrefs.getInstance(scheduler.context).getDesiredLanguage());

            if (isConfirmation) {
                FavProgram favProgram = new FavProgram(scheduler.expo.getId(), program.getItemId());
                programDao.save(favProgram);
            } else {
                programDao.remove(scheduler.expo.getId(), program.getItemId());
            }

            scheduler.recyclerView.post(() -> {
                // The adapter is read when the posted task runs, which may be after loadPrograms
                // has built a new one.
                if (scheduler.adapter != null)
                    scheduler.adapter.notifyItemChanged(position);
            });

            try {
                // The upload service is started only after the favorites tables have been written,
                // and a failure to start it is caught so that the reminder below is still set.
                Intent dowload = new Intent(scheduler.context, ServiceDranomexApi.class)
                        .putExtra("COMMAND_NAME", "UPLOAD_DATA");
                scheduler.context.startService(dowload);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // showDialog true also lets updateReminder add or delete the calendar event.
            ReminderScheduler.updateReminder(scheduler.context, dao, program, isConfirmation, true);
        }
    }

    @Override
    public ExpoGalleryFragment.ItemPagerAdapter createAdapter(ArrayList gallery) {
        // Uses the scheduler's child fragment manager and lifecycle, so the gallery pages live
        // inside the list fragment.
        return new ExpoGalleryFragment.ItemPagerAdapter(scheduler.context, scheduler.getChildFragmentManager(), scheduler.getLifecycle(), gallery, true);
    }
}
