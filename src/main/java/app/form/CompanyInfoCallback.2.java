package app.form;

import app.db2.EventCard;
import app.db2.Exhibitor;

/**
 * Syncs a favorite change made in the details dialog back into the exhibitor list row.
 */
class CompanyInfoCallback implements CompanyDetailFragment.CompanyDetailListener {
    final int position;
    final long companyId;

    CompanyInfoCallback(ExhibitorsCallbacks callbacks, final int position, final long companyId) {
        this.position = position;
        this.companyId = companyId;
        this.callbacks = callbacks;
    }

    final ExhibitorsCallbacks callbacks;

    @Override
    public void onFavoriteChanged(boolean isSelected) {
        // A negative value means there is no list row or company to sync.
        if (position < 0 || companyId < 0) {
            return;
        }
        try {
            // The position points into the full card list, while it was taken from the visible
            // list. The company id check skips the update when the two lists disagree.
            EventCard eventCard = ((Exhibitor) callbacks.fragment.adapter.getCards().get(position)).getCompanyInfo();
            if (eventCard.getEventId() == companyId) {
                eventCard.setFavorite(callbacks.fragment.exposition.getUserId(), isSelected);
                callbacks.fragment.adapter.n(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetailsClosed() {
        if (callbacks.fragment.adapter != null) {
            callbacks.fragment.adapter.m();
        }
    }
}
