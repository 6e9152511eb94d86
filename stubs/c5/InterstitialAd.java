// Stand-in for the Google Mobile Ads interstitial API (not served), under the names the app calls: a load answers "no fill" through the listener; nothing is shown.
package c5;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * f(adUnitId) sets the ad unit, c(request) loads, d(listener) sets the listener, b() tells whether
 * an ad is loaded, i() shows it. The load answers onAdFailedToLoad(NO_FILL) on the main thread,
 * to the listener set by then (callers set it after c()).
 */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void f(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void c(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void d(AdListener listener) {
        this.listener = listener;
    }

    public boolean b() {
        return false;
    }

    public void i() {
    }
}
