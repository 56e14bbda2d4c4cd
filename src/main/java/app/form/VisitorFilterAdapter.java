/*
 * Fills a list whose first row is a search field and whose other rows each show one category from
 * the given list, with a title, one chip per selected subdirectory and an add chip. Removing a
 * chip, or confirming the add chip's multi-choice dialog over the category's children, edits that
 * category's getSubDirectories() list in place, redraws the row and calls the listener's a().
 * Typed text is kept here and passed to c(), and an editor action calls b(). Row position is
 * always category index plus one.
 */
package app.form;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import app.db2.Directory;
import app.format.AppPrefs;
import filters.VisitorListListener;

public class VisitorFilterAdapter extends RecyclerView.Adapter<VisitorFilterViewHolder> {

    private static final String LOG_TAG = "recyclerViewAdapter";

    private final Context mContext;
    /**
     * Held by reference: the chip and dialog handlers change the subdirectory lists of these same
     * Directory objects, so the caller sees every edit.
     */
    private ArrayList<Directory> mCategories;
    /**
     * Last text of the search field; binding row 0 puts it back, so the query survives the view
     * being recycled.
     */
    private String mSearchString;

    private VisitorListListener mRubricatorListener;

    private String mLang;
    private AppPrefs mAuxManager;

    public VisitorFilterAdapter(@NonNull Context context, @NonNull ArrayList<Directory> categories,
                                String searchString,
                                @NonNull VisitorListListener rubricatorListener) {
        this.mContext = context;

        this.mRubricatorListener = rubricatorListener;
        this.mCategories = categories;

        this.mAuxManager = AppPrefs.getInstance(mContext);
        this.mLang = mAuxManager.getDesiredLanguage();

        this.mSearchString = searchString;
    }

    @NonNull
    @Override
    public VisitorFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Position 0 gets the search layout, every other position the group layout, matching
        // getItemViewType.
        if (viewType == 0)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_visitors_filter_search, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_visitors_filter_group, parent, false);
        return new VisitorFilterViewHolder(v, new VisitorFilterViewHolder.RubricatorListener() {
            @Override
            public void onSearchStringChanged(String searchString) {
                mSearchString = searchString;
                mRubricatorListener.c(searchString);
            }

            @Override
            public void onRubricatorChanged() {

            }

            @Override
            public void onSearchSubmitted() {
                mRubricatorListener.b();
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull final VisitorFilterViewHolder holder, final int pos) {
        if (pos == 0){
            // setText fires the holder's TextWatcher, so c() receives the restored string again on
            // each bind.
            holder.mSearchEditText.setText(mSearchString);
        } else {
            // Offset by the search row: position 3, for example, shows mCategories.get(2).
            Directory category = mCategories.get(pos - 1);
            final ArrayList<Directory> rubricatorItems = category.getChildren() != null ? category.getChildren() : new ArrayList<>();

                        holder.mTitleTextView.setText(category.getLastLocalizedPart(mAuxManager));

            // Chip ids start at 1000 per category, so the category at position 3 gets 2000, 2001
            // and so on; ids stay distinct across rows while a category has fewer than 1000
            // selected items.
            int id = 1000 * (pos - 1);

            // A recycled holder may still carry the chips of another category.
            holder.mChipGroup.removeAllViews();
            // The chips are built from a copy of the selected list; each chip keeps its own item,
            // which its close icon later removes from the live list.
            for (Object rubricatorItem : new ArrayList<>(category.getSubDirectories())) {
                final Directory item = (Directory) rubricatorItem;

                Chip chip = new Chip(mContext);

                chip.setId(id);

                chip.setText(item.getLastLocalizedPart(mAuxManager));
                chip.setChipBackgroundColorResource(R.color.readQrSecondaryButtonBackgroundColor);
                chip.setCloseIconVisible(false);
                chip.setTextColor(Color.parseColor("#000000"));
                chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                chip.setChipCornerRadius(mContext.getResources().getDimension(R.dimen.defaultCornerRadius));
                chip.setCloseIconVisible(true);

                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the selection from the category itself, then tells the listener
                        // and rebinds this row so the chips are rebuilt without it.
                        category.getSubDirectories().remove(item);
                        mRubricatorListener.a();
                        notifyItemChanged(pos);
                    }
                });
                holder.mChipGroup.addView(chip);

                id++;
            }

            holder.mAddChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setTitle(category.getLocalizedTitle(mAuxManager));

                    final String titles[] = new String[rubricatorItems.size()];
                    final boolean checkedItems[] = new boolean[rubricatorItems.size()];

                    int index = 0;

                    for (Directory item : rubricatorItems) {
                        titles[index] = item.getLastLocalizedPart(mAuxManager);
                        // An item starts checked when the category's selected list contains it,
                        // judged by equals.
                        checkedItems[index] = category.getSubDirectories().contains(item);
                        index++;
                    }

                    builder.setMultiChoiceItems(titles, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                            // Each toggle edits the selected list at once; the dialog index i maps
                            // straight to rubricatorItems.
                            if (b){
                                category.getSubDirectories().add(rubricatorItems.get(i));
                            } else {
                                category.getSubDirectories().remove(rubricatorItems.get(i));
                            }
                        }
                    });

                    builder.setPositiveButton(mContext.getResources().getString(R.string.agree),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Confirming only redraws the row and notifies the listener;
                                    // the toggles have already changed the selection.
                                    notifyItemChanged(pos);
                                    mRubricatorListener.a();
                                }
                            });
                    // Cancel only closes the dialog; toggles made before it are kept.
                    builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), null);

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the search field ahead of the categories, so an empty category list
        // still shows the search row.
        return mCategories.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return 0;
        } else {
            return 1;
        }
    }
}
