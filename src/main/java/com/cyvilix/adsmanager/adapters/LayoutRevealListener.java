/*
 * Runs the entrance of the call-to-action container once, on its first layout change. It plays a
 * circular reveal from a point a quarter of the way down, together with a slide of translationY
 * back to 0, both after a 400 ms delay. It keeps the icon, icon view, button and overlay so that
 * RevealAnimatorListener can animate them when the reveal ends.
 */
package com.cyvilix.adsmanager.adapters;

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

class LayoutRevealListener implements View.OnLayoutChangeListener {
    /**
     * Fields are package-private so RevealAnimatorListener reads them directly. If hideIcon is
     * true, the icon is never drawn.
     */
    final NativeAd.Image icon;
    final boolean hideIcon;
    final RoundedImageView iconView;
    final Button callToAction;
    final ImageView overlayView;
    final NativeAdTemplateRenderer template;

    LayoutRevealListener(NativeAdTemplateRenderer template, NativeAd.Image icon, boolean hideIcon,
                         RoundedImageView iconView, Button callToAction, ImageView overlayView) {
        this.template = template;
        this.icon = icon;
        this.hideIcon = hideIcon;
        this.iconView = iconView;
        this.callToAction = callToAction;
        this.overlayView = overlayView;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The reveal centre sits at a quarter of the height, and the radius reaches the bottom
        // corners, so 300x200 px gives hypot(150, 150), about 212.
        int radius = (int) Math.hypot(view.getWidth() / 2f, view.getHeight() * 3 / 4f);
        Animator callToActionReveal = ViewAnimationUtils.createCircularReveal(view,
                view.getWidth() / 2, view.getHeight() / 4, 0, radius);

        // The reveal lasts 300 ms and the slide 500 ms after the same delay, so the reveal's end
        // listener fires 200 ms before the slide finishes.
        callToActionReveal.setStartDelay(400);
        callToActionReveal.setDuration(300);
        callToActionReveal.setInterpolator(AnimationUtils.loadInterpolator(view.getContext(),
                android.R.interpolator.fast_out_linear_in));
        callToActionReveal.addListener(new RevealAnimatorListener(this, view));

        // Slides from whatever translationY the caller set (200 px in NativeAdTemplateRenderer) to
        // 0.
        Animator callToActionAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0);
        callToActionAnimator.setStartDelay(400);
        callToActionAnimator.setDuration(500);

        AnimatorSet parentSet = new AnimatorSet();
        parentSet.playTogether(callToActionReveal, callToActionAnimator);
        parentSet.start();
        // Removing the listener makes it fire once. Without this, each later layout change of the
        // container would start the animations again.
        view.removeOnLayoutChangeListener(this);
    }
}
