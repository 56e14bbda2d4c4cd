/*
 * A DatePicker that returns false from onInterceptTouchEvent, so it never takes a gesture away
 * from the child view under the finger.
 */
package com.dranomex.cemat_russia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.DatePicker;

public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

}
