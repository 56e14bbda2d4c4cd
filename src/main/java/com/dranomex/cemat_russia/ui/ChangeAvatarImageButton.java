/*
 * An image button that keeps a disabled flag, which is set directly or from whether the given
 * ExpoConfig reports tickets.
 */
package com.dranomex.cemat_russia.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import app.db2.ExpoConfig;

public class ChangeAvatarImageButton extends AppCompatImageButton {

    private boolean disabled = false;

    public ChangeAvatarImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When tickets are present the flag is cleared, and when there are none it is set.
     */
    public void setDisabled(ExpoConfig dataSource) {
        if (dataSource.hasTickets()) {
            disabled = false;
        }
        else {
            disabled = true;
        }
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
