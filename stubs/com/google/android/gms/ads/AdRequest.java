// Stand-in for the Google Mobile Ads interstitial API (not served): a load answers "no fill" through the listener; nothing is shown.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
