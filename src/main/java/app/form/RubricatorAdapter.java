/*
 * Shows rubricator directories in a RecyclerView. In normal mode there is one row per Directory,
 * with a chip for each of its selected sub-directories. In summary mode there is a single row of
 * at most three chips plus a "..." chip. The items list is held by reference and edited in place:
 * a chip's close icon removes that sub-directory, and the first chip opens a multi-choice dialog
 * that adds or removes entries, after which the row is rebound and the listener hears onSelectAll.
 * setCompact and setSummaryMode only flip flags that onCreateViewHolder, getItemCount and bindItem
 * read, and neither notifies the RecyclerView.
 */
package app.form;

import com.dranomex.cemat_russia.R;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Iterator;

import app.db2.Directory;
import app.format.AppPrefs;

/**
 * Raw adapter type: onBindViewHolder casts every holder to RubricatorViewHolder, so
 * onCreateViewHolder must stay the only source of holders.
 */
public class RubricatorAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The caller's list is stored as given, not copied, so the selection edits made here are
     * visible to whoever passed it in.
     */
    private ArrayList items;
    private AppPrefs prefs;
    private RubricatorViewHolder.ItemActionListener listener;
    /**
     * Read when holders are inflated and again in bindItem, where compact mode hides the second
     * chip on every row.
     */
    private boolean isCompact;
    private String language;
    /**
     * When true, the adapter reports one row and bindSummary fills it instead of the per-directory
     * binding.
     */
    private boolean showSummary;

    public RubricatorAdapter(Context context, ArrayList items, RubricatorViewHolder.ItemActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.prefs = AppPrefs.getInstance(context);
        this.language = this.prefs.getDesiredLanguage();
    }

    /**
     * Flattens the items' sub-directories in order and hides the title and both fixed chips, so
     * the row is only the chip group. Example: sub-directory lists of sizes 2 and 3 stop gathering
     * at 5 entries; chips with ids 0, 1 and 2 are added, then the "..." chip with id 4.
     */
    public void bindSummary(RubricatorViewHolder holder) {
        ArrayList summaryList = new ArrayList();

        // Whole sub-directory lists are added, so collection stops at four or more entries. It can
        // end with more than four.
        for(int i = 0; i < this.items.size(); ++i) {
            summaryList.addAll(((Directory)this.items.get(i)).getSubDirectories());
            if (summaryList.size() >= 4) {
                break;
            }
        }

        holder.titleView.setVisibility(View.GONE);
        holder.chipGroup.removeAllViews();
        // 5 dp is converted to pixels for the chip spacing; at density 2.0 this gives 10 px.
        Float converted = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, this.context.getResources().getDisplayMetrics());
        holder.chipGroup.setChipSpacing(converted.intValue());
        int chipIndex = 0;

        Directory dir;
        for (Iterator iterator = summaryList.iterator(); iterator.hasNext(); ) {
            dir = (Directory)iterator.next();
            Chip chip = new Chip(this.context);
            chip.setId(chipIndex);
            // Trimmed here, unlike in bindItem, so surrounding whitespace does not widen the small
            // chips.
            chip.setText(dir.getLastLocalizedPart(this.prefs).trim());
            chip.setChipBackgroundColorResource(R.color.readQrSecondaryButtonBackgroundColor);
            chip.setCloseIconVisible(false);
            chip.setChipStartPadding(0.0F);
            chip.setChipEndPadding(0.0F);
            chip.setCheckedIconVisible(false);
            chip.setGravity(4);
            chip.setTextColor(Color.parseColor("#000000"));
            chip.setTextSize(12.0F);
            chip.setEllipsize(TextUtils.TruncateAt.END);
            float radius = this.context.getResources().getDimension(R.dimen.small_corner_radius);
            chip.setChipCornerRadius(radius);
            chip.setCloseIconVisible(false);
            chip.setEnsureMinTouchTargetSize(false);
            chip.setCloseIconEndPadding(0.0F);
            chip.setCloseIconStartPadding(0.0F);
            holder.chipGroup.addView(chip);
            ++chipIndex;
            // After three chips, show a "..." chip and stop
            if (chipIndex > 2) {
                // The "..." chip is added as soon as the third chip is placed, even when exactly
                // three entries exist, and it has no click listener.
                Chip moreChip = new Chip(this.context);
                moreChip.setId(chipIndex + 1);
                moreChip.setText("...");
                moreChip.setChipStartPadding(0.0F);
                moreChip.setChipEndPadding(0.0F);
                moreChip.setEnsureMinTouchTargetSize(false);
                moreChip.setChipBackgroundColorResource(R.color.chipMoreBackgroundColor);
                moreChip.setCloseIconVisible(false);
                moreChip.setTextColor(Color.parseColor("#000000"));
                moreChip.setTextSize(2, 10.0F);
                moreChip.setCloseIconVisible(false);
                holder.chipGroup.addView(moreChip);
                break;
            }
        }

        // The null checks allow layouts that do not contain these views.
        if (holder.secondChip != null) {
            holder.secondChip.setVisibility(View.GONE);
        }

        if (holder.firstChip != null) {
            holder.firstChip.setVisibility(View.GONE);
        }

    }

    /**
     * The row index comes from getBindingAdapterPosition rather than the position argument. Every
     * listener set below captures that same pos, so each later notifyItemChanged targets the row
     * as it was when bound.
     */
    public void bindItem(RubricatorViewHolder holder, int position) {
        final int pos = holder.getBindingAdapterPosition();
        if (this.showSummary) {
            this.bindSummary(holder);
        } else {
            // children is the full set offered in the dialog, while getSubDirectories is the
            // current selection shown as chips.
            final Directory item = (Directory)this.items.get(pos);
            final ArrayList children = item.getChildren();
            holder.titleView.setText(item.getLastLocalizedPart(this.prefs));
            // Chip ids start at pos times 1000, so each row's ids stay distinct while a row has
            // fewer than 1000 chips. Example: row 2 uses 2000, 2001 and so on.
            int chipId = pos * 1000;
            // Recycled holders still carry chips from their previous row, so the group is emptied
            // before rebuilding.
            holder.chipGroup.removeAllViews();

            for (Iterator iterator = item.getSubDirectories().iterator(); iterator.hasNext(); ) {
                final Directory child = (Directory)iterator.next();
                Chip chip = new Chip(this.context);
                chip.setId(chipId++);
                chip.setText(child.getLastLocalizedPart(this.prefs));
                chip.setChipBackgroundColorResource(R.color.readQrSecondaryButtonBackgroundColor);
                chip.setCloseIconVisible(false);
                chip.setTextColor(Color.parseColor("#000000"));
                chip.setTextSize(2, 14.0F);
                float radius = this.context.getResources().getDimension(R.dimen.defaultCornerRadius);
                chip.setChipCornerRadius(radius);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener((v) -> {
                    // This edits the item's own sub-directory list, so the shared model changes
                    // before the listener is told.
                    item.getSubDirectories().remove(child);
                    this.listener.onSelectAll();
                    // Rebinding rebuilds the chips from the edited list, so the removed chip
                    // disappears.
                    this.notifyItemChanged(pos);
                });
                holder.chipGroup.addView(chip);
            }

            if (holder.secondChip != null) {
                holder.secondChip.setOnClickListener((v) -> {
                    this.listener.onClearAll();
                });
            }

            // The second chip is shown only on the last row, and only when not compact.
            if (pos != this.getItemCount() - 1 || this.isCompact) {
                holder.secondChip.setVisibility(View.GONE);
            } else {
                holder.secondChip.setVisibility(View.VISIBLE);
            }

            // The dialog is built anew on each click, so its labels and check marks reflect the
            // selection at that moment.
            holder.firstChip.setOnClickListener((v) -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle(item.getFullLocalizedTitle(this.prefs));
                // arr and checked run parallel to children: index i labels and flags
                // children.get(i), and the which index in the callback points back into children.
                String[] arr = new String[children.size()];
                boolean[] checked = new boolean[children.size()];
                int i = 0;

                for(Iterator iterator = children.iterator(); iterator.hasNext(); ++i) {
                        Directory child = (Directory)iterator.next();
                        arr[i] = child.getLastLocalizedPart(this.prefs);
                        // Check marks mirror the current selection each time the dialog opens.
                        checked[i] = item.getSubDirectories().contains(child);
                }

                DialogInterface.OnMultiChoiceClickListener mlistener = (dialog, which, isChecked) -> {
                    if (isChecked) {
                        // Each tap changes the selection at once. Cancelling the dialog does not
                        // undo taps already made. Either button only notifies.
                        item.getSubDirectories().add((Directory)children.get(which));
                    } else {
                        item.getSubDirectories().remove(children.get(which));
                    }

                };
                builder.setMultiChoiceItems(arr, checked, mlistener);
                // Here the row is rebound before the listener is told, the reverse of the
                // close-icon order.
                builder.setPositiveButton(this.context.getResources().getString(R.string.agree), (dialog, which) -> {
                    this.notifyItemChanged(pos);
                    this.listener.onSelectAll();
                });
                builder.setNegativeButton(this.context.getResources().getString(R.string.cancel), (dialog, which) -> {
                    this.notifyItemChanged(pos);
                    this.listener.onSelectAll();
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            });
        }
    }

    @Override
    public RubricatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout;
        // viewType is ignored; every holder uses one of two layouts, chosen by isCompact at
        // creation time.
        if (this.isCompact) {
            itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_rubricators_group_compact, parent, false);
        } else {
            itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_rubricators_group, parent, false);
        }

        // Holders get a listener that does nothing. The adapter's own listener is reached only
        // through the closures set in bindItem().
        return new RubricatorViewHolder(itemLayout, new RubricatorViewHolder.ItemActionListener() {
            @Override
            public void onSelectAll() {
            }

            @Override
            public void onClearAll() {
            }
        });
    }

    /**
     * The layout is chosen when holders are created, so the change only affects holders created
     * afterwards.
     */
    public void setCompact(boolean isCompact) {
        this.isCompact = isCompact;
    }

    /**
     * Only sets the flag; nothing here notifies the RecyclerView, so the row count and binding
     * change on the next layout or notify.
     */
    public void setSummaryMode(boolean isSummary) {
        this.showSummary = isSummary;
    }

    @Override
    public int getItemCount() {
        // Summary mode shows a single row that covers all items.
        return this.showSummary ? 1 : this.items.size();
    }

    /**
     * Summary and normal rows share one holder type, so the cast matches every holder from
     * onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((RubricatorViewHolder)holder, position);
    }
}
