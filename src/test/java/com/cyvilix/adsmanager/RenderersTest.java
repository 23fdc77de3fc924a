/*
 * Checks the card, nested-scroll, template and AdMob binder renderers against ads loaded from the
 * fake AdInventory. The helper loaded registers an inventory entry under the ad's id, loads the ad
 * and allows the ad and its icon but not its image. Each test then renders into a container that
 * has a parent and reads the resulting views by id. tearDown resets the app's shared state so the
 * registered entries do not leak into the next test.
 */
package com.cyvilix.adsmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvilix.adsmanager.adapters.AdMobNativeAd;
import com.cyvilix.adsmanager.adapters.AdMobNativeBinder;
import com.cyvilix.adsmanager.adapters.NativeAdTemplateRenderer;
import com.cyvilix.adsmanager.mytarget.MyTargetNativeAd;
import com.cyvilix.adsmanager.mytarget.MyTargetNativeBinder;
import com.cyvilix.adsmanager.mytarget.NativeCardRenderer;
import com.cyvilix.adsmanager.mytarget.NestedScrollNativeRenderer;
import com.cyvilix.gamemn02.googlesettingsshortcut.AppTestSupport;
import com.google.android.gms.ads.AdInventory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card, scroll and template renderers draw a loaded, allowed ad into the caller's container.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderersTest {
    /**
     * Wrapped in the app theme, so themed attributes in the inflated layouts resolve.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final FrameLayout container = new FrameLayout(context);

    {
        // Places the container inside a parent view before any test renders into it.
        new FrameLayout(context).addView(container);
    }

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * An imageWidth of 0 registers an entry with no image. The image flag is never set here, so
     * every ad loaded by this helper keeps its image hidden.
     */
    private static <T extends AdInstance> T loaded(String id, int imageWidth, int imageHeight, T ad) {
        AdInventory.Ad entry = new AdInventory.Ad("Rendered ad", "Ad body", "Install");
        entry.image = imageWidth > 0 ? solid(imageWidth, imageHeight, Color.rgb(40, 90, 200)) : null;
        entry.icon = solid(64, 48, Color.rgb(230, 30, 30));
        entry.navigationType = "store";
        entry.starRating = 4.5;
        entry.votes = 120;
        AdInventory.register(id, entry);
        ad.load(() -> { }, () -> { });
        // Loading completes through work posted to the main looper, so the looper is idled before
        // the flags are set.
        shadowOf(Looper.getMainLooper()).idle();
        ad.setAdAllowed(true);
        ad.setIconAllowed(true);
        return ad;
    }

    private String textOf(int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }

    @Test
    public void cardRendererDrawsAThemedCard() {
        MyTargetNativeAd ad = loaded("2001", 1200, 600, new MyTargetNativeAd(context, "2001"));

        new NativeCardRenderer(ad, container).render();

        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Rendered ad", textOf(R.id.title));
        // The card puts the call-to-action text in its description view.
        assertEquals("Install", textOf(R.id.description));
        assertEquals("120", textOf(R.id.votes));
        // Hidden because loaded never allows the image, even though this entry has one.
        assertEquals(View.GONE, container.findViewById(R.id.media_view).getVisibility());
        assertTrue(container.findViewById(R.id.description).getBackground() instanceof RippleDrawable);
        // The palette colours only this card's gradient, not the drawable other cards load.
        assertArrayEquals(new int[]{0x00000000, 0x99000000},
                ((GradientDrawable) context.getDrawable(R.drawable.gradient_background)).getColors());
    }

    @Test
    public void anAdThatHasNotLoadedDrawsNothing() {
        // The ad was never loaded, so the binder adds nothing to the container.
        new MyTargetNativeBinder(new MyTargetNativeAd(context, "2003"), container, false, null).render();

        assertEquals(0, container.getChildCount());
    }

    @Test
    public void nestedScrollRendererDrawsTheAdInAScrollView() {
        MyTargetNativeAd ad = loaded("2002", 1200, 600, new MyTargetNativeAd(context, "2002"));

        new NestedScrollNativeRenderer(ad, container).render();

        assertEquals("Rendered ad", textOf(R.id.title));
        assertEquals(String.format("%.1f", 4.5f), textOf(R.id.ratingStars));
        // The votes count is shown followed by four spaces.
        assertEquals("120    ", textOf(R.id.category_sub_category));
    }

    @Test
    public void templateRendererPicksTheTallTemplateForNarrowMedia() {
        AdMobNativeAd ad = loaded("admob-template", 100, 100, new AdMobNativeAd(context, "admob-template"));

        new NativeAdTemplateRenderer(ad, container).render();

        assertEquals("Rendered ad", textOf(R.id.headline));
        assertEquals(View.VISIBLE, container.findViewById(R.id.rating).getVisibility());
        // A 100 by 100 image is not wider than it is tall, so the tall template sets the media to
        // 320 dp; at a density of 1.0 that is 320 px, within a 1 px tolerance.
        assertEquals(320 * context.getResources().getDisplayMetrics().density,
                container.findViewById(R.id.media).getLayoutParams().height, 1f);
        assertTrue(container.findViewById(R.id.call_to_action).getBackground() instanceof RippleDrawable);
    }

    @Test
    public void templateRendererTakesTheStandardTemplateForAnAdWithoutMedia() {
        AdMobNativeAd ad = loaded("admob-no-media", 0, 0, new AdMobNativeAd(context, "admob-no-media"));

        new NativeAdTemplateRenderer(ad, container).render();

        assertEquals("Rendered ad", textOf(R.id.headline));
        // With no image at all, the standard template sets the media to 180 dp.
        assertEquals(180 * context.getResources().getDisplayMetrics().density,
                container.findViewById(R.id.media).getLayoutParams().height, 1f);
    }

    @Test
    public void admobBinderDrawsTheAdUnderItsOverlay() {
        AdMobNativeAd ad = loaded("admob-binder", 1200, 600, new AdMobNativeAd(context, "admob-binder"));

        new AdMobNativeBinder(ad, container).render();

        assertEquals("Rendered ad", textOf(R.id.adHeadline));
        assertEquals(String.format("%.1f", 4.5), textOf(R.id.adStarRating));
        assertEquals(View.GONE, container.findViewById(R.id.ageLabel).getVisibility());
        // Passes if the binder either attached the ad's own container or added exactly one child.
        assertTrue(ad.isContainerAttached() || container.getChildCount() == 1);
    }
}
