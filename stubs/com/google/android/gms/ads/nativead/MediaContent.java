// Stand-in for the Google Mobile Ads SDK's MediaContent: the main image of a native ad.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public interface MediaContent {

    /**
     * Null when the ad has no image.
     */
    Drawable getMainImage();

    /**
     * Width over height of the main image, 0 when there is none.
     */
    float getAspectRatio();
}
