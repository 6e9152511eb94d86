// Stand-in for the ad-consent helper (not served): there are no real ads here, so nothing is asked.
package ads;

import android.app.Activity;

public class AdsConsent {

    /** Would ask the user for ad consent; the ad stand-ins serve nothing, so there is nothing to ask. */
    public static void init(Activity activity) {
    }
}
