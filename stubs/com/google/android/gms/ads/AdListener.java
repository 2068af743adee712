// Stand-in for Google Mobile Ads' AdListener: an ad service that no registry here serves.
// The stand-in InterstitialAd never loads an ad, so none of these is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
