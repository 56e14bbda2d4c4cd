/*
 * Advances a gallery pager by one page each time a Timer fires, and wraps back to the first page
 * after the last one.
 */
package app.form;

import androidx.recyclerview.widget.RecyclerView;

import java.util.TimerTask;

class CarouselTask extends TimerTask {
    final FeedAdapter adapter;
    final MenuViewHolder holder;

    CarouselTask(FeedAdapter adapter, MenuViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        // The Timer runs this on its own thread, so the page change is posted to the pager's UI
        // thread. The outer list's scrolling is halted both before and after the page change.
        holder.viewPager.post(() -> {
            RecyclerView recyclerView = adapter.listener.getRecyclerView();
            recyclerView.stopScroll();
            int nextItem = holder.viewPager.getCurrentItem() + 1;
            if (nextItem < holder.viewPager.getAdapter().getItemCount())
                holder.viewPager.setCurrentItem(nextItem, true);
            else
                holder.viewPager.setCurrentItem(0, true);
            recyclerView.stopScroll();
        });
    }
}
