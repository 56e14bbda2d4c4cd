package app.form;

import common.ExpoTourDialog;

import model.Favorite;
import model.FavoriteDao;
import app.db2.Session;

import storage.Settings;

/**
 * Callback for the session info dialog; unlike ExpoTourCallback it uses the session's own
 * exhibition id for favorites.
 */
class InfoDialogCallback implements ExpoTourDialog.Callback {
    final TimeSlotClickListener listener;
    final Session session;

    InfoDialogCallback(TimeSlotClickListener listener, Session session) {
        this.listener = listener;
        this.session = session;
    }

    @Override
    public long getUserId() {
        return this.listener.fragment.mainInterface.getUserId();
    }

    @Override
    public void reload() {
        this.listener.fragment.loadData();
    }

    @Override
    public void onFavoriteChanged(boolean interest) {
        FavoriteDao dao = new FavoriteDao(this.listener.fragment.dbHelper.getDatabase(), Settings.getInstance(this.listener.fragment.context).getLanguage());
        // The in-memory flag and the favorites table change together so the dialog and list stay
        // in step.
        this.session.setFavorite(this.session.getExhibitionId(), interest);
        if (interest) {
            dao.insert(new Favorite(this.session.getExhibitionId(), this.session.getId()));
        } else {
            dao.delete(this.session.getExhibitionId(), this.session.getId());
        }

    }

    @Override
    public Session getSession() {
        return this.session;
    }
}
