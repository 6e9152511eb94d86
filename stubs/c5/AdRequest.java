// Stand-in for the Google Mobile Ads interstitial API (not served), under the names the app calls: a load answers "no fill" through the listener; nothing is shown.
package c5;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {

        /** Builds the request. */
        public AdRequest d() {
            return new AdRequest();
        }
    }
}
