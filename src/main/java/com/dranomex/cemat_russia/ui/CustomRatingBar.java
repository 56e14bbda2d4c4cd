/*
 * A rating bar that adds nothing to AppCompatRatingBar beyond the constructor used when inflating
 * from XML.
 */
package com.dranomex.cemat_russia.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

public class CustomRatingBar extends AppCompatRatingBar {

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
