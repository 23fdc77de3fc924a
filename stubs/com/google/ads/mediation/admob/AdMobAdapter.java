// Stand-in for the AdMob mediation adapter class AdMobAdapter: only its class name is used.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
