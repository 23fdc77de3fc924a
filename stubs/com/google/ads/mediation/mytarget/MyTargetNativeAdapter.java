// Stand-in for the myTarget mediation adapter class MyTargetNativeAdapter: only its class name is
// used.
package com.google.ads.mediation.mytarget;

public class MyTargetNativeAdapter {
}
