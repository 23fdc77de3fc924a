/*
 * Loads the NativeUtils native library on class load and exposes the bitmap blur that
 * CustomFrameLayout uses.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut.utils;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

@Keep
public class NativeUtils {
    static {
        System.loadLibrary("NativeUtils");
    }
    
    public static native void stackBlurBitmap(Bitmap bitmap, int radius);
}
