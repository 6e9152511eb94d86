/*
 * Shows an exit screen with a grid of promoted apps and, one second after creation, a dialog that
 * asks the user to rate this app and may also promote one listed app. The grid's list comes from
 * two places: the loader delivers it through OnAppListReceivedExit, and JSON cached in preferences
 * under "exit_json" is used offline; setNetworkdetail picks between them. Every button in the
 * dialog sets showThankYou, and only after that does onBackPressed start M_ThankYouActivity. The
 * exit button also calls onBackPressed. A connectivity receiver is registered in onResume and
 * released in onPause.
 */
package connect.app.candyselfiecamera.splashexit.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import loader.ImageLoader;
import options.ImageOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the loader's listener, so fetchAppList(this) hands its result back to
 * OnAppListReceivedExit.
 */
public class M_ExitActivity extends AppCompatActivity implements AppListLoader.AppListListener {

    public ImageView exitButton;
    public ConnectivityReceiver networkReceiver;
    public AppListAdapter appAdapter;
    public RecyclerView appListView;
    public AppListLoader appListLoader;
    public GridLayoutManager gridLayoutManager;
    /**
     * Receives the stored "Rate_Dialog" preference when the dialog's close button is tapped, just
     * before that preference is flipped.
     */
    public boolean rateDialogShown = false;
    /**
     * Only OnAppListReceivedExit replaces this list. loadCachedAppList fills AppConfig.appList and
     * the grid but leaves this field as it was, and this field is what the rate dialog reads.
     */
    public ArrayList<AppInfo> appList = new ArrayList<>();
    public ImageView noDataImage;

