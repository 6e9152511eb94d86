// Stand-in for an interstitial ad helper (not served): a type only, as the shapes screen only declares it.
package ads;

public class InterstitialAdHelper {
}
