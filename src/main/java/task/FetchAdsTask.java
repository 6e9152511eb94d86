/*
 * Requests ad_settings.json, with the app name as a query parameter, on AsyncTask's background
 * thread, then stores the body on the main thread.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;

import loader.AppListFetcher;
import utils.AppConfig;

/**
 * Asks the promo server for this app's ad settings (execute(appName)) and keeps the answer in
 * prefs as "ad_settings".
 */
public class FetchAdsTask extends AsyncTask<String, Void, String> {

    private final Context context;

    public FetchAdsTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... appName) {
        // execute needs at least one argument; only the first is read.
        return AppListFetcher.request(context, "ad_settings.json", appName[0]);
    }

    @Override
    protected void onPostExecute(String settings) {
        // A failed request leaves the stored settings as they were.
        if (settings != null) {
            AppConfig.setPrefString(context, "ad_settings", settings);
        }
    }
}
