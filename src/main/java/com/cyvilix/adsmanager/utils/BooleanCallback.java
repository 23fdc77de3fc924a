package com.cyvilix.adsmanager.utils;

// Interface for boolean callback
public interface BooleanCallback {
    /**
     * Receives a single true or false outcome once an asynchronous check finishes.
     */
    void onResult(boolean result);
}
