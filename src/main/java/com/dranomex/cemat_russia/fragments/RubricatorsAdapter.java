/*
 * Lists rubricator categories, each as a row with its title and a chip for every selected child
 * item. Selections live in each category's selected-child list and are changed in place: a chip's
 * close icon removes one item, and the add chip opens a multi-choice dialog whose OK button syncs
 * the whole list. After each change the row is rebound and the listener given to the constructor
 * is told.
 */
package com.dranomex.cemat_russia.fragments;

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
import com.dranomex.cemat_russia.providers.Directory;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public class RubricatorsAdapter extends RecyclerView.Adapter<RubricatorViewHolder> {

    private static final String LOG_TAG = "recyclerViewAdapter";
    
    private final Context mContext;

    private ArrayList<Directory> mCategories;
    private RubricatorViewHolder.RubricatorListener mRubricatorListener;

    private AuxManager mAuxManager;
    private String mLang;

    /**
     * The category list is kept by reference, so selection changes made here are visible to
     * whoever supplied it.
     */
    public RubricatorsAdapter(Context context, ArrayList<Directory> categories, RubricatorViewHolder.RubricatorListener listener) {
        mContext = context;
        this.mRubricatorListener = listener;
        mCategories = categories;
        mAuxManager = AuxManager.getInstance(context);
        mLang = mAuxManager.getDesiredLanguage();
    }

    @NonNull
    @Override
    public RubricatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_rubricators_group, parent, false);
        // The holder only gets a do-nothing listener; every event from this adapter goes to
        // mRubricatorListener instead.
        RubricatorViewHolder holder = new RubricatorViewHolder(view, new RubricatorViewHolder.RubricatorListener() {
            @Override
            public void closeRubricators() {
                
            }

            @Override
            public void onRubricatorChanged() {
                
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RubricatorViewHolder holder, int position) {
        
        final Directory category = mCategories.get(position);
        final ArrayList<Directory> rubricatorItems = category.getChildItems();

        holder.mTitleTextView.setText(category.getLeveledTitle(mAuxManager));

        // Chip ids are position × 1000 plus the chip's index, e.g. the third chip in row 2 gets
        // 2002, which keeps ids distinct across rows while a row has fewer than 1000 chips.
        int id = position * 1000;
        // Holders are recycled, so chips from an earlier binding are cleared before the current
        // selection is added.
        holder.mChipGroup.removeAllViews();
        for (final Directory child : category.getSelectedChildItems()) {
            Chip chip = new Chip(mContext);
            chip.setId(id);
            chip.setText(child.getLeveledTitle(mAuxManager));
            chip.setChipBackgroundColorResource(R.color.readQrSecondaryButtonBackgroundColor);
            chip.setCloseIconVisible(false);
            chip.setTextColor(Color.parseColor("#000000"));
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            chip.setChipCornerRadius(mContext.getResources().getDimension(R.dimen.defaultCornerRadius));
            chip.setCloseIconVisible(true);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes this child from the live selection; position is the value captured
                    // at bind time, so notifyItemChanged redraws that row.
                    category.getSelectedChildItems().remove(child);
                    mRubricatorListener.onRubricatorChanged();
                    notifyItemChanged(position);
                }
            });

            holder.mChipGroup.addView(chip);

            id++;
        }
        
        // findViewById gives null when the row layout has no such view, so the complete chip is
        // optional.
        if (holder.mCompleteChip != null) {
            holder.mCompleteChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRubricatorListener.closeRubricators();
                }
            });
        }

        holder.mAddChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(category.getTitleLocalized(mAuxManager));

                // items and states run parallel to rubricatorItems: dialog index j is
                // rubricatorItems.get(j), which the OK handler relies on.
                String[] items = new String[rubricatorItems.size()];
                final boolean[] states = new boolean[rubricatorItems.size()];

                int i = 0;
                for (Directory item : rubricatorItems) {
                    items[i] = item.getLeveledTitle(mAuxManager);
                    // Pre-checks each entry that is already selected. The checks in the dialog
                    // are only applied to the selection when OK is pressed.
                    states[i] = category.getSelectedChildItems().contains(item);
                    i++;
                }

                builder.setMultiChoiceItems(items, states, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only the local array changes while the dialog is open; the negative
                        // button has no handler, so Cancel leaves the selection untouched.
                        states[which] = isChecked;
                    }
                });
                builder.setPositiveButton(mContext.getResources().getString(R.string.agree),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK applies the checked entries to the selection, then redraws
                                // the row and tells the listener.
                                for (int j = 0; j < states.length; j++) {
                                    // For children A, B, C with B selected, states start as false,
                                    // true, false; checking A and unchecking B then pressing OK
                                    // adds A, removes B and leaves C alone.
                                    Directory item = rubricatorItems.get(j);
                                    boolean selected = category.getSelectedChildItems().contains(item);
                                    if (states[j] && !selected) {
                                        category.getSelectedChildItems().add(item);
                                    } else if (!states[j] && selected) {
                                        category.getSelectedChildItems().remove(item);
                                    }
                                }
                                notifyItemChanged(position);
                                mRubricatorListener.onRubricatorChanged();
                            }
                        });
                builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), null);

                builder.create().show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    public interface RubricatorListener {
        void onRubricatorChanged();
    }
}
