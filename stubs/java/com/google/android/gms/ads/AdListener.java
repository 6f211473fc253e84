// Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (play-services-ads, legacy API),
// which no registry here serves.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
