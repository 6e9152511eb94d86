/*
 * Runs the exit-list request through AppListFetcher's request and readAppList on a new thread and
 * posts the result to the main looper. There loadedCount is updated before the listener hears of
 * it. The listener must be a Context, or the cast throws.
 */
package loader;

import android.content.Context;

import java.util.ArrayList;

import model.AppInfo;

import org.json.JSONArray;

/**
 * Fetches the exit list of promoted apps from the promo server, kept in prefs as "exit_json", and
 * answers on the main thread (null when the fetch fails). loadedCount holds the size of the last
 * list received, which the home and start screens show.
 */
public class AppListLoader {

    public interface AppListListener {
        void OnAppListReceivedExit(ArrayList<AppInfo> appList);
    }

    /**
     * Starts at 0 and keeps the size from the last successful fetch; a failed fetch, which gives
     * null, leaves it unchanged.
     */
    public static int loadedCount;

    /** The listener is the asking screen, whose context reads the server setting and prefs. */
    public void fetchAppList(final AppListListener listener) {
        final Context context = ((Context) listener).getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppInfo> list = AppListFetcher.readAppList(context,
                        AppListFetcher.request(context, "exit_list.json", null), "exit_json");
                AppListFetcher.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the main thread before the callback, so the listener already sees
                        // the new count.
                        if (list != null) {
                            loadedCount = list.size();
                        }
                        listener.OnAppListReceivedExit(list);
                    }
                });
            }
        }).start();
    }

    public ArrayList<AppInfo> parseAppList(Context context, JSONArray jsonArray) {
        // Parses exactly as the splash list does.
        return new AppListFetcher().parseAppList(context, jsonArray);
    }
}
