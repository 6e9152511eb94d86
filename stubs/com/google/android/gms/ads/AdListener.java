// Stand-in for the Google Mobile Ads interstitial API (not served): a load answers "no fill" through the listener; nothing is shown.
package com.google.android.gms.ads;

/** Callbacks of an InterstitialAd; each does nothing unless overridden. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
