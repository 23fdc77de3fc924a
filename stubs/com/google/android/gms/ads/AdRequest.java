// Stand-in for the Google Mobile Ads SDK's AdRequest: carries the per-adapter extras bundles.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {

    // Kept with the request; the stand-in has no real adapters to hand them to.
    private final Map<String, Bundle> extras;

    private AdRequest(Builder builder) {
        this.extras = new HashMap<>(builder.extras);
    }

    public static class Builder {
        private final Map<String, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.put(adapterClass.getName(), networkExtras);
            return this;
        }

        public Builder addCustomEventExtrasBundle(Class<?> adapterClass, Bundle customEventExtras) {
            extras.put(adapterClass.getName(), customEventExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
