// Stand-in for AdMob (Google Mobile Ads SDK): which adapter served an ad. Every ad here comes
// from AdMob's own network.
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
