package app.form;

import androidx.recyclerview.widget.RecyclerView;

import java.util.TimerTask;

class AutoScrollTask extends TimerTask {

    final ProgramAdapter adapter;
    final ItemViewHolder holder;


    AutoScrollTask(ProgramAdapter adapter, ItemViewHolder holder){
        this.adapter = adapter;
        this.holder = holder;
    }

    public void run() {
        final ItemViewHolder hold = this.holder;
        final AutoScrollTask task = this;
        hold.viewPager.post(()->{
            RecyclerView recyclerView = task.adapter.callback.getRecyclerView();
            recyclerView.M1();
            int lastposition = hold.viewPager.getCurrentItem();
            int c = lastposition + 1;
            if (c < hold.viewPager.getAdapter().getItemCount()) {
                hold.viewPager.j(c, true);
            }  else {
                hold.viewPager.j(0, true);
            }
            recyclerView.M1();

        });

    }

}
