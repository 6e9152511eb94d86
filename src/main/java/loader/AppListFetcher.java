/*
 * Downloads a JSON list from the promo server on a new thread, parses it into AppInfo items and
 * posts the result to the main looper. request builds the address from R.string.promo_server, a
 * path and query parameters, and returns the body or null. readAppList stores any parseable body
 * in prefs, copies non-empty links into AppConfig's static fields and parses the "data" array.
 * AppListLoader and FetchAdsTask reuse request, readAppList and MAIN, so edits here change their
 * behaviour too.
 */
package loader;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import connect.app.candyselfiecamera.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import model.AppInfo;
import utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the splash list of promoted apps from the promo server (R.string.promo_server), keeps
 * the raw answer in prefs as "splash_json" for the offline branches, takes "ac_link" and
 * "privacy_link" into AppConfig and answers on the main thread: the parsed "data", or null when
 * the fetch fails.
 */
public class AppListFetcher {

    /**
     * Called on the main thread with the parsed list. The list is empty when "data" is absent, and
     * null when the network request or the JSON parse fails.
     */
    public interface AppListCallback {
        void onAppListReceived(ArrayList<AppInfo> appList);
    }

    /**
     * Shared with AppListLoader, so both deliver results on the main thread.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The callback is the asking screen, whose context reads the server setting and prefs. */
    public void fetchAppList(final AppListCallback callback) {
        // The cast throws ClassCastException unless the callback is itself a Context, such as an
        // Activity.
        final Context context = ((Context) callback).getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network, prefs write and parsing all run on this background thread; only the
                // callback runs on the main thread.
                final ArrayList<AppInfo> list = readAppList(context, request(context, "splash_list.json", null), "splash_json");
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs even if the asking screen has finished in the meantime.
                        callback.onAppListReceived(list);
                    }
                });
            }
        }).start();
    }

    public ArrayList<AppInfo> parseAppList(Context context, JSONArray jsonArray) {
        ArrayList<AppInfo> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Entries that aren't objects give null and are skipped, and missing fields become
            // empty strings. For example, [{"app_name":"A"}, 5] gives one AppInfo named A, with an
            // empty link, icon and description.
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null) {
                list.add(new AppInfo(item.optString("app_name"), item.optString("app_link"),
                        item.optString("app_icon"), item.optString("app_description")));
            }
        }
        return list;
    }

    /** Keeps a well-formed answer under prefKey and parses it as the offline branches do; null if there is none. */
    static ArrayList<AppInfo> readAppList(Context context, String json, String prefKey) {
        // A failed request arrives as null and is neither stored nor parsed.
        if (json == null) {
            return null;
        }
        try {
            // Parsing comes before the prefs write, so a body that isn't a JSON object never
            // replaces the stored copy.
            JSONObject jsonObject = new JSONObject(json);
            AppConfig.setPrefString(context, prefKey, json);
            // An empty or missing link leaves the previous AppConfig value in place.
            if (!TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                AppConfig.acLink = jsonObject.optString("ac_link");
            }
            if (!TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                AppConfig.privacyLink = jsonObject.optString("privacy_link");
            }
            JSONArray data = jsonObject.optJSONArray("data");
            // A body without "data" still stores its links, but yields an empty list rather than
            // null.
            return data == null ? new ArrayList<AppInfo>() : new AppListFetcher().parseAppList(context, data);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * GETs a file of the promo server for this app (its package, and the app name when given);
     * the body, or null on any failure. Runs off the main thread.
     */
    public static String request(Context context, String path, String appName) {
        // The path is appended to the server string as it is, with no separator added, and the
        // package name always goes in as a query parameter.
        Uri.Builder uri = Uri.parse(context.getString(R.string.promo_server) + path).buildUpon()
                .appendQueryParameter("package", context.getPackageName());
        if (appName != null) {
            uri.appendQueryParameter("app", appName);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            // Ten-second limits on connecting and on each read, so a dead server ends in null
            // instead of a hung thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Any final status other than 200 gives null.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                // Decoded as UTF-8 whatever charset the server names.
                return out.toString("UTF-8");
            } finally {
                // Runs both on the early null return and on success.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
