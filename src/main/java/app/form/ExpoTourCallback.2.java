package app.form;

import app.expo.screens.ProgramItemHolder;

import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.Session;

import app.format.AppPrefs;

class ExpoTourCallback implements ProgramItemHolder.ProgramItemListener {
    final ExhibitorListener parent;
    final Session session;
    final int position;

    ExpoTourCallback(ExhibitorListener parent, Session session, int position) {
        this.session = session;
        this.position = position;
        this.parent = parent;
    }

    @Override
    public long getUserId() {
        return parent.fragment.mainCallbacks.getUserId();
    }

    @Override
    public Session getExhibitor() {
        Object item = parent.fragment.exhibitorAdapter.getVisibleItems().get(position);
        if (!(item instanceof Session)){
            return null;
        }
        Session exhibitor = (Session) item;
        return exhibitor;
    }

    @Override
    public void onConfirmed(boolean favorite) {
        FavProgramDao favProgramDao = new FavProgramDao(parent.fragment.database.getDatabase(), AppPrefs.get(parent.fragment.context).getLanguage());
        session.setFavorite(parent.fragment.exposition.getUserId(), favorite);
        if (favorite){
            FavProgram favProgram = new FavProgram(parent.fragment.exposition.getUserId(), session.getId());
            favProgramDao.save(favProgram);
        } else {
            favProgramDao.remove(parent.fragment.exposition.getUserId(), session.getId());
        }
    }

    @Override
    public void onItemUpdated() {
        parent.fragment.exhibitorAdapter.n(position);
    }


}
