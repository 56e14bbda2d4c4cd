/*
 * An image button with a rounded gradient background chosen from the theme flags. It also has an
 * enabled flag that setDisabled derives from FeatureFlags and the ExpoConfig ticket state, and
 * that isButtonEnabled reports.
 */
package com.dranomex.cemat_russia.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.dranomex.cemat_russia.R;

import app.config.FeatureFlags;

import app.db2.ExpoConfig;

public class GradientImageButton extends AppCompatImageButton {

    /**
     * Starts as true, so the button reads as enabled until setDisabled runs.
     */
    private boolean enabled = true;

    public GradientImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        GradientDrawable gradientDrawable;

        if (FeatureFlags.isMulticolorTheme()) {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                    Color.parseColor("#467C49"),
                    Color.parseColor("#2E57BE")
            });
        } else {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                    context.getResources().getColor(R.color.main_color),
                    context.getResources().getColor(R.color.main_color)
            });
        }

        // Using half the share button height as the radius gives fully round ends at that height;
        // for example, a 48px height gives 24px corners.
        float corner_radius = context.getResources().getDimension(R.dimen.share_button_height) / 2;
        gradientDrawable.setCornerRadii(new float[] {corner_radius, corner_radius, corner_radius, corner_radius,
                corner_radius, corner_radius, corner_radius, corner_radius});

        setBackground(gradientDrawable);

    }

    public boolean isButtonEnabled() {
        return enabled;
    }

    public void setDisabled(ExpoConfig dataSource) {
        // These flag combinations skip the ticket check and leave the button enabled.
        if (FeatureFlags.ignoresTicketState() || (FeatureFlags.isOpenAccessMode() && !FeatureFlags.checksTicketsInOpenAccess())) {
            enabled = true;
            return;
        }

        // With tickets present the button reads as not enabled, and with none it reads as enabled.
        if (dataSource.hasTickets()) {
            enabled = false;
        }
        else {
            enabled = true;
        }
    }

    public void setDisabled(boolean disabled) {
        this.enabled = disabled;
    }

}
