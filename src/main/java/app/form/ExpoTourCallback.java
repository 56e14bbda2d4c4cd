/*
 * Marks or unmarks a session as a favorite for the expo-tour dialog, changing both the session's
 * in-memory flag and a stored FavProgram row. The constructor used decides every method: a
 * non-null parent selects the favorites-list path, and otherwise the slot path goes through the
 * TimeSlotClickListener's fragment.
 */
package app.form;

import app.expo.screens.ExpoTourDialog;

import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.Session;

import app.format.AppPrefs;

/**
 * Callback for the expo-tour dialog, for two callers: a time slot of the appointments screen
 * (favorites are recorded under the fragment's exhibition id, a reload fetches both schedules
 * again) and a row of the favorites list (the session is read from the row at position, which is
 * redrawn on reload).
 */
class ExpoTourCallback implements ExpoTourDialog.ProgramItemListener {
    final TimeSlotClickListener listener;
    final ExhibitorListener parent;
    final Session session;
    /**
     * Row index in the favorites list. It stays -1 on the slot path, where it is never read.
     */
    final int position;

    ExpoTourCallback(TimeSlotClickListener listener, Session session) {
        this.listener = listener;
        this.parent = null;
        this.session = session;
        this.position = -1;
    }

    ExpoTourCallback(ExhibitorListener parent, Session session, int position) {
        this.listener = null;
        this.session = session;
        this.position = position;
        this.parent = parent;
    }

    @Override
    public long getId() {
        // Both paths return the current user's id, each from its own fragment.
        if (parent != null) return parent.fragment.mainCallbacks.getCurrentUserId();
        return this.listener.fragment.mainInterface.getCurrentUserId();
    }

    @Override
    public void reload() {
        if (parent != null) {
            // Only redraws that one row; nothing is fetched again.
            parent.fragment.exhibitorAdapter.notifyItemChanged(position);
            return;
        }
        // Fetches both schedules again and rebuilds the tabs and the grid.
        this.listener.fragment.loadData();
    }

    @Override
    public void setConfirmed(boolean expoTour) {
        if (parent != null) {
            FavProgramDao favProgramDao = new FavProgramDao(parent.fragment.database.getDatabase(), AppPrefs.getInstance(parent.fragment.context).getDesiredLanguage());
            // The flag and the stored row change together, so the session matches the stored
            // favorites; a FavProgram is keyed by exposition id and session item id.
            session.setFavorite(parent.fragment.exposition.getId(), expoTour);
            if (expoTour){
                FavProgram favProgram = new FavProgram(parent.fragment.exposition.getId(), session.getItemId());
                favProgramDao.save(favProgram);
            } else {
                favProgramDao.remove(parent.fragment.exposition.getId(), session.getItemId());
            }
            return;
        }
        FavProgramDao dao = new FavProgramDao(this.listener.fragment.dbHelper.getDatabase(), AppPrefs.getInstance(this.listener.fragment.context).getDesiredLanguage());
        // On the slot path the key is the fragment's exhibition id.
        this.session.setFavorite(this.listener.fragment.exhibition.getId(), expoTour);
        if (expoTour) {
            dao.save(new FavProgram(this.listener.fragment.exhibition.getId(), this.session.getItemId()));
        } else {
            dao.remove(this.listener.fragment.exhibition.getId(), this.session.getItemId());
        }

    }

    @Override
    public Session getExpoProgram() {
        if (parent != null) {
            // Reads the row again rather than the stored session, so it returns the list's current
            // item, or null when that row now holds something other than a Session.
            Object item = parent.fragment.exhibitorAdapter.getVisibleItems().get(position);
            if (!(item instanceof Session)){
                return null;
            }
            Session exhibitor = (Session) item;
            return exhibitor;
        }
        return this.session;
    }
}
