/*
 * Relays events from the company details dialog back to a list adapter. A close either runs the
 * caller's supplied action or redraws the whole adapter. A favourite change is written into the
 * card of the visible row captured when the dialog opened, and only that row is redrawn, after
 * checking that the row still holds the same company.
 */
package app.form;

import app.db2.Exhibitor;
import app.db2.EventCard;

/**
 * Syncs a favorite change made in the details dialog back into the list row it was opened from:
 * the exhibitor list (ExhibitorsCallbacks) or the favourite companies (CompanyListener).
 */
class CompanyInfoCallback implements CompanyDetailFragment.CompanyDetailListener {
    final ListingAdapter companyAdapter;
    final long expositionId;
    final int position;
    final long companyId;
    /** What a close of the sheet does in the caller's list; null redraws the exhibitor list. */
    final Runnable onClosed;

    CompanyInfoCallback(ListingAdapter companyAdapter, long expositionId, int position, long companyId, Runnable onClosed){
        this.companyAdapter = companyAdapter;
        this.expositionId = expositionId;
        this.position = position;
        this.companyId = companyId;
        this.onClosed = onClosed;
    }

    CompanyInfoCallback(ExhibitorsCallbacks callbacks, final int position, final long companyId) {
        // The exhibitor-list constructor takes the adapter and exposition from the callbacks'
        // fragment and passes null for onClosed, so closing the sheet falls through to
        // notifyDataSetChanged.
        this(callbacks.fragment.adapter, callbacks.fragment.exposition.getId(), position, companyId, null);
    }

    @Override
    public void onDetailsClosed() {
        if (onClosed != null) {
            onClosed.run();
        } else if (companyAdapter != null) {
            companyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFavoriteChanged(boolean isFavorite) {
        // A negative value means there is no list row or company to sync.
        if (position < 0 || companyId < 0) {
            return;
        }
        try {
            // The position points into the visible list, the same one the click used.
            EventCard companyInfo = ((Exhibitor) companyAdapter.getVisibleCards().get(position)).getCompanyInfo();
            // The id check keeps a reloaded or reordered list safe: if the row at this position
            // now holds another company, nothing is changed or redrawn.
            if (companyInfo.getEventId() == companyId){
                companyInfo.setFavorite(expositionId, isFavorite);
                companyAdapter.notifyItemChanged(position);
            }
        } catch (Exception ex){
            // Any failure here is printed and the change is dropped, such as an index past the end
            // after rows were removed or a row that is not an Exhibitor.
            ex.printStackTrace();
        }
    }
}
