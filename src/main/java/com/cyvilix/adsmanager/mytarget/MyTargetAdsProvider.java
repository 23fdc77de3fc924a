/*
 * Supplies myTarget ads. Any format containing small_banner gets a MyTargetStandardAd, and every
 * other format gets a MyTargetNativeAd. initialize marks the adapter initialized straight away.
 * The child-directed flag is stored by the base class and also sent to myTarget's age restriction.
 */
package com.cyvilix.adsmanager.mytarget;

import android.content.Context;

import com.cyvilix.adsmanager.AdInstance;
import com.cyvilix.adsmanager.AdNetworkAdapter;

public class MyTargetAdsProvider extends AdNetworkAdapter {
    /**
     * A static flag shared by every instance and caller in the process.
     */
    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean isDebugEnabled) {
        debugEnabled = isDebugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    @Override
    public void setChildDirected(boolean isChildDirected) {
        super.setChildDirected(isChildDirected);
        com.my.target.common.MyTargetPrivacy.setUserAgeRestricted(isChildDirected);
    }

    @Override
    public AdInstance createAd(final Context context, final String unitId, final String format) {
        return format.contains("small_banner") ?
                new MyTargetStandardAd(context, unitId) : new MyTargetNativeAd(context, unitId);
    }

    @Override
    public void initialize(Context context, AdapterListener listener) {
        markInitialized();
    }

}
