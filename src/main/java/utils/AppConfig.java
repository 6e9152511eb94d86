/*
 * Static state shared by every screen: the promo links and app list, a connectivity check, and
 * string and boolean helpers for one private preferences file named after the package.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import model.AppInfo;

/**
 * App-wide promo state: the links and app list last received from the promo server, the network
 * check, and the app's preferences.
 */
public class AppConfig {

    /**
     * readAppList overwrites these with the non-empty links of each answer it parses.
     */
    public static String acLink, privacyLink;
    public static ArrayList<AppInfo> appList = new ArrayList<>();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The answer is false when the service or an active network is missing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // The same preferences file that the first splash keeps "gm" in.
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key) {
        // A missing key reads as an empty string, so callers can't tell absent from stored-empty.
        return prefs(context).getString(key, "");
    }

    public static void setPrefString(Context context, String key, String value) {
        // commit writes synchronously and blocks the calling thread; readAppList calls this from a
        // background thread.
        prefs(context).edit().putString(key, value).commit();
    }

    public static boolean getPrefBoolean(Context context, String key) {
        // A missing key reads as false.
        return prefs(context).getBoolean(key, false);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
