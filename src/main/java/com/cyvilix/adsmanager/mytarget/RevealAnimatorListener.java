/*
 * Drives the card's reveal animator. It shows the revealed view as the reveal starts, and when the
 * reveal ends it brings in the ad icon, CTA button and image held by the LayoutRevealListener.
 */
package com.cyvilix.adsmanager.mytarget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

class RevealAnimatorListener extends AnimatorListenerAdapter {
    final LayoutRevealListener layoutListener;
    final View revealedView;

    RevealAnimatorListener(LayoutRevealListener layoutListener, View view) {
        this.layoutListener = layoutListener;
        revealedView = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        revealedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The icon gets its own circular reveal, with a radius of half its width, only when image
        // data exists and the icon is not hidden.
        if (layoutListener.iconData != null) {
            if (!layoutListener.noIcon) {
                Animator revealIcon = ViewAnimationUtils.createCircularReveal(layoutListener.adIcon, layoutListener.adIcon.getWidth() / 2, layoutListener.adIcon.getHeight() / 2, 0, layoutListener.adIcon.getWidth() / 2f);
                revealIcon.setDuration(200);
                revealIcon.start();
            }
        }

        layoutListener.ctaButton.setVisibility(View.VISIBLE);
        // Starting transparent and 100px low, the button fades and slides into place over 500ms.
        layoutListener.ctaButton.setAlpha(0f);
        layoutListener.ctaButton.setTranslationY(100);

        layoutListener.ctaButton.animate().alpha(1f).translationY(0f).setDuration(500).start();

        // Fades the image in from the alpha 0 set in renderAd.
        layoutListener.icon.animate().alpha(1f).setDuration(500).start();
    }
}
