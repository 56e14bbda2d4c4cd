package app.form;

import common.ExpoTourDialog;

import model.Favorite;
import model.FavoriteDao;
import app.db2.Session;

import storage.Settings;

/**
 * Callback for the expo-tour dialog; favorites are recorded under the fragment's exhibition id.
 */
class ExpoTourCallback implements ExpoTourDialog.Callback {
    final TimeSlotClickListener listener;
    final Session session;

    ExpoTourCallback(TimeSlotClickListener listener, Session session) {
        this.listener = listener;
        this.session = session;
    }

    @Override
    public long getUserId() {
        return this.listener.fragment.mainInterface.getUserId();
    }

    @Override
    public void reload() {
        // Reloads both schedules from the backend.
        this.listener.fragment.loadData();
    }

    @Override
    public void onFavoriteChanged(boolean expoTour) {
        FavoriteDao dao = new FavoriteDao(this.listener.fragment.dbHelper.getDatabase(), Settings.getInstance(this.listener.fragment.context).getLanguage());
        // The session's flag is set first, then the local favorites table is updated to match.
        this.session.setFavorite(this.listener.fragment.exhibition.getId(), expoTour);
        if (expoTour) {
            dao.insert(new Favorite(this.listener.fragment.exhibition.getId(), this.session.getId()));
        } else {
            dao.delete(this.listener.fragment.exhibition.getId(), this.session.getId());
        }

    }

    @Override
    public Session getSession() {
        return this.session;
    }
}
