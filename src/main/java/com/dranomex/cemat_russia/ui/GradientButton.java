/*
 * A button whose constructor picks a rounded gradient background from the FeatureFlags theme
 * checks, tried in order so the first match wins. setGradientColor can later replace that
 * background with a flat, rounded fill of a single color. Both paths round every corner by
 * generic_corner_radius and read resources through the Context stored in the constructor, so that
 * field must be set before setGradientColor runs.
 */
package com.dranomex.cemat_russia.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.dranomex.cemat_russia.R;

import app.config.FeatureFlags;

public class GradientButton extends AppCompatButton {

    /**
     * Stored so that setGradientColor can read dimensions after construction.
     */
    private Context context;

    public GradientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Builds with their own button background and the layout editor keep the default one
        if (!isInEditMode() && !FeatureFlags.usesCustomRedBackground() && !FeatureFlags.usesDefaultBackground()) {
            GradientDrawable gradientDrawable;

            if (FeatureFlags.isDarkRedTheme()) {
                // Three hex colour stops running from bottom-left to top-right.
                gradientDrawable = new GradientDrawable( GradientDrawable.Orientation.BL_TR, new int[]{
                        Color.parseColor("#9d281f"),
                        Color.parseColor("#a23123"),
                        Color.parseColor("#af503e"),
                });
            }
            else if (FeatureFlags.isMulticolorTheme()) {
                gradientDrawable = new GradientDrawable( GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                        Color.parseColor("#E2B038"),
                        Color.parseColor("#467C49"),
                        Color.parseColor("#2E57BE"),
                        Color.parseColor("#9F330C"),
                });
            }
            else if (FeatureFlags.isPrimaryRedTheme()) {
                // Two equal stops give a flat fill while keeping the same GradientDrawable shape,
                // so the rounding below still applies.
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                        context.getResources().getColor(R.color.primary_red),
                        context.getResources().getColor(R.color.primary_red)
                });
            }
            else if (FeatureFlags.usesCustomRedBackground()) {
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                        context.getResources().getColor(R.color.red_toriah_1),
                        context.getResources().getColor(R.color.red_toriah_2)
                });
            }

            else {
                // Used when none of the theme flags above matched.
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                        context.getResources().getColor(R.color.crane8),
                        context.getResources().getColor(R.color.crane8)
                });
            }

            // getDimension returns pixels that are already scaled for the screen density.
            float corner_radius = context.getResources().getDimension(R.dimen.generic_corner_radius);
            // Eight values give an x and a y radius for each of the four corners, starting
            // top-left and going clockwise.
            gradientDrawable.setCornerRadii(new float[] {corner_radius, corner_radius, corner_radius, corner_radius,
                    corner_radius, corner_radius, corner_radius, corner_radius});

            setBackground(gradientDrawable);
        }

    }

    /**
     * Replaces the current background with a two-stop gradient of one color, which draws as a
     * solid rounded fill. It also works when the constructor kept the default background.
     */
    public void setGradientColor(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                color,
                color
        });

        float corner_radius = context.getResources().getDimension(R.dimen.generic_corner_radius);
        gradientDrawable.setCornerRadii(new float[] {corner_radius, corner_radius, corner_radius, corner_radius,
                corner_radius, corner_radius, corner_radius, corner_radius});

        setBackground(gradientDrawable);
    }

}
