/*
 * Row holder for ItemAdapter. It looks up its views once and forwards a tap anywhere on the row to
 * the listener as the row's adapter position.
 */
package com.dranomex.cemat_russia;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener listener;

    public TextView title;
    public TextView description;
    public TextView subtitle;
    public TextView label;
    public ImageView logo;
    public ImageView photo;

    public ItemViewHolder(View v, OnItemClickListener lsnr) {
        super(v);
        this.listener = lsnr;
        title = (TextView) v.findViewById(R.id.title);
        logo = (ImageView) v.findViewById(R.id.image2);
        photo = (ImageView) v.findViewById(R.id.image1);
        subtitle = (TextView) v.findViewById(R.id.post1);
        label = (TextView) v.findViewById(R.id.label);
        description = (TextView) v.findViewById(R.id.description);

        // The position is read at tap time, so it reflects moves since binding. It can be
        // RecyclerView.NO_POSITION (-1) during a layout change.
        itemView.setOnClickListener((view)->{
            if(listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        });
    }
}
