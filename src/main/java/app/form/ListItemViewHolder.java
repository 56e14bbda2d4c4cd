package app.form;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

/**
 * A tap reports the row's position to the listener. With a null listener, taps do nothing.
 */
public class ListItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;

        private ListItemListener listener;

        public ListItemViewHolder(View itemView, ListItemListener listener) { //Pass the listener to the constructor
            super(itemView);

            this.listener = listener;

            titleView = itemView.findViewById(R.id.text_subject);
            imageView = itemView.findViewById(R.id.image_exposition);

            // Implement the standard click processing
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(getAdapterPosition()); //Let the adapter know when the item is clicked
                }
            });
        }

        public interface ListItemListener {
            void onItemClick(int position);
        }
    }
