/*
 * Starts the palette card's entrance when the content view is first laid out: a circular reveal
 * and a slide back to translationY 0 play together, and RevealAnimatorListener takes over when the
 * reveal ends. The constructor stores the icon image, hide flag and the icon, call-to-action and
 * overlay views for that listener to read. The listener removes itself after starting the
 * animations, so it runs once.
 */
package com.cyvilix.adsmanager.nativeview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.cyvilix.adsmanager.utils.RoundedImageView;

class RevealLayoutListener implements View.OnLayoutChangeListener {
    final PaletteNativeAdRenderer outer;
    final NativeAd.Image image;
    final boolean hideIcon;
    final RoundedImageView iconView;
    final Button callToAction;
    final ImageView overlayView;

    RevealLayoutListener(PaletteNativeAdRenderer outer, NativeAd.Image image, boolean hideIcon, RoundedImageView iconView, Button callToAction, ImageView overlayView) {
        this.outer = outer;
        this.image = image;
        this.hideIcon = hideIcon;
        this.iconView = iconView;
        this.callToAction = callToAction;
        this.overlayView = overlayView;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // The circle grows from a point a quarter of the way down until it reaches the bottom
        // corners; for example, a 400×300 view gives hypot(200, 225) = 301.
        int radius = (int) Math.hypot(
                view.getWidth() / 2f,
                view.getHeight() * 3 / 4f
        );
        // The centre sits at half the width and a quarter of the height; after a 400 ms delay the
        // circle grows over 300 ms.
        Animator animator = ViewAnimationUtils.createCircularReveal(
                view,
                view.getWidth() / 2,
                view.getHeight() / 4,
                0f,
                radius
        );

        animator.setStartDelay(400);
        animator.setDuration(300);
        animator.setInterpolator(AnimationUtils.loadInterpolator(view.getContext(), android.R.interpolator.fast_out_linear_in));
        animator.addListener(new RevealAnimatorListener(this, view));

        // With one value the animator starts from the current translation, the 200 px set by
        // bindAd, and ends at 0; it shares the 400 ms delay but runs 500 ms, ending 200 ms after
        // the reveal.
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, new float[]{0f});
        translation.setStartDelay(400);
        translation.setDuration(500);

        // Create the animator set.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, translation);

        animatorSet.start();
        view.removeOnLayoutChangeListener(this);
    }
}
