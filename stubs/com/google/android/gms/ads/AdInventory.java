// Stand-in only, not a Google Mobile Ads SDK class: the ad inventory the stand-in SDKs serve
// from. Runs and tests register an ad per unit or slot id; an id with none gets a no-fill.
package com.google.android.gms.ads;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public final class AdInventory {

    private static final Map<String, Ad> ADS = new HashMap<>();

    private AdInventory() {
    }

    /**
     * Registers the ad served for an AdMob unit id, or for a myTarget slot id given as its
     * decimal string (for example "12345"). A later call for the same id replaces the ad.
     */
    public static synchronized void register(String unitId, Ad ad) {
        ADS.put(unitId, ad);
    }

    public static synchronized void clear() {
        ADS.clear();
    }

    /**
     * Returns the ad registered for the id, or null when there is none.
     */
    public static synchronized Ad find(String unitId) {
        return ADS.get(unitId);
    }

    /**
     * One ad's assets. Fields other than the three in the constructor are set directly.
     */
    public static class Ad {
        public String headline;
        public String body;
        public String advertiser;
        public String store;
        public String callToAction;
        public Double starRating;
        public Bitmap icon;
        public Bitmap image;
        public String iconUrl;
        public String imageUrl;
        public String mediationAdapterClassName = "com.google.ads.mediation.admob.AdMobAdapter";

        // Read only by the myTarget stand-in
        public String disclaimer;
        public String domain;
        public String ageRestrictions;
        public String advertisingLabel;
        public String navigationType = "web";
        public int votes;
        public String category;
        public String subCategory;

        public Ad(String headline, String body, String callToAction) {
            this.headline = headline;
            this.body = body;
            this.callToAction = callToAction;
        }
    }
}
