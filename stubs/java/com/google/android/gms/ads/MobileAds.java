// Stand-in for com.google.android.gms.ads.MobileAds of Google Mobile Ads (play-services-ads, legacy API),
// which no registry here serves. There is no ad service: initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
