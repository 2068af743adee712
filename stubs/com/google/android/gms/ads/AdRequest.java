// Stand-in for Google Mobile Ads' AdRequest: an ad service that no registry here serves.
// A request carries nothing; it is only handed to InterstitialAd.loadAd.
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
