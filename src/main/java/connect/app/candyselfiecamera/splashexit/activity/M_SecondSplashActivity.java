/*
 * Shows a second splash screen that loads ads, lists promoted apps and offers create, share, rate
 * and more-apps actions. onCreate schedules a delayed Facebook full-screen ad through handler and
 * fullAdRunnable, loads a native banner, asks for storage and camera permissions (consent setup
 * starts only once all three are held), builds the views and starts the entry animations. Each
 * onResume loads an AdMob interstitial, registers a connectivity receiver that onPause
 * unregisters, reads the installed version name and starts VersionCheckTask, whose result is
 * compared with that name. App lists arrive through the AppListLoader and AppListFetcher callbacks
 * or from saved JSON, are stored in AppConfig.appList and shown through setAppList in a
 * three-column grid.
 */
package connect.app.candyselfiecamera.splashexit.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardData;

import connect.app.candyselfiecamera.R;
import connect.app.candyselfiecamera.beautyeditor.M_StartActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import adapter.AppListAdapter;
import utils.AppConfig;
import model.AppInfo;
import loader.AppListFetcher;
import loader.AppListLoader;
import receiver.ConnectivityReceiver;
import ads.AdsConsent;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both list callbacks and the click listener for the four action buttons; the public
 * fields are shared between lifecycle methods, ad callbacks and the inner version task.
 */
public class M_SecondSplashActivity extends AppCompatActivity implements AppListLoader.AppListListener, AppListFetcher.AppListCallback, View.OnClickListener {


    /**
     * Static, so shared by every instance; VersionCheckTask shows its update dialog only while
     * this equals "0".
     */
    public static String updateFlag = "0";
    public TextView updateButton;
    /**
     * Static; share() overwrites it with the URI of the image it last wrote, a content URI on API
     * 23 and up or a file URI below.
     */
    public static Uri sharedImageUri;

    /**
     * Stays null until the first setAppList call creates it; later calls only pass the new list to
     * it.
     */
    public AppListAdapter appListAdapter;
    public AppListFetcher appListFetcher;
    public AppListLoader appListLoader;
    public RecyclerView appRecyclerView;

    /**
     * Built in onCreate with three columns; setAppList attaches it to the RecyclerView only when
     * it creates the adapter.
     */
    public GridLayoutManager layoutManager;

    /**
     * Replaced by a new receiver on each onResume and unregistered in onPause, so each visible
     * period registers and unregisters exactly one receiver.
     */
    public ConnectivityReceiver networkReceiver;
    public ImageView createButton, shareButton, rateButton, moreButton;
    public LinearLayout appLayout;
    public FrameLayout bottomView;
    public ImageView noDataImage;
    public TextView countTextView;
    /**
     * Both are created in showFbFullAd during onCreate; onBackPressed and onDestroy remove the
     * pending runnable so the loading dialog and ad do not start after either.
     */
    public Handler handler;
    public Runnable fullAdRunnable;
    public ProgressDialog loadingDialog;
    /**
     * Assigned when the delayed runnable starts a load, and set back to null on the 5 s timeout, a
     * load error, dismissal or onDestroy.
     */
    public InterstitialAd fbInterstitialAd;
    /**
     * Filled in onResume before VersionCheckTask starts; onPostExecute compares the fetched text
     * with it.
     */
    public String versionName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; requesting it afterwards
        // makes the framework throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.m_ad_activity_second_splash);

        // Only schedules the ad one second ahead; the dialog and the load happen later in
        // fullAdRunnable.
        showFbFullAd(M_SecondSplashActivity.this);




        CardView cv_native_ad = findViewById(R.id.cv_native_ad);
        NativeAdLayout native_banner_ad_container = findViewById(R.id.native_banner_ad_container);


        NativeBannerAds(M_SecondSplashActivity.this, cv_native_ad, native_banner_ad_container);


        // Consent setup waits for all three permissions; when any is missing,
        // onRequestPermissionsResult calls initConsent after a full grant.
        if (!hasAllPermissions()) {
            requestPermissions();
        } else {
            initConsent();
        }


