/*
 * Takes results from a company details dialog opened on one novelty row and applies them to that
 * row of the fragment's adapter, reaching the fragment through the NoveltyCallbacks it was built
 * with.
 */
package app.form;

import app.db2.EventCard;
import app.db2.ExpositionItem;

class NoveltyInfoCallback implements CompanyDetailFragment.CompanyDetailListener {
    final int position;
    final long companyId;

    NoveltyInfoCallback(NoveltyCallbacks callbacks, final int position, final long companyId) {
        this.position = position;
        this.companyId = companyId;
        this.callbacks = callbacks;
    }

    final NoveltyCallbacks callbacks;

    @Override
    public void onDetailsClosed() {
        if (callbacks.fragment.adapter != null) {
            callbacks.fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFavoriteChanged(boolean isSelected) {
        // A negative position or company id, such as the -1 default, means there is no row to
        // update.
        if (position < 0 || companyId < 0) {
            return;
        }
        try {
            EventCard eventCard = ((ExpositionItem) callbacks.fragment.adapter.getLists().get(position)).getType();
            // The card is changed only if it still belongs to the same company, so a row at that
            // index now holding another company is left alone. Lookup failures are logged.
            if (eventCard.getEventId() == companyId) {
                eventCard.setFavorite(callbacks.fragment.exposition.getId(), isSelected);
                callbacks.fragment.adapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
