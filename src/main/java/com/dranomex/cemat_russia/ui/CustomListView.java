/*
 * A ListView that measures itself at the full height of all its rows and writes the measured size
 * into its own layout params.
 */
package com.dranomex.cemat_russia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class CustomListView extends ListView {

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingHorizontal = 40;
        // MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so AT_MOST with it lets the
        // list report its whole content height.
        super.onMeasure(widthMeasureSpec - paddingHorizontal, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getMeasuredHeight();
        params.width = getMeasuredWidth() + paddingHorizontal;
    }
}
