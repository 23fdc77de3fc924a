// Stand-in for the Meta Audience Network mediation adapter class FacebookMediationAdapter: only
// its class name is used.
package com.google.ads.mediation.facebook;

public class FacebookMediationAdapter {
}
