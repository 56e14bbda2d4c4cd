/*
 * Sets the gaps around each cell of a RecyclerView answer grid with mSpanCount columns. It adds 16
 * below every item except those it treats as the last row, and adds 16 to the right of
 * first-column items when there are two or more columns.
 */
package com.dranomex.cemat_russia.surveys;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class AnswerItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpanCount;

    public AnswerItemDecoration(int spanCount){
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The remainder decides how the last row is detected. Zero means the last mSpanCount
        // positions form the final row. Otherwise only the very last position gets no bottom gap.
        float rest = parent.getAdapter().getItemCount() % mSpanCount;

        // No bottom spacing for items in the last row
        if((rest == 0 && (parent.getAdapter().getItemCount() - (parent.getChildAdapterPosition(view) + 1)) < mSpanCount)
                || (rest != 0 && parent.getAdapter().getItemCount() == position + 1)){
            outRect.bottom = 0;
        }
        else {
            outRect.bottom = 16;
        }

        // A single column has no neighbour to separate, so it gets no right offset.
        if(mSpanCount <= 1)
            return;

        if (parent.getChildAdapterPosition(view) % mSpanCount == 0)
            outRect.right = 16;
    }
}
