/*
 * Receives the outcome of the server request that confirms a favourite change for a sort-order-1
 * session, and stores the change only then. On failure the row is just redrawn so that it shows
 * the old state. On success, direction 1 sets the flag and saves a FavProgram row, and any other
 * direction clears the flag and removes the row. Redraws are posted to the recycler view.
 */
package app.form;

import com.dranomex.cemat_russia.communicator.RawApiAnswer;

import app.expo.screens.ExpoTourDialog;

import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.Session;

import app.format.AppPrefs;

class ExhibitorRequestCallback implements ExpoTourDialog.ConfirmListener {
    final ExhibitorListener parent;
    final Session session;
    final int position;

    ExhibitorRequestCallback(ExhibitorListener parent, Session session, int position) {
        this.parent = parent;
        this.session = session;
        this.position = position;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResult(boolean result, RawApiAnswer rawApiAnswer, int direction) {
        if (!result) {
            parent.fragment.recyclerView.post(() -> {
                parent.fragment.exhibitorAdapter.notifyItemChanged(position);
            });
            return;
        }

        FavProgramDao favProgramDao = new FavProgramDao(parent.fragment.database.getDatabase(), AppPrefs.getInstance(parent.fragment.context).getDesiredLanguage());
        // The direction is the value ExhibitorListener passed: 1 to add, -1 to remove.
        if (direction == 1) {
            FavProgram favProgram = new FavProgram(parent.fragment.exposition.getId(), session.getItemId());
            session.setFavorite(parent.fragment.exposition.getId(), true);
            favProgramDao.save(favProgram);
        } else {
            session.setFavorite(parent.fragment.exposition.getId(), false);
            favProgramDao.remove(parent.fragment.exposition.getId(), session.getItemId());
        }
        parent.fragment.recyclerView.post(() -> {
            parent.fragment.exhibitorAdapter.notifyItemChanged(position);
        });
    }
}
