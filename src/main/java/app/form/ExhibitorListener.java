/*
 * Handles actions on the favourite program list (Session rows) of FavoritesFragment. A click opens
 * a tour dialog or a details dialog, chosen by the session's sort order. A toggle on a
 * sort-order-1 session first asks for confirmation and runs a server request whose result
 * ExhibitorRequestCallback stores. Any other session is saved locally at once; the list is then
 * rebuilt from the DAO, an upload is started and the reminder is updated. It shares the fragment's
 * adapter, dialog and exposition fields, plus the DAO and prefs given at construction.
 */
package app.form;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.util.ArrayList;

import app.config.FeatureFlags;

import app.expo.screens.ExpoGalleryFragment;
import app.expo.screens.ExpoTourDialog;

import app.db2.BroadcastDao;
import app.db2.Broadcast;
import app.db2.ExpoProgramDao;
import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.Session;

import app.format.AppPrefs;

class ExhibitorListener implements ItemViewHolder.ItemListener {
    final FavoritesFragment fragment;
    final ExpoProgramDao dao;
    final AppPrefs prefs;

    ExhibitorListener(FavoritesFragment fragment, ExpoProgramDao dao, AppPrefs prefs) {
        this.fragment = fragment;
        this.dao = dao;
        this.prefs = prefs;
    }

    @Override
    public void onItemClick(int position) {
        // When mainCallbacks.isLoggedIn() returns true, the restricted message is shown and the
        // row is redrawn after the click; no dialog opens.
        if (fragment.mainCallbacks.isLoggedIn()) {
            fragment.mainCallbacks.showRestrictedMessage();
            fragment.recyclerView.post(() -> {
                fragment.exhibitorAdapter.notifyItemChanged(position);
            });
        } else {
            Object item = fragment.exhibitorAdapter.getVisibleItems().get(position);
            if (item instanceof Session) {
                Session exhibitor = (Session) item;
                // Sort order 1 opens ExpoTourDialog through an ExpoTourCallback; any other value
                // opens ExpoProgramItemDetailsFragment through an ExhibitorCallback.
                if (exhibitor.getSortOrder() == 1) {
                    ExpoTourDialog dialogFragment = ExpoTourDialog.newInstance(
                            new ExpoTourCallback(this, exhibitor, position)
                    );
                    // The context is cast to FragmentActivity to reach the activity's fragment
                    // manager.
                    dialogFragment.show(((FragmentActivity) fragment.context).getSupportFragmentManager(), "ExpoTourDialog");
                } else {
                    ExpoProgramItemDetailsFragment dialogFragment = ExpoProgramItemDetailsFragment.newInstance(
                            new ExhibitorCallback(this, position)
                    );

                    FragmentActivity activity = fragment.getActivity();
                    // The details dialog is shown only when the host is MainActivity; otherwise it
                    // is built and then dropped.
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).showProgramDetails(dialogFragment);
                    }

                }
            }
        }
    }

    @Override
    public void onCheckedChange(boolean isVisible) {
        // The flag is ignored; the empty state is recomputed.
        fragment.updateEmptyState();
    }

    @Override
    public void onItemToggle(int position, boolean favorite) {
        Object item = fragment.exhibitorAdapter.getVisibleItems().get(position);
        if (!(item instanceof Session)) {
            return;
        }
        Session exhibitor = (Session) item;
        // Sort-order-1 sessions are stored only after a confirmed server request, never directly
        // here.
        if (exhibitor.getSortOrder() == 1) {
            ExpoTourDialog.ConfirmListener callback = new ExhibitorRequestCallback(
                    this, exhibitor, position
            );
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
            if (favorite) {
                builder.setMessage(fragment.context.getResources().getString(R.string.dialog_favorites_add));
            } else {
                builder.setMessage(fragment.context.getResources().getString(R.string.dialog_favorites_remove));
            }
            // Cancel redraws the row from the unchanged session, so its toggle shows the stored
            // state again.
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                fragment.recyclerView.post(() -> {
                    fragment.exhibitorAdapter.notifyItemChanged(position);
                });
            });
            builder.setPositiveButton(R.string.apply, (dialog, which) -> {
                // The direction is 1 to add and -1 to remove; ExhibitorRequestCallback treats 1 as
                // add and any other value as remove.
                new ExpoTourDialog.ConfirmTask(fragment.context, exhibitor, (favorite ? 1 : -1), callback).execute();
            });
            // The dialog is kept on the fragment so that onPause can dismiss it.
            fragment.dialog = builder.show();
        } else {
            // Local path: set the session flag, then insert or delete the FavProgram row.
            exhibitor.setFavorite(fragment.exposition.getId(), favorite);
            FavProgramDao favProgramDao = new FavProgramDao(fragment.database.getDatabase(), AppPrefs.getInstance(fragment.context).getDesiredLanguage());
            if (favorite) {
                FavProgram favProgram = new FavProgram(fragment.exposition.getId(), exhibitor.getItemId());
                favProgramDao.save(favProgram);
            } else {
                favProgramDao.remove(fragment.exposition.getId(), exhibitor.getItemId() );
            }
            // The posted rebuild reloads the favourites from the DAO, so an unfavourited session
            // drops out of the list. It filters by programFilter when the program tab is enabled,
            // and applyFilters runs on the refilled items before the redraw.
            fragment.recyclerView.post(() -> {
                if (fragment.exhibitorAdapter != null) {
                    fragment.exhibitorAdapter.getItems().clear();
                    if (FeatureFlags.isProgramTabEnabled()) {
                        fragment.exhibitorAdapter.getItems().addAll(
                                dao.getFavoriteByExpoAndType(prefs, fragment.exposition.getId(), fragment.programFilter)
                        );
                    } else {
                        fragment.exhibitorAdapter.getItems().addAll(
                                dao.getFavoriteByExposition(prefs, fragment.exposition.getId())
                        );
                    }
                    fragment.exhibitorAdapter.applyFilters();
                    fragment.exhibitorAdapter.notifyDataSetChanged();
                }
            });

            try {
                // A failure to start the upload is printed; the local change stays.
                fragment.context.startService(new Intent(fragment.context, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The reminder is updated after the local change.
            ReminderScheduler.updateReminder(fragment.context, dao, exhibitor, favorite, true);
        }
    }

    @Override
    public ExpoGalleryFragment.ItemPagerAdapter createAdapter(ArrayList arrayList) {
        // This listener supplies no pager adapter and no recycler view; both methods return null.
        return null;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return null;
    }

    /**
     * A secondary click opens the broadcast whose page link matches the session's link. Any
     * exception along the way, such as a host that is not MainActivity, is printed and nothing
     * more happens.
     */
    @Override
    public void onSecondaryClick(int position) {
        try {
            Object item = fragment.exhibitorAdapter.getVisibleItems().get(position);
            if (item instanceof Session) {
                Session exhibitor = (Session) item;
                Broadcast broadcast;
                // This local dao is a BroadcastDao and hides the ExpoProgramDao field inside this
                // method.
                BroadcastDao dao = new BroadcastDao(fragment.database.getDatabase(), AppPrefs.getInstance(fragment.context).getDesiredLanguage());
                broadcast = dao.getByPageLink(exhibitor.getLink());
                MainActivity activity = (MainActivity) fragment.getActivity();
                if (activity != null){
                    activity.openBroadcast(broadcast.getId());
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
