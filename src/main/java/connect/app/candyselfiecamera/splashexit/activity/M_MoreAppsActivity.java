package connect.app.candyselfiecamera.splashexit.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import connect.app.candyselfiecamera.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import adapter.AppListAdapter;
import utils.AppConfig;
import model.AppInfo;
import loader.AppListLoader;
import receiver.ConnectivityReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a "more apps" grid. The list comes from the loader through OnAppListReceivedExit, or from
 * the "exit_json" preference cache when offline; setNetworkdetail chooses between these two
 * sources. The list is stored only in the shared AppConfig.appList. A white background and no-data
 * image replace the grid when no list can be shown. The connectivity receiver follows the onResume
 * and onPause lifecycle, and leaving the screen skips the exit animation.
 */
public class M_MoreAppsActivity extends AppCompatActivity implements AppListLoader.AppListListener {

    public ConnectivityReceiver networkReceiver;
    public AppListAdapter appAdapter;
    public AppListLoader appListLoader;
    public GridLayoutManager gridLayoutManager;
    public ImageView noDataImage;
    public RecyclerView appListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the status bar for this window.
        setContentView(R.layout.m_ad_activity_moreapps);

        appListLoader = new AppListLoader();

        bindViews();
        setupExtras();

        // Three columns, scrolling vertically. It is attached only when the first adapter is
        // created.
        gridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
    }

    public final void bindViews() {

        noDataImage = findViewById(R.id.iv_nodata);

        appListView = findViewById(R.id.rvAppList);
    }

    public final void setupExtras() {

    }

    public final void requestAppList() {
        // This activity is the listener, so the fetched list comes back through
        // OnAppListReceivedExit.
        appListLoader.fetchAppList(this);
    }

    public final void showAppList(ArrayList<AppInfo> appList) {
        // A list replaces the no-data image and white background that an earlier offline start
        // may have shown.
        findViewById(R.id.mainbg).setBackgroundColor(getResources().getColor(R.color.ad_bgcolor));
        noDataImage.setVisibility(View.GONE);
        appListView.setVisibility(View.VISIBLE);
        // Created once and reused through updateList on later calls.
        if (appAdapter == null) {
            appAdapter = new AppListAdapter(this, appList);
            appListView.setLayoutManager(gridLayoutManager);
            appListView.setAdapter(appAdapter);
        } else {
            appAdapter.updateList(appList);
        }
    }

    public final void loadCachedAppList() {
        String json = AppConfig.getPrefString(this, "exit_json");
        // An empty or missing cache shows the no-data state.
        if (!TextUtils.isEmpty(json)) {

            try {
                JSONObject jsonObject = new JSONObject(json);
                // optString returns an empty string for a missing key, so only a non-empty value
                // replaces the shared link.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppConfig.acLink = jsonObject.optString("ac_link");
                }

                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppConfig.privacyLink = jsonObject.optString("privacy_link");
                }

                // A missing "data" array throws here, and the catch shows the no-data image.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // An empty array still gives an empty grid, not the no-data image.
                if (jsonArray.length() != 0) {
                    ArrayList<AppInfo> apps = appListLoader.parseAppList(getApplicationContext(), jsonArray);
                    AppConfig.appList = apps;
                    showAppList(apps);
                } else {
                    ArrayList<AppInfo> apps = new ArrayList<>();
                    AppConfig.appList = apps;
                    showAppList(apps);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed cache falls back to the same no-data state as an empty one.
                findViewById(R.id.mainbg).setBackgroundColor(getResources().getColor(R.color.white));
                noDataImage.setImageResource(R.drawable.m_ad_nodata);
                noDataImage.setVisibility(View.VISIBLE);
                appListView.setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.mainbg).setBackgroundColor(getResources().getColor(R.color.white));
            noDataImage.setImageResource(R.drawable.m_ad_nodata);
            noDataImage.setVisibility(View.VISIBLE);
            appListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnAppListReceivedExit(ArrayList<AppInfo> applist) {
        // A null result is stored as an empty list, so later size checks on the shared list see 0.
        if (applist == null) {
            AppConfig.appList = new ArrayList<>();
        } else {
            AppConfig.appList = applist;
        }
        showAppList(AppConfig.appList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh receiver is made for every resume and released in onPause.
        networkReceiver = new ConnectivityReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the receiver created in the matching onResume.
        unregisterReceiver(networkReceiver);
    }

    /**
     * Online with a non-empty shared list, the list is shown and one fetch starts. Online with an
     * empty list, two fetches start. Offline, the cache is read.
     */
    public void setNetworkdetail() {
        if (AppConfig.isNetworkAvailable(this)) {
            requestAppList();
            if (AppConfig.appList.size() > 0) {
                showAppList(AppConfig.appList);
            } else {
                requestAppList();
            }
        } else {
            loadCachedAppList();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A matching result is passed back to the caller, and this screen closes.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
