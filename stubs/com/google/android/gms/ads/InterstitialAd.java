// Stand-in for the Google Mobile Ads interstitial API (not served): a load answers "no fill" through the listener; nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The load answers onAdFailedToLoad(NO_FILL) on the main thread, to the listener set by then
 * (callers set it after loadAd()).
 */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always false, and show() does nothing, where the SDK displays a loaded ad.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
