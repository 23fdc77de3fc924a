// Stand-in for the Google Mobile Ads SDK's MediaContent: the main image of a native ad.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public interface MediaContent {

    /**
     * Null when the image is given by its url alone.
     */
    Drawable getMainImage();

    /**
     * Width over height of the main image, 0 when it is unknown.
     */
    float getAspectRatio();
}
