// Stand-in for the myTarget SDK's ImageData: an ad image, its url and its size.
package com.my.target.common.models;

import android.graphics.Bitmap;

public class ImageData {

    private final String url;
    private final Bitmap bitmap;

    /**
     * The size is the bitmap's, 0 x 0 when there is no bitmap.
     */
    public ImageData(String url, Bitmap bitmap) {
        this.url = url;
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