        // Installs a VM policy built with no detections, replacing whatever VM policy the process
        // had, so no VM-level checks fire from here on.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        // Both must exist before requestAppList or loadAppListFromCache uses them.
        appListFetcher = new AppListFetcher();
        appListLoader = new AppListLoader();

        // Must run before startAnimations, whose delayed runnable makes appLayout visible.
        initViews();

        layoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);


        startAnimations();


    }

    /**
     * Loads a native banner ad and, on success, inflates the banner layout into the container and
     * binds advertiser name, social context, sponsored label, icon and call to action. The card is
     * hidden on error and made visible on load. adView is a one-element array so the anonymous
     * listener can store the inflated view.
     */
    public final void NativeBannerAds(Context context, CardView form_native_ad, NativeAdLayout native_banner_ad_container) {
        LinearLayout[] adView = new LinearLayout[1];
        NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .withAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {

                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Log.e("diversity", "onError: " + adError.getErrorMessage());
                                form_native_ad.setVisibility(View.GONE);
                                // Native ad failed to load
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.e("divrsity", "onAdLoaded: " + ad);
                                form_native_ad.setVisibility(View.VISIBLE);
                                // Native ad is loaded and ready to be displayed
                                if (nativeBannerAd == null || nativeBannerAd != ad) {
                                    return;
                                }

                                // Inflate Native Banner Ad into Container
                                nativeBannerAd.unregisterView();
                                LayoutInflater inflater = LayoutInflater.from(context);

                                // Add the Ad view into the ad container.

                                adView[0] = (LinearLayout) inflater.inflate(
                                        R.layout.s_ad_unit_fb_banner_native, native_banner_ad_container, false);
                                // Clearing first means a repeated load leaves a single banner in
                                // the container rather than stacking views.
                                native_banner_ad_container.removeAllViews();
                                native_banner_ad_container.addView(adView[0]);



                                // Create native UI using the ad metadata.
                                RelativeLayout adChoicesContainer = adView[0].findViewById(R.id.ad_choices_container);
                                // The ad-choices view is built for this ad and placed at index 0
                                // of its container after the container is cleared.
                                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, native_banner_ad_container, AdOptionsView.Orientation.HORIZONTAL, 20);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);


                                // Set the Text.
                                TextView nativeAdTitle = adView[0].findViewById(R.id.native_ad_title);
                                TextView nativeAdSocialContext = adView[0].findViewById(R.id.native_ad_social_context);
                                TextView sponsoredLabel = adView[0].findViewById(R.id.native_ad_sponsored_label);
                                MediaView nativeAdIconView = adView[0].findViewById(R.id.native_icon_view);
                                Button nativeAdCallToAction = adView[0].findViewById(R.id.native_ad_call_to_action);
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                                // INVISIBLE rather than GONE keeps the button's space in the
                                // layout when the ad has no call to action.
                                nativeAdCallToAction.setVisibility(
                                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                                sponsoredLabel.setText("Sponsored");

                                // Register the CTA button to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                // Only the call-to-action button is registered as clickable; the
                                // icon view is passed separately to registerViewForInteraction.
                                clickableViews.add(nativeAdCallToAction);
                                nativeBannerAd.registerViewForInteraction(
                                        adView[0], nativeAdIconView, clickableViews);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Native ad clicked

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Native ad impression
                            }
                        })
                        .build());
    }

    /**
     * Records Rate_Dialog as true before trying the store, so the flag is set even when no
     * activity handles the market URI and only the toast appears.
     */
    public void gotoStore() {
        AppConfig.setPrefBoolean(this, "Rate_Dialog", true);
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.getApplicationContext(),
                    "You don't have Google Play installed",
                    Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Looks up the views and routes the four action buttons to this activity's onClick; appLayout
     * starts GONE and is made visible by startAnimations.
     */
    public final void initViews() {
        countTextView = findViewById(R.id.tv_counttop);
        shareButton = findViewById(R.id.iv_share);
        rateButton = findViewById(R.id.iv_rate);
        moreButton = findViewById(R.id.iv_more);
        appLayout = findViewById(R.id.fl_app);
        appLayout.setVisibility(View.GONE);
        bottomView = findViewById(R.id.fl_bottomview);
        noDataImage = findViewById(R.id.iv_nodata);
        createButton = findViewById(R.id.iv_create);
        createButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        appRecyclerView = findViewById(R.id.rvApplist);
        // Lets RecyclerView skip re-measuring itself when adapter contents change.
        appRecyclerView.setHasFixedSize(true);
    }

    /**
     * True only when write storage, read storage and camera are all granted; a single missing one
     * makes onCreate request all three.
     */
    public boolean hasAllPermissions() {
        return ((ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED));

    }

    //animating views
    public final void startAnimations() {
        // After 100 ms the app panel becomes visible and slides in from the right over 2000 ms
        // while the more button zooms in over 1200 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInRight)
                        .duration(2000)
                        .repeat(0)
                        .playOn(findViewById(R.id.fl_app));
                YoYo.with(Techniques.ZoomIn)
                        .duration(1200)
                        .repeat(0)
                        .playOn(findViewById(R.id.fl_more));

            }
        }, 100);

        // At 1250 ms, just after the 1200 ms zoom that started at 100 ms has ended, the more
        // button starts an 1800 ms flash with a repeat count of 100.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.Flash)
                        .duration(1800)
                        .repeat(100)
                        .playOn(findViewById(R.id.fl_more));

            }
        }, 1250);

    }

    /**
     * Null when no AdMob interstitial is pending; replaced on each onResume and cleared when an ad
     * closes or fails to load.
     */
    public com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Builds and loads a fresh interstitial each call, discarding any earlier one held in the
     * field.
     */
    public final void loadInterstitialAd(Context context) {
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Nulling the field in onAdClosed and onAdFailedToLoad is what stops showInterstitialAd
        // from touching a spent or failed ad.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                interstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }


    public void initConsent() {
        AdsConsent.init(this);
    }

    /**
     * Request code 121 routes the answer to the matching branch of onRequestPermissionsResult;
     * other codes go to super.
     */
    public final void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 121);
    }

    /**
     * A RESULT_OK for request 1001 is passed back to the caller of this activity, which then
     * closes; any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == android.app.Activity.RESULT_OK) {
            setResult(android.app.Activity.RESULT_OK);
            finish();
        }

    }

    /**
     * handler is always assigned in onCreate through showFbFullAd, so the removal below has a
     * handler to act on.
     */
    @Override
    public void onBackPressed() {


        // Back cancels a pending full-screen ad and opens the exit screen. super is not called, so
        // the activity stays open.
        handler.removeCallbacks(fullAdRunnable);
        startActivity(new Intent(this, M_ExitActivity.class));

    }

    /**
     * Removing fullAdRunnable keeps a not-yet-run loading dialog from opening on a destroyed
     * activity; the ad reference is then dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(fullAdRunnable);

        if (fbInterstitialAd != null) {
            fbInterstitialAd = null;
        }

    }

    /**
     * Pairs with the registerReceiver call in onResume, which creates a new receiver each time.
     */
    @Override
    public void onPause() {
        super.onPause();
        //unregister receiver
        unregisterReceiver(networkReceiver);
    }

    /**
     * Starts with all three permissions assumed granted and overwrites them with the reported
     * results, so a permission missing from the result arrays counts as granted. Any reported
     * denial shows a toast and, on API 23 and up, finishes the activity; below API 23 a denial
     * does nothing.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 121) {
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            // For example, results GRANTED, GRANTED, DENIED for write, read and camera leave the
            // camera entry DENIED, so the check below fails and the activity finishes.
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);
            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || perms.get(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || perms.get(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(
                            this.getApplicationContext(),
                            "My App cannot run without Storage Permissions.\n"
                                    + "Relaunch My App or allow permissions in Applications Settings",
                            Toast.LENGTH_LONG).show();

                    finish();
                }

            } else {
                // All three granted: consent starts now, as it does in onCreate when they are held.
                initConsent();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs on every return to the foreground, so the interstitial load, receiver registration and
     * version check repeat each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadInterstitialAd(this);

        networkReceiver = new ConnectivityReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // If the lookup fails, versionName keeps its previous value, which is null on the first
        // resume.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The task fetches in the background and reports on the main thread, where its text is
        // compared with versionName.
        new VersionCheckTask().execute();

    }

    //showing adapter added in recyclerview

    public final void setAppList(ArrayList<AppInfo> appList) {
        // The first call builds the adapter and attaches the grid layout and adapter; later calls
        // reuse the existing adapter.
        if (appListAdapter == null) {
            // Only the first list is shuffled. shuffle reorders the passed list itself, and
            // callers pass AppConfig.appList, so that list's order changes too.
            Collections.shuffle(appList);
            appListAdapter = new AppListAdapter(this, appList);


            appRecyclerView.setLayoutManager(layoutManager);
            appRecyclerView.setAdapter(appListAdapter);
        } else {
            appListAdapter.updateList(appList);
        }
    }

    /**
     * Ignores the passed list and shows AppListLoader.loadedCount as the counter text.
     */
    @Override
    public void OnAppListReceivedExit(ArrayList<AppInfo> result) {

        countTextView.setText(String.valueOf(AppListLoader.loadedCount));
    }

    @Override
    public void onAppListReceived(ArrayList<AppInfo> appList) {
        // A null result becomes an empty list, so AppConfig.appList holds a list for the size
        // check below.
        AppConfig.appList = (appList == null) ? new ArrayList<AppInfo>() : appList;
        setAppList(AppConfig.appList);

        // A non-empty list uses the ad background and shows the grid; an empty one switches to
        // white with the no-data image.
        if (AppConfig.appList.size() > 0) {
            findViewById(R.id.mainbg).setBackgroundColor(getResources().getColor(R.color.ad_bgcolor));
            noDataImage.setVisibility(View.GONE);
            appRecyclerView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mainbg).setBackgroundColor(getResources().getColor(R.color.white));
            noDataImage.setImageResource(R.drawable.m_ad_nodata);
            noDataImage.setVisibility(View.VISIBLE);
            appRecyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {

        // Dispatches on view ID; only the create button also tries the AdMob interstitial, right
        // after starting M_StartActivity.
        switch (view.getId()) {
            case R.id.iv_create:
                Intent startIntent = new Intent(this, M_StartActivity.class);
                startActivity(startIntent);
                showInterstitialAd();
                break;
            case R.id.iv_share:
                share();
                break;
            case R.id.iv_more:
                Intent moreAppsIntent = new Intent(this, M_MoreAppsActivity.class);
                startActivity(moreAppsIntent);
                break;
            case R.id.iv_rate:
                gotoStore();
                break;


        }
    }

    /**
     * Does nothing when no ad is pending or it has not finished loading.
     */
    public final void showInterstitialAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }


    // Reads the version shown on the Play Store page and offers an update when it differs.
    public class VersionCheckTask extends AsyncTask<Void, String, String> {


        /**
         * Fetches the store page with a 30 s timeout, a desktop browser user agent and a referrer,
         * then returns the element's own text, without its children's text, at index 7 of the
         * selector's matches. Any exception, such as no network or fewer than eight matches,
         * yields null.
         */
        @Override
        public String doInBackground(Void... voids) {
            try {
                Connection connection = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it");
                connection.timeout(30000);
                connection.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
                connection.referrer("http://www.google.com");
                return connection.get().select(".hAyfc .htlgb").get(7).ownText();
            } catch (Exception e) {
                return null;
            }
        }


        /**
         * Shows the update dialog only when the fetched text is non-empty, differs from
         * versionName and updateFlag is "0". For example, "1.2" fetched against an installed "1.1"
         * shows it, while equal text or null shows nothing.
         */
        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null && !s.isEmpty() && !M_SecondSplashActivity.this.versionName.equals(s)) {
                // The translucent theme plus a transparent window background leave only the dialog
                // layout visible.
                final Dialog dialog = new Dialog(M_SecondSplashActivity.this, android.R.style.Theme_Translucent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.m_ad_update_dailog);
                // Back cannot close it; the update button's handler dismisses it after opening the
                // store.
                dialog.setCancelable(false);

                M_SecondSplashActivity.this.updateButton = dialog.findViewById(R.id.updateBtn);

                M_SecondSplashActivity.this.updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String appPackageName = getPackageName();

                        // Tries the store app first and falls back to the store web page when no
                        // activity handles the market URI.
                        try {
                            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                        dialog.dismiss();
                    }
                });
                if (M_SecondSplashActivity.updateFlag.equals("0")) {
                    dialog.show();
                }
            }

        }
    }

    /**
     * Rebuilds the list from the JSON saved under "splash_json": non-empty ac_link and
     * privacy_link values replace the AppConfig ones, and the data array is parsed by
     * appListFetcher. An empty cache or malformed JSON shows the no-data state, while an empty
     * data array passes an empty list to setAppList and leaves the current views as they are.
     */
    public final void loadAppListFromCache() {
        String cachedAppListResponse = AppConfig.getPrefString(M_SecondSplashActivity.this, "splash_json");
        if (!TextUtils.isEmpty(cachedAppListResponse)) {
            try {
                JSONObject jSONObject = new JSONObject(cachedAppListResponse);
                // optString gives an empty string for a missing key, so an absent link leaves the
                // current AppConfig value in place.
                if (!(jSONObject.optString("ac_link") == null || TextUtils.isEmpty(jSONObject.optString("ac_link")))) {
                    AppConfig.acLink = jSONObject.optString("ac_link");
                }
                if (!(jSONObject.optString("privacy_link") == null || TextUtils.isEmpty(jSONObject.optString("privacy_link")))) {
                    AppConfig.privacyLink = jSONObject.optString("privacy_link");
                }

                // A missing "data" array throws JSONException, and the catch shows the no-data
                // image with no list set.
                JSONArray cachedJson = jSONObject.getJSONArray("data");
                if (cachedJson.length() != 0) {
                    AppConfig.appList = appListFetcher.parseAppList(getApplicationContext(), cachedJson);
                } else {
                    AppConfig.appList = new ArrayList<>();
                }
                setAppList(AppConfig.appList);
            } catch (JSONException e) {
                e.printStackTrace();
                findViewById(R.id.mainbg).setBackgroundColor(getResources().getColor(R.color.white));
                noDataImage.setImageResource(R.drawable.m_ad_nodata);
                noDataImage.setVisibility(View.VISIBLE);
                appRecyclerView.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.mainbg).setBackgroundColor(getResources().getColor(R.color.white));
            noDataImage.setImageResource(R.drawable.m_ad_nodata);
            noDataImage.setVisibility(View.VISIBLE);
            appRecyclerView.setVisibility(View.GONE);
        }
    }
    /**
     * Starts both fetches with this activity as listener; results come back through this
     * activity's callback methods.
     */
    public final void requestAppList() {
        appListFetcher.fetchAppList(this);
        appListLoader.fetchAppList(this);
    }

    /**
     * When AppConfig.isNetworkAvailable(this) is false, only the cached response is used.
     */
    public void setNetworkdetail() {
        // With a network, a request always starts; a list already in AppConfig.appList is shown at
        // once, otherwise requestAppList runs again.
        if (AppConfig.isNetworkAvailable(this)) {
            requestAppList();
            if (AppConfig.appList.size() > 0) {
                setAppList(AppConfig.appList);
            } else {
                requestAppList();
            }
        } else {
            loadAppListFromCache();
        }
    }
