package app.form;

import androidx.recyclerview.widget.RecyclerView;

import java.util.TimerTask;

// Moves the banner pager to the next page, wrapping around to the first one.
class AutoScrollTask extends TimerTask {
    final ListingAdapter adapter;
    final BaseResultsAdapter holder;

    AutoScrollTask(ListingAdapter adapter, BaseResultsAdapter holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.pager.post(() -> {
                RecyclerView recycler = adapter.listener.getRecyclerView();
                // The same call is made on the recycler before and after the page change.
                recycler.M1();
                int newPosition = holder.pager.getCurrentItem() + 1;
                // Past the last page, it wraps back to page 0.
                if (newPosition < holder.pager.getAdapter().getItemCount()) {
                    holder.pager.setCurrentItem(newPosition, true);
                } else {
                    holder.pager.setCurrentItem(0, true);
                }
                recycler.M1();
        });
    }
}
