package com.dranomex.cemat_russia;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the single icon view of a support chat cell.
 */
public class SupportContactsViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public SupportContactsViewHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.imageView);
    }
}
