package app.form;

import app.db2.Exhibitor;
import app.db2.EventCard;

class CompanyInfoCallback implements CompanyDetailFragment.CompanyDetailListener {
    final CompanyListener parent;
    final int position;
    final long companyId;

    CompanyInfoCallback(CompanyListener parent, int position, long companyId){
        this.parent = parent;
        this.position = position;
        this.companyId = companyId;
    }

    @Override
    public void onDetailsChanged() {
        parent.fragment.reloadData();
    }

    @Override
    public void onFavoriteChanged(boolean isFavorite) {
        try {
            if (position >= 0 && companyId >= 0) {
                EventCard companyInfo = ((Exhibitor) parent.fragment.companyAdapter.getCards().get(position)).getCompanyInfo();
                if (companyInfo.getEventId() == companyId){
                    companyInfo.setFavorite(parent.fragment.exposition.getUserId(), isFavorite);
                    parent.fragment.companyAdapter.n(position);
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
