/*
 * A TimePicker that returns false from onInterceptTouchEvent, so it never takes a gesture away
 * from the child view under the finger.
 */
package com.dranomex.cemat_russia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TimePicker;

public class CustomTimePicker extends TimePicker {

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

}
