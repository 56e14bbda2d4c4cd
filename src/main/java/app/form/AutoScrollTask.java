/*
 * Advances a carousel pager by one page on each timer tick, wrapping to page 0 after the last. One
 * of two field pairs is filled by the chosen constructor, and run picks the matching path by
 * whether resultsHolder is null. Each path posts its work to the pager view, so the page change
 * runs on that view's UI thread rather than the timer thread.
 */
package app.form;

import androidx.recyclerview.widget.RecyclerView;

import java.util.TimerTask;

// Moves a carousel pager to the next page, wrapping around to the first one: the programme's
// (ProgramItemAdapter) or the banner pager of a listing (ListingAdapter).
class AutoScrollTask extends TimerTask {

    final ProgramItemAdapter adapter;
    final ItemViewHolder holder;
    final ListingAdapter listingAdapter;
    final BaseResultsAdapter resultsHolder;


    /**
     * Leaves the listing pair null, so run takes the programme path.
     */
    AutoScrollTask(ProgramItemAdapter adapter, ItemViewHolder holder){
        this.adapter = adapter;
        this.holder = holder;
        this.listingAdapter = null;
        this.resultsHolder = null;
    }

    /**
     * Nulls the programme pair; a non-null resultsHolder is what routes run to runListing.
     */
    AutoScrollTask(ListingAdapter adapter, BaseResultsAdapter holder) {
        this.adapter = null;
        this.holder = null;
        this.listingAdapter = adapter;
        this.resultsHolder = holder;
    }

    public void run() {
        if (resultsHolder != null) {
            runListing();
            return;
        }
        final ItemViewHolder hold = this.holder;
        final AutoScrollTask task = this;
        // The list lookup and page change wait until the posted step runs.
        hold.viewPager.post(()->{
            RecyclerView recyclerView = task.adapter.callback.getRecyclerView();
            recyclerView.stopScroll();
            int lastposition = hold.viewPager.getCurrentItem();
            int c = lastposition + 1;
            // With 3 pages and current item 2, c is 3, which is not below 3, so the pager wraps to
            // 0.
            if (c < hold.viewPager.getAdapter().getItemCount()) {
                hold.viewPager.setCurrentItem(c, true);
            }  else {
                hold.viewPager.setCurrentItem(0, true);
            }
            recyclerView.stopScroll();

        });

    }

    private void runListing() {
        resultsHolder.pager.post(() -> {
                RecyclerView recycler = listingAdapter.listener.getRecyclerView();
                recycler.stopScroll();
                int newPosition = resultsHolder.pager.getCurrentItem() + 1;
                // Same wrap rule as run; an adapter with no items also falls through to
                // setCurrentItem(0).
                if (newPosition < resultsHolder.pager.getAdapter().getItemCount()) {
                    resultsHolder.pager.setCurrentItem(newPosition, true);
                } else {
                    resultsHolder.pager.setCurrentItem(0, true);
                }
                recycler.stopScroll();
        });
    }

}
