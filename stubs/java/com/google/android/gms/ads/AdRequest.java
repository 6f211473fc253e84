// Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (play-services-ads, legacy API),
// which no registry here serves. A request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
