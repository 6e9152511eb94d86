// Stand-in for the Google Mobile Ads interstitial API (not served), under the names the app calls: a load answers "no fill" through the listener; nothing is shown.
package c5;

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
