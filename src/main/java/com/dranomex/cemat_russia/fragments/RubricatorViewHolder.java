/*
 * Holds the views of one rubricator group row: a title, a chip group for selected items, an add
 * chip and an optional complete chip, which RubricatorsAdapter fills and wires.
 */
package com.dranomex.cemat_russia.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public class RubricatorViewHolder extends RecyclerView.ViewHolder {
    
    private RubricatorListener mCallbackListener;
    
    public ChipGroup mChipGroup;
    public TextView mTitleTextView;
    public Chip mAddChip;
    public Chip mCompleteChip;
    
    public RubricatorViewHolder(View view, RubricatorListener callback) {
        super(view);

        mCallbackListener = callback;
        
        mChipGroup = view.findViewById(R.id.chipGroup);
        mTitleTextView = view.findViewById(R.id.titleTextView);
        mAddChip = view.findViewById(R.id.addChip);
        mCompleteChip = view.findViewById(R.id.completeChip);
    }
    
    /**
     * Events a row can raise: closing the rubricator panel and a change to the selected items.
     */
    public interface RubricatorListener {
        void closeRubricators();
        void onRubricatorChanged();
    }
}
