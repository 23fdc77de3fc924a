/*
 * Reacts to the circular reveal that RevealLayoutListener starts on the content view, reading the
 * icon image, hide flag and views stored in that listener. At start it shows the content; at the
 * end it reveals the icon, then brings in the call-to-action and overlay.
 */
package com.cyvilix.adsmanager.nativeview;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

class RevealAnimatorListener implements Animator.AnimatorListener {
    final RevealLayoutListener listener;
    final View animatedView;

    RevealAnimatorListener(RevealLayoutListener listener, View view) {
        this.listener = listener;
        this.animatedView = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Made visible here, at the moment the delayed reveal begins to draw.
        animatedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The icon appears only with an image and no hide flag, growing from its centre to half
        // its width over 200 ms, e.g. radius 0 to 48 px for a 96 px wide icon.
        if (this.listener.image != null && !this.listener.hideIcon) {
            this.listener.iconView.setImageDrawable(this.listener.image.a());

            Animator iconReveal = ViewAnimationUtils.createCircularReveal(
                    this.listener.iconView,
                    this.listener.iconView.getWidth() / 2,
                    this.listener.iconView.getHeight() / 2,
                    0f,
                    this.listener.iconView.getWidth() / 2f
            );
            iconReveal.setDuration(200);
            this.listener.iconView.setVisibility(View.VISIBLE);
            iconReveal.start();
        } else {
            this.listener.iconView.setVisibility(View.GONE);
        }

        // The call-to-action rises 100 px while fading in over 500 ms, as the overlay fades up
        // from the 0 alpha set in bindAd.
        this.listener.callToAction.setVisibility(View.VISIBLE);
        this.listener.callToAction.setAlpha(0F);
        this.listener.callToAction.setTranslationY(100F);
        this.listener.callToAction.animate().alpha(1f).translationY(0f).setDuration(500).start();

        this.listener.overlayView.animate().alpha(1).setDuration(500).start();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
