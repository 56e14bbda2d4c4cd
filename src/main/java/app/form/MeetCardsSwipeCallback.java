/*
 * Handles a left or right swipe on a meeting card by opening a confirmation dialog. On
 * confirmation it saves a hidden-from-list note for the item, sets its sort order to 1, writes it
 * back, starts an upload sync and reloads the list. Cancelling, by button or by dismissing the
 * dialog, only redraws the list so the swiped card returns. It uses the fragment's adapter,
 * database, context and recycler view, so those must already be set up.
 */
package app.form;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MeetExtActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import app.db2.ItemRecord;
import app.db2.MeetDao;

class MeetCardsSwipeCallback extends ItemTouchHelper.SimpleCallback {
    final MeetCardsListFragment fragment;

    MeetCardsSwipeCallback(MeetCardsListFragment fragment, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.fragment = fragment;

    }

    /**
     * Dragging is disabled; only swipes are handled.
     */
    @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        int listPosition = viewHolder.getAdapterPosition();
        // The record is read before the dialog opens, so the confirm action applies to this item
        // even if the list changes meanwhile.
        ItemRecord mitem = this.fragment.adapter.getAnswer(listPosition);

        Dialog dialog = new AlertDialog.Builder(this.fragment.context)
                .setTitle(this.fragment.getResources().getString(R.string.exclude_contact))
                .setNegativeButton(this.fragment.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MeetFilesFragment.saveNote(fragment.dataSource.getDatabase(), fragment.context, mitem,
                                new MeetExtActivity.IndexedLabel(99, fragment.context.getResources().getString( R.string.hidden_from_list)), "");

                        MeetDao dao = new MeetDao(fragment.dataSource.getDatabase());
                        mitem.setSortOrder(1L);
                        dao.replace(mitem);

                        Intent syncIntent = new Intent(fragment.context, ServiceDranomexApi.class);
                        syncIntent.putExtra("COMMAND_NAME","UPLOAD_DATA");
                        fragment.context.startService(syncIntent);
                        // Reloads from the database after the write, so the list shows the changed
                        // record without waiting for the upload.
                        fragment.loadData(true);
                    }
                } )
                .setPositiveButton( fragment.getResources().getString(R.string.cancel), (dialog2, which) -> {
                    fragment.recyclerView.getAdapter().notifyDataSetChanged();
                }).create();

        // The back button or a tap outside the dialog also brings the card back, because a swiped
        // row stays empty until the adapter redraws it.
        dialog.setOnCancelListener((dialog2) -> {
            fragment.recyclerView.getAdapter().notifyDataSetChanged();
        });

        dialog.show();
    }
}
