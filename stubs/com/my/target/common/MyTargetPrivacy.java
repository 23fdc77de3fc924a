// Stand-in for the myTarget SDK's MyTargetPrivacy: privacy flags for ad requests.
package com.my.target.common;

public final class MyTargetPrivacy {

    // Only stored: the stand-in serves the same inventory either way.
    private static boolean userAgeRestricted;

    private MyTargetPrivacy() {
    }

    public static void setUserAgeRestricted(boolean ageRestricted) {
        userAgeRestricted = ageRestricted;
    }
}
