// Stand-in for Google Mobile Ads' InterstitialAd: an ad service that no registry here serves.
// It never has an ad loaded, so isLoaded() is false, nothing is shown and the screens go on.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** No ad server is reached: the request ends with no ad. */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
