/*
 * Feeds a RecyclerView list whose first row is a search header and whose other rows each show one
 * Directory from items, with its selected subdirectories as chips. bindItem, called from r, fills
 * row 0 with the remembered query text and any other row from items at one less than the row. g
 * and i add the header row and give it its own view type, and t inflates the matching layout. Chip
 * close taps and the filter dialog edit each Directory's subdirectory list in place and then
 * notify the SearchListener given to the constructor.
 */
package app.form;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.c_2;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Iterator;

import app.config.FeatureFlags;

import app.db2.Directory;
import app.format.AppPrefs;

public class ChipSectionAdapter extends RecyclerView.h_2 {
    private final Context context;
    /**
     * Starts as the constructor's text and is replaced by each query change from the header
     * holder, so the header shows the latest query when it is bound again.
     */
    private String headerText;
    private String headerTitle;
    /**
     * Holds Directory objects; bindItem casts each entry, so any other type fails at bind time
     * with a ClassCastException.
     */
    private ArrayList items;
    private SearchViewHolder.SearchListener listener;
    private AppPrefs prefs;

    public ChipSectionAdapter(Context context, ArrayList items, String text, SearchViewHolder.SearchListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.prefs = AppPrefs.getInstance(context);
        this.headerTitle = AppPrefs.getInstance(context).getDesiredLanguage();
        this.headerText = text;
    }

    public void bindItem(SearchViewHolder holder, int position) {
        // The incoming position is overwritten. The row comes from holder.l() and the item index
        // is that row minus one, so row 3 binds items.get(2).
        final int pos = holder.l();

        if (pos == 0) {
            holder.queryField.setText(this.headerText);
        } else {
            position = pos - 1;
            final Directory item = (Directory)this.items.get(position);
            final ArrayList children = item.getChildren();
            FeatureFlags.check();
            holder.resultCountView.setText(item.getLastLocalizedPart(this.prefs));

            // Chip ids are the item index times 1000 plus the chip's order, so the third
            // subdirectory of item 2 gets 2002. Ids stay distinct between rows while each row has
            // fewer than 1000 subdirectories.
            int chipId = position * 1000;
            // Holders are reused, so without clearing first the chips of a row bound earlier would
            // stay next to the new ones.
            holder.chipGroup.removeAllViews();

            for(Iterator iterator = item.getSubDirectories().iterator(); iterator.hasNext(); ++chipId) {
                final Directory child = (Directory)iterator.next();
                Chip chip = new Chip(this.context);
                chip.setId(chipId);
                chip.setText(child.getLastLocalizedPart(this.prefs));
                chip.setChipBackgroundColorResource(2131099725);
                chip.setCloseIconVisible(false);
                chip.setTextColor(Color.parseColor("#000000"));
                chip.setTextSize(2, 14.0F);
                float radius = this.context.getResources().getDimension(2131165290);
                chip.setChipCornerRadius(radius);
                chip.setCloseIconVisible(true);
                // Closing a chip removes that subdirectory from the item's own list, the same list
                // the dialog reads for its checked states, then notifies the listener and calls n
                // with the captured row.
                chip.setOnCloseIconClickListener((v) -> {
                    item.getSubDirectories().remove(child);
                    this.listener.onCancel();
                    this.n(pos);
                });
                holder.chipGroup.addView(chip);
            }

            holder.filterChip.setOnClickListener((v) -> {
                c_2.a_2 builder = new c_2.a_2(this.context);
                builder.s(item.getFullLocalizedTitle(this.prefs));
                // Labels and checked flags are built in children order, so the index the dialog
                // reports maps straight back through children.get(which).
                String[] arr = new String[children.size()];
                boolean[] checked = new boolean[children.size()];
                int i = 0;

                for(Iterator iterator = children.iterator(); iterator.hasNext(); ++i) {
                        Directory child = (Directory)iterator.next();
                        arr[i] = child.getLastLocalizedPart(this.prefs);
                        checked[i] = item.getSubDirectories().contains(child);
                }

                // Each toggle edits the subdirectory list at once, so the selection has already
                // changed before any button is pressed. Only the callback given to p calls n and
                // notifies the listener.
                DialogInterface.OnMultiChoiceClickListener mlistener = (dialog, which, isChecked) -> {
                    if (isChecked) {
                        item.getSubDirectories().add((Directory)children.get(which));
                    } else {
                        item.getSubDirectories().remove(children.get(which));
                    }

                };
                builder.j(arr, checked, mlistener);
                builder.p(this.context.getResources().getString(2131951683), (dialog, which) -> {
                    this.n(pos);
                    this.listener.onCancel();
                });
                // No handler is given to l, so nothing there undoes toggles already written to the
                // list.
                builder.l(this.context.getResources().getString(2131951767), null);
                c_2 dialog = builder.a();
                dialog.show();
            });
        }

    }

    @Override
    public SearchViewHolder t(ViewGroup parent, int viewType) {
        View itemLayout;
        // viewType 0 comes from i for row 0 only. A feature flag picks the header layout, and
        // every other row shares one layout.
        if (viewType == 0) {
            if (FeatureFlags.useAltHeaderLayout()) {
                itemLayout = LayoutInflater.from(parent.getContext()).inflate(2131558673, parent, false);
            } else {
                itemLayout = LayoutInflater.from(parent.getContext()).inflate(2131558672, parent, false);
            }
        } else {
            itemLayout = LayoutInflater.from(parent.getContext()).inflate(2131558670, parent, false);
        }

        // Each holder gets a wrapper listener: it drops cancel events, forwards submit, and stores
        // query changes in headerText before forwarding them.
        return new SearchViewHolder(itemLayout, new SearchViewHolder.SearchListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit() {
                ChipSectionAdapter.this.listener.onSubmit();
            }

            @Override
            public void onQueryChanged(String query) {
                ChipSectionAdapter.this.headerText = query;
                ChipSectionAdapter.this.listener.onQueryChanged(query);
            }
        });
    }

    @Override
    public int g() {
        // One row per item plus the header, so an empty list still shows the header alone.
        return this.items.size() + 1;
    }

    @Override
    public int i(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public void r(RecyclerView.G_2 holder, int position) {
        // The cast holds because t creates a SearchViewHolder for both view types.
        this.bindItem((SearchViewHolder)holder, position);
    }
}