/**
 * Writes the banner resource as a PNG to image.png in the external cache, overwriting it on each
 * share, then sends it with the store link text through a chooser. API 23 and up uses a
 * FileProvider URI under the package name plus ".provider"; older versions use a plain file URI.
 */
public final void share() {
        Bitmap image;

        image = BitmapFactory.decodeResource(this.getResources(), R.mipmap.m_ad_banner);

        File imagePath = new File(getExternalCacheDir() + "/image.png");
        try (FileOutputStream fos = new FileOutputStream(imagePath)) {
            // The quality value of 100 is ignored for PNG, which is lossless.
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            // A write failure closes the file, says so, and sends no share intent.
            e.printStackTrace();
            Toast.makeText(this, "Could not share the image", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String message = "https://play.google.com/store/apps/details?id=" + getPackageName();
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (Build.VERSION.SDK_INT >= 23) {
            sharedImageUri = FileProvider.getUriForFile(
                    this,
                    this.getPackageName() + ".provider",
                    imagePath
            );
        } else {
            sharedImageUri = Uri.fromFile(imagePath);
        }
        intent.putExtra(Intent.EXTRA_STREAM, sharedImageUri);
        // The chooser lets the user pick the target each time instead of reusing a default app.
        startActivity(Intent.createChooser(intent, "Share Image using"));

    }

    /**
     * Schedules, one second after the call, a non-cancelable loading dialog and a Facebook
     * interstitial load. The dialog closes after 5 s, on a load error, or on load just before the
     * ad is shown. If the dialog is still open at 5 s the field is also cleared, so a load
     * finishing at 4 s is shown while one finishing at 6 s is dropped.
     */
    public final void showFbFullAd(Context context) {
        handler = new Handler();
        fullAdRunnable = new Runnable() {
            @Override
            public void run() {
                loadingDialog = new ProgressDialog(context, R.style.FbAdDialogStyle);
                loadingDialog.setMessage("Please wait ad is loading..");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // The 5 s timeout clears the field only while the dialog is still showing, so an
                // ad that loaded earlier and dismissed the dialog keeps its reference.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (loadingDialog.isShowing() && loadingDialog != null) {
                                loadingDialog.dismiss();
                                fbInterstitialAd = null;


                            }
                        } catch (Exception e) {
                        }
                    }
                }, 5_000);

                loadingDialog.setCancelable(false);
                // A new ad object per run; the listener reads this field, not a local, to decide
                // whether to show.
                fbInterstitialAd = new InterstitialAd(context, getString(R.string.fb_inter));

                // Video is cached along with the ad, and reward data is attached to the load
                // config.
                InterstitialAd.InterstitialLoadAdConfig fbAdConfig = fbInterstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdExtendedListener() {
                    @Override
                    public void onInterstitialActivityDestroyed() {
                        // Interstitial activity has been destroyed.
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        fbInterstitialAd = null;

                    }

                    // Clearing the field and closing the dialog here leaves nothing for the 5 s
                    // timeout to do.
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                        // Ad error callback
                        fbInterstitialAd = null;
                        try {
                            if (loadingDialog.isShowing() && loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Returns without showing when the timeout has already cleared the field or
                    // the ad reports not loaded.
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                            try {
                                if (loadingDialog.isShowing() && loadingDialog != null) {
                                    loadingDialog.dismiss();

                                }
                            } catch (Exception e) {
                            }
                        } else {
                            return;
                        }
                        // Reached only when the field is non-null and the ad is loaded.
                        fbInterstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onRewardedAdCompleted() {
                        // Rewarded Ad view complete
                    }

                    @Override
                    public void onRewardedAdServerSucceeded() {
                        // Rewarded Ad server succeeded
                    }

                    @Override
                    public void onRewardedAdServerFailed() {
                        // Rewarded Ad server failed
                    }
                }).withCacheFlags(EnumSet.of(CacheFlag.VIDEO)).withRewardData(new RewardData("YOUR_USER_ID", "YOUR_REWARD", 10)).build();
                fbInterstitialAd.loadAd(fbAdConfig);
            }
        };
        // During this 1 s delay onBackPressed and onDestroy can still cancel the ad; once the
        // runnable starts, the dialog and load go ahead.
        handler.postDelayed(fullAdRunnable, 1_000);

    }

}
