/*
 * Row holder for MessageAdapter. It looks up the date, title, image, body and action button, and a
 * tap on the row, the button or the body sends the same adapter position to the listener.
 */
package com.dranomex.cemat_russia;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

public class MessageViewHolder extends RecyclerView.ViewHolder {
    private OnMessageClickListener listener;
    private String titleLabel;
    private String actionLabel;

    public TextView title;
    public TextView body;
    public ImageView photo;
    public TextView date;
    private AppCompatButton actionButton;

    public MessageViewHolder(View v, OnMessageClickListener lsnr, String titleLbl, String actionLbl) {
        super(v);
        this.titleLabel = titleLbl;
        this.actionLabel = actionLbl;

        this.listener = lsnr;

        date = (TextView) v.findViewById(R.id.date1);
        title = (TextView) v.findViewById(R.id.title1);
        photo = (ImageView) v.findViewById(R.id.image);
        body = (TextView) v.findViewById(R.id.description1);
        actionButton = (AppCompatButton) v.findViewById(R.id.aButton);

        // The button and body handle their own taps instead of passing them to the row, so each
        // forwards the position itself.
        itemView.setOnClickListener((view) -> {
            // The position is read at tap time and can be NO_POSITION (-1) while the list is
            // updating.
            if (listener != null) {
                listener.onMessageClick(getAdapterPosition());
            }
        });
        actionButton.setOnClickListener((view) -> {
            if (listener != null) {
                listener.onMessageClick(getAdapterPosition());
            }
        });
        body.setOnClickListener((view) -> {
            if (listener != null) {
                listener.onMessageClick(getAdapterPosition());
            }
        });
    }

    public interface OnMessageClickListener {
        public void onMessageClick(int position);
    }
}
