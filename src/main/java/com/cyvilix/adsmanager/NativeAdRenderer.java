package com.cyvilix.adsmanager;

/**
 * Draws a loaded ad into the container its renderer was given.
 */
public interface NativeAdRenderer {
    void render();
}
