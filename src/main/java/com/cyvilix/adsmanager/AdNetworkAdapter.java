package com.cyvilix.adsmanager;

import android.content.Context;

/**
 * One ad network: starts its SDK and creates the ad of each placement.
 */
public abstract class AdNetworkAdapter {

    public interface AdapterListener {
        void onAdapterReady(String adapterName);

        void onAdapterFailed(String adapterName);
    }

    private boolean childDirected;
    private boolean initialized;
    private Runnable onInitialized;

    public void setChildDirected(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public abstract AdInstance createAd(Context context, String unitId, String placement);

    public abstract void initialize(Context context, AdapterListener listener);

    /**
     * Runs the load that waited for the SDK to start.
     */
    protected void markInitialized() {
        initialized = true;
        if (onInitialized != null) {
            Runnable task = onInitialized;
            onInitialized = null;
            task.run();
        }
    }

    void runWhenInitialized(Runnable task) {
        if (initialized) {
            task.run();
        } else {
            onInitialized = task;
        }
    }
}
