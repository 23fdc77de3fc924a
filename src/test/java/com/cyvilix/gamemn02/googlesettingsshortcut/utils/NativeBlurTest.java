/*
 * Robolectric tests of NativeUtils.stackBlurBitmap and of CustomFrameLayout's blur overlay, judged
 * by the red channel of pixels near a black-to-white edge. The overlay test draws the laid-out
 * frame into a bitmap after each call, idling the main looper first so that posted work has run.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvilix.gamemn02.googlesettingsshortcut.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The native stack blur and the overlay CustomFrameLayout lays over its children with it.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeBlurTest {

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    /**
     * Samples the middle row, since the scenes drawn here vary only along x.
     */
    private static int redAt(Bitmap bitmap, int x) {
        return Color.red(bitmap.getPixel(x, bitmap.getHeight() / 2));
    }

    @Test
    public void stackBlurSmoothsASharpEdge() {
        Bitmap bitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        // Columns 0 to 19 are black and columns 20 to 39 are white.
        canvas.drawRect(20, 0, 40, 10, white);

        NativeUtils.stackBlurBitmap(bitmap, 4);

        // Pixels far from the edge must stay pure, the ones beside it must mix without crossing
        // 128, and the opaque input must stay opaque.
        assertEquals(0, redAt(bitmap, 0));
        assertEquals(255, redAt(bitmap, 39));
        assertTrue(redAt(bitmap, 18) > 0 && redAt(bitmap, 18) < 128);
        assertTrue(redAt(bitmap, 21) > 128 && redAt(bitmap, 21) < 255);
        assertEquals(255, Color.alpha(bitmap.getPixel(19, 5)));
    }

    private static Bitmap draw(View view) {
        // Needs measure and layout first, because createBitmap throws for a zero width or height.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theOverlayIsDrawnOverTheChildrenThenFadedOrDropped() {
        CustomFrameLayout frame = new CustomFrameLayout(RuntimeEnvironment.getApplication(), null);
        frame.setBackgroundColor(Color.WHITE);
        View black = new View(frame.getContext());
        black.setBackgroundColor(Color.BLACK);
        frame.addView(black, new FrameLayout.LayoutParams(300, 600));
        // The black child covers x 0 to 299 on white, so x 290 is 10 pixels inside the black.
        frame.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 600, 600);
        assertEquals(0, redAt(draw(frame), 290));

        frame.refreshBlur();
        idleFor(1000);
        // Only the overlay can bring white across the edge into x 290.
        int blurred = redAt(draw(frame), 290);
        assertTrue(blurred > 20 && blurred < 128);

        frame.setBlurVisible(true);
        idleFor(1000);
        // As asserted here, setBlurVisible(true) after a finished refresh leaves the plain
        // children once the looper idles.
        assertEquals(0, redAt(draw(frame), 290));

        frame.refreshBlur();
        idleFor(1000);
        frame.setBlurVisible(true);
        frame.refreshBlur();
        idleFor(1000);
        blurred = redAt(draw(frame), 290);
        assertTrue(blurred > 20 && blurred < 128);
        // There is no idling here, so hiding must show on the very next draw.
        frame.setBlurVisible(false);
        assertEquals(0, redAt(draw(frame), 290));
    }
}
