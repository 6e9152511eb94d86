/*
 * Shows a "hot apps" grid, with an optional native banner ad above it. The ad loads in onCreate:
 * its card is hidden on error, and on load its views are inflated and registered with the ad. The
 * grid's list comes from the loader through OnAppListReceivedExit, or from the "exit_json" cache
 * when offline; setNetworkdetail chooses between these two sources. Unlike the exit screen, the
 * list lives only in the shared AppConfig.appList. A connectivity receiver is registered in
 * onResume and released in onPause.
 */
package connect.app.candyselfiecamera.splashexit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import connect.app.candyselfiecamera.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import adapter.AppListAdapter;
import utils.AppConfig;
import model.AppInfo;
import loader.AppListLoader;
import receiver.ConnectivityReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_HotAppsActivityExit extends AppCompatActivity implements AppListLoader.AppListListener, View.OnClickListener {

    public ConnectivityReceiver networkReceiver;
    public AppListAdapter appAdapter;

    public AppListLoader appListLoader;
    public GridLayoutManager gridLayoutManager;
    public ImageView noDataImage;
    public RecyclerView appListView;

    public LinearLayout topView;
    public RelativeLayout centerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.m_ad_activity_hotapps);

        // Passes the card that wraps the ad and the NativeAdLayout that receives the inflated ad
        // view.
        NativeBannerAds(M_HotAppsActivityExit.this, findViewById(R.id.cv_native_ad),
                findViewById(R.id.native_banner_ad_container));
        appListLoader = new AppListLoader();

        bindViews();
        setBackClickListener();

        gridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);

    }

    public final void NativeBannerAds(Context context, CardView cardView, NativeAdLayout adContainer) {

        NativeBannerAd nativeBannerAd;
        // A one-element array lets the anonymous listener assign the inflated view, because a
        // local variable captured by the listener cannot be reassigned.
        LinearLayout[] adView = new LinearLayout[1];
        // The placement id comes from a string resource.
        nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));
        nativeBannerAd.loadAd(
                nativeBannerAd
                        .buildLoadAdConfig()
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .withAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {

                            }

                            @Override
                            public void onError(Ad ad, AdError error) {
                                Log.e("diversity", "onError: " + error.getErrorMessage());
                                // A failed load hides the whole card, so no empty frame is left on
                                // screen.
                                cardView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.e("divrsity", "onAdLoaded: " + ad);
                                // The card is made visible before the ad check below.
                                cardView.setVisibility(View.VISIBLE);

                                // Ignores a callback for any ad object other than the one this
                                // call created.
                                if (nativeBannerAd == null || nativeBannerAd != ad) {
                                    return;
                                }
                                // Inflate Native Banner Ad into Container
                                nativeBannerAd.unregisterView();

                                // Add the Ad view into the ad container.
                                LayoutInflater inflater = LayoutInflater.from(context);
                                // Inflate the Ad view.
                                adView[0] = (LinearLayout) inflater.inflate(R.layout.s_ad_unit_fb_banner_native, adContainer, false);
                                // Clearing the container first leaves exactly one ad view in it,
                                // even if onAdLoaded runs again.
                                adContainer.removeAllViews();
                                adContainer.addView(adView[0]);

                                // Add the AdChoices icon
                                RelativeLayout adChoicesContainer = adView[0].findViewById(R.id.ad_choices_container);
                                // The AdChoices view is built for this ad and placed first in its
                                // container, after the container is emptied.
                                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, adContainer, AdOptionsView.Orientation.HORIZONTAL, 20);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Create native UI using the ad metadata.
                                TextView nativeAdTitle = adView[0].findViewById(R.id.native_ad_title);
                                TextView nativeAdSocialContext = adView[0].findViewById(R.id.native_ad_social_context);
                                TextView sponsoredLabel = adView[0].findViewById(R.id.native_ad_sponsored_label);
                                MediaView nativeAdIconView = adView[0].findViewById(R.id.native_icon_view);
                                Button nativeAdCallToAction = adView[0].findViewById(R.id.native_ad_call_to_action);

                                // Set the Text.
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                                // INVISIBLE rather than GONE keeps the button's space in the
                                // layout when the ad has no call to action.
                                nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                                // A fixed label, not text taken from the ad.
                                sponsoredLabel.setText("Sponsored");

                                // Register the CTA button to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdCallToAction);
                                // Only the call-to-action button is registered as clickable. The
                                // MediaView is handed over as the icon view.
                                nativeBannerAd.registerViewForInteraction(adView[0], nativeAdIconView, clickableViews);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        })
                        .build());
    }


    public final void bindViews() {

        noDataImage = findViewById(R.id.iv_nodata);

        topView = findViewById(R.id.fl_topview);
        centerView = findViewById(R.id.rl_center);
        // Both views send their clicks to this activity's onClick, whose body is empty, so taps on
        // them are taken and have no effect.
        topView.setOnClickListener(this);
        centerView.setOnClickListener(this);

        appListView = findViewById(R.id.rvAppList);
    }

    public final void setBackClickListener() {
        View backButton = findViewById(R.id.iv_back);
        // The back icon behaves like the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    public final void requestAppList() {
        // Passes this activity as the listener, so the result arrives in OnAppListReceivedExit.
        appListLoader.fetchAppList(this);
    }

    public final void showAppList(ArrayList<AppInfo> appList) {
        // A list replaces the no-data image that an earlier offline start may have shown.
        noDataImage.setVisibility(View.GONE);
        appListView.setVisibility(View.VISIBLE);
        // The adapter and layout manager are set up on the first call. Later calls reuse the
        // adapter through updateList.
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
        // An empty or missing cache shows the layout's no-data image and hides the grid.
        if (!TextUtils.isEmpty(json)) {

            try {
                JSONObject jsonObject = new JSONObject(json);
                // optString gives an empty string for a missing key, so the isEmpty test is what
                // keeps the existing AppConfig link.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppConfig.acLink = jsonObject.optString("ac_link");
                }

                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppConfig.privacyLink = jsonObject.optString("privacy_link");
                }

                // A missing "data" array throws here, and the catch shows the no-data image.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // An empty "data" array still shows an empty grid rather than the no-data image.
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
                // Unlike the exit screen, no image or background is set here; the layout's own
                // no-data image is shown.
                noDataImage.setVisibility(View.VISIBLE);
                appListView.setVisibility(View.GONE);
            }

        } else {
            noDataImage.setVisibility(View.VISIBLE);
            appListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnAppListReceivedExit(ArrayList<AppInfo> applist) {
        // A null result is stored as an empty list, so later size checks on AppConfig.appList see
        // 0.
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
        // A new receiver tied to this activity is made on each resume.
        networkReceiver = new ConnectivityReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Releases the receiver registered in the matching onResume, so registrations do not pile
        // up across pause and resume.
        unregisterReceiver(networkReceiver);
    }

    /**
     * When online, one fetch starts, and a second one starts if the shared list is empty. A
     * non-empty shared list is shown straight away. When offline, the cached JSON is read instead.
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
        // A matching result is passed back to the caller, and this screen closes.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the exit screen, back simply closes this activity.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

    }
}
