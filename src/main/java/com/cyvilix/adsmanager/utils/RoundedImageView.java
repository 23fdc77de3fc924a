/*
 * Clips the image to rounded corners through the view's outline, so the framework cuts the corners
 * and the bitmap is left as it is.
 */
package com.cyvilix.adsmanager.utils;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view clipped to rounded corners.
 */
public class RoundedImageView extends AppCompatImageView {
    private static final float CORNER_RADIUS_DP = 12f;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts the 12 dp radius to pixels once; at a density of 2.0 that is 24 px.
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's current size each time the outline is requested, so the rounding
                // follows later resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
