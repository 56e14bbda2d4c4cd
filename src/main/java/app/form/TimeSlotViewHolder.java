/*
 * Holds the title, subtitle, card and container views of one list cell and reports taps on the
 * whole cell to a ClickListener as the holder's adapter position.
 */
package app.form;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

public class TimeSlotViewHolder extends RecyclerView.ViewHolder {
    private ClickListener listener;
    public TextView titleView;
    public TextView subtitleView;
    public CardView cardView;
    public ConstraintLayout containerView;

    public TimeSlotViewHolder(View itemView, ClickListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.title);
        cardView = itemView.findViewById(R.id.card_view);
        subtitleView = itemView.findViewById(R.id.subtitle);
        containerView = itemView.findViewById(R.id.container);
        // The position is read at tap time, because the holder can be rebound to other rows. It
        // can be RecyclerView.NO_POSITION, which is passed on unchecked. With a null listener,
        // taps do nothing.
        itemView.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onItemClick(this.getAdapterPosition());
            }

        });
    }

    public interface ClickListener {
        void onItemClick(int position);

        /**
         * Returns a boxed Integer, so an implementation may return null.
         */
        Integer getSelectedIndex();
    }
}
