/*
 * Connects the dialog opened for typeId 1 to one row of the scheduler's list through the owning
 * ProgramItemListener and a fixed position. The dialog changes the favorite with setConfirmed and
 * redraws with reload, and these are separate calls.
 */
package app.form;

import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.Session;

import app.expo.screens.ExpoTourDialog;

import app.format.AppPrefs;

class TourDialogListener implements ExpoTourDialog.ProgramItemListener {
    private final ProgramItemListener listener;
    private final int position;

    TourDialogListener(ProgramItemListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public long getId() {
        // Returns the host's current user id, not an id of the session.
        return listener.scheduler.host.getCurrentUserId();
    }

    @Override
    public void reload() {
        listener.scheduler.adapter.notifyItemChanged(position);
    }

    @Override
    public void setConfirmed(boolean isConfirmed) {
        // The session is looked up by position when the call is made; if a non-session entry is
        // there, the call does nothing and the table is left unchanged.
        Object obj = listener.scheduler.adapter.getVisibleItems().get(position);
        if (!(obj instanceof Session)) return;
        Session program = (Session) obj;
        FavProgramDao programDao = new FavProgramDao(listener.scheduler.dbFactory.getDatabase(), AppPrefs.getInstance(listener.scheduler.context).getDesiredLanguage());
        program.setFavorite(listener.scheduler.expo.getId(), isConfirmed);

        if (isConfirmed) {
            FavProgram favProgram = new FavProgram(listener.scheduler.expo.getId(), program.getItemId());
            programDao.save(favProgram);
        } else {
            programDao.remove(listener.scheduler.expo.getId(), program.getItemId());
        }
    }

    @Override
    public Session getExpoProgram() {
        Object obj = listener.scheduler.adapter.getVisibleItems().get(position);
        if (!(obj instanceof Session)) return null;
        return (Session) obj;
    }
}
