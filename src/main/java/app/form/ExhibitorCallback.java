/*
 * Backs the program details dialog opened from a favourites row. It reads the session at a fixed
 * position in the program adapter's visible items, stores favourite changes both on the session
 * and in the FavProgram table, and redraws that one row on reload. The row must still be at that
 * index when the dialog calls back.
 */
package app.form;

import app.expo.screens.ExpoTourDialog;

import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.Session;

import app.format.AppPrefs;

class ExhibitorCallback implements ExpoTourDialog.ProgramItemListener {
    final ExhibitorListener parent;
    final int position;

    ExhibitorCallback(ExhibitorListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public long getId() {
        // Returns the current user's id from the main callbacks, not an id of the session.
        return parent.fragment.mainCallbacks.getCurrentUserId();
    }

    @Override
    public Session getExpoProgram() {
        Object item = parent.fragment.exhibitorAdapter.getVisibleItems().get(position);
        if (!(item instanceof Session)){
            // The dialog gets null when the row at this position is not a Session.
            return null;
        }
        Session program = (Session) item;
        return program;
    }

    @Override
    public void setConfirmed(boolean favorite) {
        Object item = parent.fragment.exhibitorAdapter.getVisibleItems().get(position);
        if (!(item instanceof Session)){
            return;
        }
        Session program = (Session) item;
        FavProgramDao favProgramDao = new FavProgramDao(parent.fragment.database.getDatabase(), AppPrefs.getInstance(parent.fragment.context).getDesiredLanguage());
        // The in-memory flag is set before the database write so that a later redraw shows the new
        // state.
        program.setFavorite(parent.fragment.exposition.getId(), favorite);
        if (favorite){
            FavProgram favProgram = new FavProgram(parent.fragment.exposition.getId(), program.getItemId());
            favProgramDao.save(favProgram);
        } else {
            favProgramDao.remove(parent.fragment.exposition.getId(), program.getItemId());
        }
    }

    @Override
    public void reload() {
        // Only this row is redrawn; the list is not reloaded, so a session that was just
        // unfavourited stays visible until the next load.
        parent.fragment.exhibitorAdapter.notifyItemChanged(position);
    }


}
