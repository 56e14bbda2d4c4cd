/*
 * Feeds the session-details screen opened from a time slot. Favorites are stored under the
 * session's own exposition id, and a reload fetches both schedules again through the fragment.
 */
package app.form;

import app.expo.screens.ExpoTourDialog;

import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.Session;

import app.format.AppPrefs;

class InfoDialogCallback implements ExpoTourDialog.ProgramItemListener {
    final TimeSlotClickListener listener;
    final Session session;

    InfoDialogCallback(TimeSlotClickListener listener, Session session) {
        this.listener = listener;
        this.session = session;
    }

    @Override
    public long getId() {
        return this.listener.fragment.mainInterface.getCurrentUserId();
    }

    @Override
    public void reload() {
        this.listener.fragment.loadData();
    }

    @Override
    public void setConfirmed(boolean interest) {
        FavProgramDao dao = new FavProgramDao(this.listener.fragment.dbHelper.getDatabase(), AppPrefs.getInstance(this.listener.fragment.context).getDesiredLanguage());
        // Unlike the slot path of ExpoTourCallback, the key here is the session's exposition id
        // rather than the fragment's exhibition; the flag and the stored row change together.
        this.session.setFavorite(this.session.getExpositionId(), interest);
        if (interest) {
            dao.save(new FavProgram(this.session.getExpositionId(), this.session.getItemId()));
        } else {
            dao.remove(this.session.getExpositionId(), this.session.getItemId());
        }

    }

    @Override
    public Session getExpoProgram() {
        return this.session;
    }
}
