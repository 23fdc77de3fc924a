/*
 * A frame layout that can cover its children with a blurred snapshot of itself. refreshBlur draws
 * the view into a bitmap one sixth its size, blurs it with NativeUtils, stretches it back over the
 * full bounds and fades it in. setBlurVisible either fades the blur out or drops it at once.
 * dispatchDraw paints the blur after the children, and the animators only change its alpha and
 * request redraws.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class CustomFrameLayout extends FrameLayout {
    /**
     * Null whenever no blur is shown. The fade-out end listener and setBlurVisible(false) are what
     * clear it.
     */
    private BitmapDrawable blurDrawable;
    /**
     * Holds at most one live fade, because every new fade cancels the previous one first.
     */
    private ValueAnimator fadeAnimator;

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Both update listeners apply the animated alpha and skip the frame once the drawable is gone.
     */
    private void onFadeInUpdate(ValueAnimator animator) {
        if (blurDrawable != null) {
            blurDrawable.setAlpha((Integer) animator.getAnimatedValue());
            invalidate();
        }
    }

    private void onFadeOutUpdate(ValueAnimator animator) {
        if (blurDrawable == null) return;

        blurDrawable.setAlpha((Integer) animator.getAnimatedValue());
        invalidate();
    }

    private void createBlur() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Before layout has run the measured size is zero, so nothing is captured until then.
        if (height == 0 || width == 0) return;
        // The previous fade is cancelled so two animators never set the alpha at once. A
        // cancelled fade-out drops the old blur here, before the snapshot, not the new one.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        int scaleF = 6;
        // Example: a 1080 x 1920 view becomes a 180 x 320 bitmap.
        int scaledWidth = (int) (width / (float) scaleF);
        int scaledHeight = (int) (height / (float) scaleF);

        // Render a downscaled copy of the view and blur it natively
        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1 / (float) scaleF, 1 / (float) scaleF);
        draw(canvas);
        // The radius is the larger scaled side divided by 180, but never below 7. For 180 x 320
        // that is max(7, 1) = 7, and it only exceeds 7 once the larger scaled side reaches 1440.
        NativeUtils.stackBlurBitmap(bitmap, Math.max(7, Math.max(scaledWidth, scaledHeight) / 180));
        blurDrawable = new BitmapDrawable(bitmap);
        // The bounds are the full view size, so the small bitmap is stretched back over the whole
        // layout.
        blurDrawable.setBounds(0, 0, width, height);

        fadeAnimator = ValueAnimator.ofInt(0, 255);
        fadeAnimator.addUpdateListener(this::onFadeInUpdate);
        fadeAnimator.setInterpolator(new FastOutSlowInInterpolator());
        fadeAnimator.setDuration(600);
        fadeAnimator.start();
    }

    public void setBlurVisible(boolean viewVisible) {
        if (blurDrawable == null) return;

        // true removes the blur with a 200 ms fade, and false removes it at once without
        // animation.
        if (viewVisible) {
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }
            fadeAnimator = ValueAnimator.ofInt(255, 0);
            fadeAnimator.addUpdateListener(this::onFadeOutUpdate);
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // onAnimationEnd also runs when the fade is cancelled, so a cancelled fade-out
                    // still clears the blur.
                    blurDrawable = null;
                }
            });
            fadeAnimator.setInterpolator(new FastOutSlowInInterpolator());
            fadeAnimator.setDuration(200);
            fadeAnimator.start();
        } else {
            blurDrawable = null;
            invalidate();
        }
    }

    public void refreshBlur() {
        createBlur();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the blur sits on top of them.
        super.dispatchDraw(canvas);
        if (blurDrawable != null) {
            blurDrawable.draw(canvas);
        }
    }
}
