/*
 * Plays the entrance animation of a rendered ad card the first time its content view is laid out.
 * The constructor captures the views and icon flags that RevealAnimatorListener reads once the
 * reveal ends. onLayoutChange builds a circular reveal and a slide back to the resting position,
 * runs them together, then unregisters itself.
 */
package com.cyvilix.adsmanager.mytarget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.my.target.common.models.ImageData;
import com.my.target.nativeads.views.IconAdView;

class LayoutRevealListener implements View.OnLayoutChangeListener {
    final NativeCardRenderer renderer;
    /**
     * The icon data, the noIcon flag, the ad icon, the CTA button and the image are read by
     * RevealAnimatorListener through this instance after the reveal finishes.
     */
    final ImageData iconData;
    final boolean noIcon;
    final IconAdView adIcon;
    final Button ctaButton;
    final ImageView icon;

    LayoutRevealListener(NativeCardRenderer renderer, ImageData iconData, boolean noIcon, IconAdView adIcon, Button ctaButton, ImageView icon) {
        this.renderer = renderer;
        this.iconData = iconData;
        this.noIcon = noIcon;
        this.adIcon = adIcon;
        this.ctaButton = ctaButton;
        this.icon = icon;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // From the centre a quarter of the way down to a bottom corner. A 600x400 view gives
        // hypot(300, 300) = 424px.
        int finalRadius = (int) Math.hypot(view.getWidth() / 2f, view.getHeight() * 3 / 4f);
        // The reveal is centred horizontally a quarter of the way down and grows from radius 0. It
        // needs an attached view, which holds inside a layout callback.
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, view.getHeight() / 4, 0, finalRadius);
        reveal.setStartDelay(400);
        reveal.setDuration(300);
        reveal.setInterpolator(AnimationUtils.loadInterpolator(view.getContext(), android.R.interpolator.fast_out_linear_in));
        // The listener makes the view visible as the reveal starts and starts the icon and CTA
        // animations when it ends.
        reveal.addListener(new RevealAnimatorListener(this, view));

        // Animates translationY back to 0 from the 200px offset set in renderAd, so the card
        // slides up while it is revealed.
        Animator slideBack = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f);
        slideBack.setStartDelay(400);
        slideBack.setDuration(500);

        AnimatorSet set = new AnimatorSet();

        set.playTogether(reveal, slideBack);
        set.start();

        // Runs only on the first layout pass
        view.removeOnLayoutChangeListener(this);
    }
}