    /**
     * Set to true by the download, close and rate buttons of the dialog. onBackPressed reads it
     * and sets it back to false.
     */
    public boolean showThankYou = false;
    // The app the rate dialog shows, which its download button opens.
    public int shownApp = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.m_ad_activity_exit);

        appListLoader = new AppListLoader();

        bindViews();
        setupExtras();

        // Three columns, scrolling vertically. It is attached to the RecyclerView only when
        // showAppList first builds the adapter.
        gridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        // The Handler is bound to the main thread's looper because onCreate runs there. The dialog
        // is built 1000 ms later from whatever appList holds at that moment.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRateDialog();
            }
        }, 1000);

    }

    public final void bindViews() {
        exitButton = findViewById(R.id.exitBtn);
        exitButton.setOnClickListener(view -> {
            onBackPressed();
        });
        noDataImage = findViewById(R.id.iv_nodata);
        appListView = findViewById(R.id.rvAppList);
    }

    public final void setupExtras() {

    }

    public final void showRateDialog() {
        // The translucent theme lets the dialog cover the whole window while the exit screen stays
        // visible behind it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.m_ad_dialog_rate);
        // Back presses and outside touches do not close the dialog, so one of its buttons is the
        // only way out, and each of them sets showThankYou.
        dialog.setCancelable(false);

        View divider = dialog.findViewById(R.id.v_divider);
        LinearLayout adlinearLayout = dialog.findViewById(R.id.rl_ad);
        ImageView closeImage = dialog.findViewById(R.id.dialog_dismiss);
        TextView appNameText = dialog.findViewById(R.id.dialog_ad_title);
        TextView downloadText = dialog.findViewById(R.id.download);
        ImageView appIcon = dialog.findViewById(R.id.dialog_ad_icon);
        ImageView rateImage = dialog.findViewById(R.id.dialog_download);


        // With an empty list, the promoted-app row and its divider are hidden and the download
        // text gets no click listener.
        if (appList.size() < 1) {
            adlinearLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            adlinearLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            // Show the first listed app that is not installed yet
            if (!isPackageInstalled(this, appList.get(0).getAppLink().split("id=")[1])) {
                appNameText.setText(appList.get(0).getAppName());
                ImageLoader.with(this).load(appList.get(0).getIconUrl()).apply(ImageOptions.placeholderOf(R.mipmap.m_ad_ic_launcher)).into(appIcon);
            } else {
                // Reached only when the app at index 0 is installed, so the scan starts at 1. For
                // example, if A and B are installed and C is not, shownApp becomes 2. If every app
                // is installed, no name or icon is set and shownApp keeps its value. The package
                // name is the text after the first "id=" in the link. A link with no "id=" splits
                // into one piece, so index 1 throws.
                for (int i = 1; i < appList.size(); i++) {
                    if (!isPackageInstalled(this, appList.get(i).getAppLink().split("id=")[1])) {
                        appNameText.setText(appList.get(i).getAppName());
                        shownApp = i;
                        ImageLoader.with(this).load(appList.get(i).getIconUrl()).apply(ImageOptions.placeholderOf(R.mipmap.m_ad_ic_launcher)).into(appIcon);
                        break;
                    }
                }
            }
            downloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the link of the app the dialog shows. If no activity can handle
                        // it, a toast appears, and the dialog still closes with showThankYou set.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appList.get(shownApp).getAppLink())));
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(M_ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                    showThankYou = true;
                    dialog.dismiss();
                }
            });
        }


        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the stored flag on each close: false (or unset) becomes true, and true
                // becomes false.
                rateDialogShown = AppConfig.getPrefBoolean(M_ExitActivity.this, "Rate_Dialog");
                if (!rateDialogShown) {
                    AppConfig.setPrefBoolean(M_ExitActivity.this, "Rate_Dialog", true);
                } else {
                    AppConfig.setPrefBoolean(M_ExitActivity.this, "Rate_Dialog", false);
                }
                showThankYou = true;
                dialog.dismiss();
            }
        });

        rateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike close, rating always stores true. The market URI names this app's own
                // package.
                AppConfig.setPrefBoolean(M_ExitActivity.this, "Rate_Dialog", true);
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(),
                            "You don't have Google Play installed", Toast.LENGTH_LONG).show();

                }
                showThankYou = true;
                dialog.dismiss();
            }
        });
        // Any exception from show is caught and dropped, in which case no dialog appears and
        // showThankYou stays false.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is only possible once the rate dialog has been answered
        if (showThankYou) {
            showThankYou = false;
            Intent intent = new Intent(this, M_ThankYouActivity.class);
            // The flag is reset before leaving. NEW_TASK with CLEAR_TASK removes every activity
            // from the task, so the thank-you screen is left on its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }


    public final void requestAppList() {
        // Passes this activity as the listener, so the result arrives in OnAppListReceivedExit.
        appListLoader.fetchAppList(this);
    }

    public final void showAppList(ArrayList<AppInfo> appList) {
        // A list replaces the no-data image and white background that an earlier offline start
        // may have shown.
        findViewById(R.id.mainbg).setBackgroundColor(getResources().getColor(R.color.ad_bgcolor));
        noDataImage.setVisibility(View.GONE);
        appListView.setVisibility(View.VISIBLE);
        // The adapter and layout manager are set up once. Later lists go through updateList on the
        // same adapter.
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
        // A missing or empty cache shows the no-data state on a white background.
        if (!TextUtils.isEmpty(json)) {

            try {
                JSONObject jsonObject = new JSONObject(json);
                // optString returns an empty string for a missing key, so the isEmpty test is what
                // keeps the earlier AppConfig link when the key is absent.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppConfig.acLink = jsonObject.optString("ac_link");
                }

                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppConfig.privacyLink = jsonObject.optString("privacy_link");
                }

                // A missing "data" array throws here, and the catch shows the no-data image.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // An empty "data" array still goes through showAppList, which hides the no-data
                // image and shows an empty grid.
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
                // A malformed cache gets the same no-data treatment as an empty one.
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

    /**
     * Returns true when the package manager knows the package, and false when it throws
     * NameNotFoundException.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void OnAppListReceivedExit(ArrayList<AppInfo> applist) {
        // A null result becomes an empty list. The field and AppConfig.appList then refer to the
        // same list object.
        if (applist == null) {
            appList = new ArrayList<>();
        } else {
            appList = applist;
        }
        AppConfig.appList = appList;
        showAppList(appList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver built with this activity is created on every resume.
        networkReceiver = new ConnectivityReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each resume registers a new receiver, so each pause lets it go.
        unregisterReceiver(networkReceiver);
    }

    /**
     * When online, one fetch always starts. If the shared list already has items they are shown at
     * once; if it is empty, a second fetch is started instead. When offline, the cached JSON is
     * used.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A matching result is passed up to the caller, and this screen closes.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
