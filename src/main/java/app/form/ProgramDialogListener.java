/*
 * Connects the screen opened for typeId 3 to one list row through the owning ProgramItemListener
 * and a fixed position. It works like the other row listeners, except that confirming also records
 * the session's venue as a favorite company.
 */
package app.form;

import app.db2.EventCard;
import app.db2.FavCompany;
import app.db2.FavCompanyDao;
import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.Session;

import app.expo.screens.ExpoTourDialog;

import app.format.AppPrefs;

class ProgramDialogListener implements ExpoTourDialog.ProgramItemListener {
    private final ProgramItemListener listener;
    private final int position;

    ProgramDialogListener(ProgramItemListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public long getId() {
        return listener.scheduler.host.getCurrentUserId();
    }

    @Override
    public void reload() {
        // Only redraws the row; setConfirmed does not refresh the list by itself.
        listener.scheduler.adapter.notifyItemChanged(position);
    }

    @Override
    public void setConfirmed(boolean isConfirmed) {
        Object obj = listener.scheduler.adapter.getVisibleItems().get(position);
        if (!(obj instanceof Session)) return;
        Session program = (Session) obj;
        FavProgramDao programDao = new FavProgramDao(listener.scheduler.dbFactory.getDatabase(), AppPrefs.getInstance(listener.scheduler.context).getDesiredLanguage());
        program.setFavorite(listener.scheduler.expo.getId(), isConfirmed);

        if (isConfirmed) {
            FavProgram favProgram = new FavProgram(listener.scheduler.expo.getId(), program.getItemId());

            // The venue favorite is written before the session favorite, and only on confirm;
            // unconfirming leaves the company favorite in place.
            EventCard company = program.getVenue();

            if (company != null) {
                FavCompanyDao companyDao = new FavCompanyDao(listener.scheduler.dbFactory.getDatabase(), AppPrefs.getInstance(listener.scheduler.context).getDesiredLanguage());
                companyDao.upsert(new FavCompany(listener.scheduler.expo.getId(), company.getEventId()));
            }

            programDao.save(favProgram);
        } else {
            programDao.remove(listener.scheduler.expo.getId(), program.getItemId());
        }
    }

    @Override
    public Session getExpoProgram() {
        // Returns null when the position no longer holds a session, so callers must handle a
        // missing program.
        Object obj = listener.scheduler.adapter.getVisibleItems().get(position);
        if (!(obj instanceof Session)) return null;
        return (Session) obj;
    }
}
