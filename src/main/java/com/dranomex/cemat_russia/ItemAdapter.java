/*
 * Binds a list of ParticipantDetails to rows of the stands item layout. onCreateViewHolder
 * inflates a row and hands it the click listener; onBindViewHolder casts the list entry and fills
 * two images and four texts. Image paths are appended to the base URL read once at construction.
 * setItems swaps the list without notifying, so callers must refresh the view themselves.
 */
package com.dranomex.cemat_russia;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.db2.ParticipantDetails;
import app.format.AppPrefs;

import java.util.ArrayList;

public class ItemAdapter extends RecyclerView.Adapter {
    /**
     * Untyped list. Every entry must be a ParticipantDetails, or bindItem throws
     * ClassCastException.
     */
    private ArrayList items;
    private final Context context;
    private AppPrefs prefs;
    private String baseUrl;
    private String label;
    private ItemViewHolder.OnItemClickListener listener;

    public ItemAdapter(Context context, ArrayList items, String label, ItemViewHolder.OnItemClickListener lsnr) {
        this.context = context;
        this.items = items;
        this.prefs = AppPrefs.getInstance(context);
        // Read once, so a base URL changed later is not picked up by this adapter.
        this.baseUrl = AppPrefs.getInstance(this.context).getBaseUrl();
        this.label = label;
        this.listener = lsnr;
    }

    public ArrayList getItems() {
        return items;
    }

    public void bindItem(ItemViewHolder holder, int position) {
        ParticipantDetails item = (ParticipantDetails) items.get(position);

        // Logo (getPost) and image (getPhone) paths are appended to the base URL without a
        // separator, so stored paths must carry their own leading slash if needed.
        Glide.with(context)
                .load(baseUrl + item.getPost())
                .placeholder(R.drawable.app_launcher_background)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerInside()
                .into(holder.logo);

        Glide.with(context)
                .load(baseUrl + item.getImage())
                .placeholder(R.drawable.app_launcher_background)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerInside()
                .into(holder.photo);

        // Title and description are parsed as HTML from the two name forms. The label is the same
        // fixed string on every row.
        holder.title.setText(Html.fromHtml(item.fullNameRu(prefs)));
        holder.description.setText(Html.fromHtml(item.fullNameEn(prefs)));
        holder.subtitle.setText(item.getCreatedAtText());
        holder.label.setText(label);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recicler_item_of_stands, parent, false);
        return new ItemViewHolder(v, listener);
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        bindItem((ItemViewHolder) holder, position);
    }
}
