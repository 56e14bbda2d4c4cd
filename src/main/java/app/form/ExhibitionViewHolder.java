package app.form;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

/**
 * One holder type serves all three ExhibitionAdapter layouts. A field whose id the inflated layout
 * lacks stays null.
 */
public class ExhibitionViewHolder extends RecyclerView.G_2 {

        public TextView nameView;
        public TextView dateView;
        public ImageView imageView;
        public TextView descriptionView;
        public TextView statusView;
        public TextView badgeView;

        public TextView tagView;

        private ExhibitionActionListener listener;
        private Button actionButton;

        public ExhibitionViewHolder(View itemView, ExhibitionActionListener listener) { //Pass the listener to the constructor
            super(itemView);

            this.listener = listener;

            // Views are looked up once here and reused on every bind of this holder.
            nameView = a.findViewById(R.id.text_title);
            dateView = a.findViewById(R.id.text_company);
            imageView = a.findViewById(R.id.image_exposition);
            descriptionView = a.findViewById(R.id.text_description);
            statusView = a.findViewById(R.id.text_status);
            badgeView = a.findViewById(R.id.badge_status);
            tagView = a.findViewById(R.id.text_price);

            // Print button initialization
            actionButton = a.findViewById(R.id.btn_print);
            if (actionButton != null) {
                //If the print button is present
                actionButton.setOnClickListener(v -> { //Listen for clicks on it and inform the adapter when it's clicked
                    if (listener != null) {
                        listener.onButtonClick();
                    }
                });
            }

            // Implement the standard click processing
            a.setOnClickListener(v -> {
                if (actionButton != null) //if there is a print button, do nothing.
                    return;
                if (listener != null) {
                    listener.onItemClick(k()); //Let the adapter know when the item is clicked
                }
            });
        }

        /**
         * onItemClick carries the row position. onButtonClick carries none, so the receiver cannot
         * tell which row's button was pressed.
         */
        public interface ExhibitionActionListener {
            void onItemClick(int position);
            void onButtonClick();
        }
    }
