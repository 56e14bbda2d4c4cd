/*
 * Handles taps on CompanyDetailFragment's program list and reads the fragment's adapter,
 * exposition, visitor and database fields at call time. A toggle stores or removes the item as a
 * favorite, refreshes its row and starts the upload service; a click opens the vacancy details
 * through the fragment's result launcher. Restricted visitors get the host's message instead, and
 * rows that are not Session items are ignored. The remaining callbacks do nothing or return null.
 */
package app.form;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.Session;
import app.expo.screens.ExpoGalleryFragment;
import app.format.AppPrefs;

import com.dranomex.cemat_russia.VacancyDetailsActivity;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.util.ArrayList;

class ProgramItemClickListener implements ItemViewHolder.ItemListener {
    final CompanyDetailFragment fragment;

    ProgramItemClickListener(CompanyDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemToggle(final int itemPosition, boolean isChecked) {
        if (this.fragment.visitor.isRestricted(this.fragment.exposition)) {
            this.fragment.mainHost.showRestrictedMessage();
            // Rebinding the row from its unchanged item reverts the checkbox the user just
            // flipped; it is posted because RecyclerView rejects change notifications while it is
            // laying out.
            this.fragment.programList.post(() -> {
                ProgramItemClickListener.this.fragment.programAdapter.notifyItemChanged(itemPosition);
            });
            return;
        }
        // The position indexes the adapter's visible items; anything that is not a Session is left
        // alone.
        Object rawItem = this.fragment.programAdapter.getVisibleItems().get(itemPosition);
        if (!(rawItem instanceof Session)) {
            return;
        }

        Session programItem = (Session) rawItem;

        // The in-memory flag is set first, then the favorite row is saved or removed for this
        // exposition.
        programItem.setFavorite(this.fragment.exposition.getId(), isChecked);
        FavProgramDao favProgramDao = new FavProgramDao(this.fragment.dbHelper.getDatabase(), AppPrefs.getInstance(this.fragment.context).getDesiredLanguage());

        if (isChecked) {
            favProgramDao.save(new FavProgram(this.fragment.exposition.getId(), programItem.getItemId()));
        } else {
            favProgramDao.remove(this.fragment.exposition.getId(), programItem.getItemId());
        }

        this.fragment.programList.post(() -> {
            if (ProgramItemClickListener.this.fragment.programAdapter != null) {
                ProgramItemClickListener.this.fragment.programAdapter.notifyItemChanged(itemPosition);
            }
        });

        try {
            // A failure to start the upload is only logged; the local favorite stays saved.
            this.fragment.context.startService(new Intent(this.fragment.context,
                    ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChange(boolean visibility) {

    }

    @Override
    public void onSecondaryClick(int itemPosition) {

    }

    @Override
    public void onItemClick(int itemPosition) {
        Object rawItem = this.fragment.programAdapter.getVisibleItems().get(itemPosition);

        if (!(rawItem instanceof Session)) {
            return;
        }

        Session programItem = (Session) rawItem;
        if (this.fragment.visitor.isRestricted(this.fragment.exposition)) {
            this.fragment.mainHost.showRestrictedMessage();
        } else {
            Intent intent = new Intent(this.fragment.context, VacancyDetailsActivity.class);
            intent.putExtra("expo_program_item_id", programItem.getItemId());
            intent.putExtra("exposition_id", this.fragment.exposition.getId());
            // Launched through vacancyLauncher, so a RESULT_OK return makes the fragment rebuild
            // its program list.
            this.fragment.vacancyLauncher.launch(intent);
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return null;
    }

    @Override
    public ExpoGalleryFragment.ItemPagerAdapter createAdapter(ArrayList list) {
        return null;
    }
}
