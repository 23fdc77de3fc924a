/*
 * Runs the second stage of the template entrance, after the call-to-action container's circular
 * reveal. It shows the container when the reveal starts. When the reveal ends, it reveals the
 * icon, slides the button in and fades the overlay in. All targets are read from the
 * LayoutRevealListener that created it.
 */
package com.cyvilix.adsmanager.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

class RevealAnimatorListener extends AnimatorListenerAdapter {
    final View revealView;
    final LayoutRevealListener layoutListener;

    RevealAnimatorListener(LayoutRevealListener layoutListener, View revealView) {
        this.layoutListener = layoutListener;
        this.revealView = revealView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The icon needs both an image and hideIcon false. It is revealed from its centre with a
        // radius of half its width, so 48 px wide gives 24. Otherwise the icon view is GONE.
        if (layoutListener.icon != null && !layoutListener.hideIcon) {
            layoutListener.iconView.setImageDrawable(layoutListener.icon.getDrawable());
            Animator iconAnimator = ViewAnimationUtils.createCircularReveal(layoutListener.iconView,
                    layoutListener.iconView.getWidth() / 2,
                    layoutListener.iconView.getHeight() / 2,
                    0,
                    layoutListener.iconView.getWidth() / 2f);
            iconAnimator.setDuration(200);
            layoutListener.iconView.setVisibility(View.VISIBLE);
            iconAnimator.start();
        } else {
            layoutListener.iconView.setVisibility(View.GONE);
        }

        // The button starts 100 px low and transparent and settles over 500 ms, the same time as
        // the overlay fade.
        layoutListener.callToAction.setVisibility(View.VISIBLE);
        layoutListener.callToAction.setAlpha(0f);
        layoutListener.callToAction.setTranslationY(100f);
        layoutListener.callToAction.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(500)
                .start();

        layoutListener.overlayView.animate()
                .alpha(1f)
                .setDuration(500)
                .start();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Made visible when the reveal starts, so the growing clip circle shows the container from
        // its first frame.
        revealView.setVisibility(View.VISIBLE);
    }
}
