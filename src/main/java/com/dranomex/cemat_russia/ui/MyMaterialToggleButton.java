/*
 * A MaterialButton that keeps its own checked flag, which callers set or toggle. The built-in
 * checkable state is turned off in the constructor.
 */
package com.dranomex.cemat_russia.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

public class MyMaterialToggleButton extends MaterialButton {

    private boolean customChecked = false;

    public MyMaterialToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCheckable(false);
    }


    public boolean isCustomChecked() {
        return customChecked;
    }

    /**
     * Flips the flag and returns its new value.
     */
    public boolean toggleCustomChecked() {
        customChecked = !customChecked;

        return customChecked;
    }

    public void setCustomChecked(boolean isChecked) {
        customChecked = isChecked;
    }

}
