// Stand-in for the Google Mobile Ads SDK's ResponseInfo: which mediation adapter answered.
package com.google.android.gms.ads;

public class ResponseInfo {

    private final String mediationAdapterClassName;

    /**
     * A null class name means no adapter served the request.
     */
    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
