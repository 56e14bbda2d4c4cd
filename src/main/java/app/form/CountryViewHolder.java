package app.form;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

/**
 * Row of CountryListAdapter (a speaker): picture, flag, title, caption and the favourite switch.
 * A tap on the row reports its position to the listener.
 */
public class CountryViewHolder extends RecyclerView.ViewHolder {
    public ImageView pictureView;
    public ImageView flagView;
    public TextView titleView;
    public TextView captionView;
    public CompoundButton visibleSwitch;

    public CountryViewHolder(View itemView, CountryCheckListener listener) {
        super(itemView);
        pictureView = itemView.findViewById(R.id.picture);
        flagView = itemView.findViewById(R.id.flag);
        titleView = itemView.findViewById(R.id.title);
        captionView = itemView.findViewById(R.id.caption);
        visibleSwitch = itemView.findViewById(R.id.favorite);
        itemView.setOnClickListener(v -> {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or before a layout pass, so onItemClick must check the position before using
            // it.
            if (listener != null) listener.onItemClick(getAdapterPosition());
        });
    }

    public interface CountryCheckListener {
        void onItemChecked(int position, boolean isChecked);

        void onItemClick(int position);
    }
}
