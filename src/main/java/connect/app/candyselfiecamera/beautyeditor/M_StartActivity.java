/*
 * Runs the start screen: the user picks a photo from the camera or the gallery, the photo is
 * checked, and its path is handed to the editor activity. A tap starts a picker, onActivityResult
 * passes the result back to that picker, and the picker calls onImagesChosen or onError, which
 * lead to verifyImagePath and then openEditor. Around this flow the screen shows ads: an
 * interstitial scheduled one second after creation with a five-second loading dialog, a native
 * banner card, and a promotional dialog built from the fetched app list. A drawer offers rate,
 * share and policy items and a rotating app entry indexed by count. outputPath is saved with the
 * instance state so that a camera result can still be handled after the activity is recreated.
 */
package connect.app.candyselfiecamera.beautyeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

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
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import connect.app.candyselfiecamera.R;
import connect.app.candyselfiecamera.splashexit.activity.M_HotAppsActivityExit;
import connect.app.candyselfiecamera.splashexit.activity.M_WebActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBarDrawerToggle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import adapter.DrawerItemAdapter;

import utils.AppConfig;

import model.AppInfo;
import model.DrawerItem;

import loader.AppListFetcher;
import loader.AppListLoader;

import receiver.ConnectivityReceiver;

import options.ImageOptions;

import loader.ImageLoader;

/**
 * Three callback roles meet here: onImagesChosen and onError for the pickers, onAppListReceived
 * for AppListFetcher, and OnAppListReceivedExit for AppListLoader.
 */
public class M_StartActivity extends AppCompatActivity implements ImagePickerCallback ,
        AppListFetcher.AppListCallback,
        AppListLoader.AppListListener
{
    /**
     * Created only when the camera button is tapped, so it is null after a recreation until
     * onActivityResult rebuilds it from outputPath.
     */
    private CameraImagePicker cameraimagePicker;
    private ImagePicker imagePicker;
    /**
     * Holds the path returned by the camera picker's pickImage. It is saved under "picker_path"
     * and restored so that reinitialize can find the captured file.
     */
    public String outputPath;
    /**
     * Progress dialog shown between a successful picker result and onImagesChosen or onError.
     * showDialog replaces it on each result.
     */
    public ProgressDialog dialog;
    private AppListFetcher appListFetcher;
    public ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    public LinearLayout ll_sliderad;
    public TextView tv_countslider;
    /**
     * The fields from here to adRunnable are set by showFbFullAd. onBackPressed and onDestroy use
     * adHandler and adRunnable to cancel a start that is still pending.
     */
    private ProgressDialog adProgressDialog;
    private InterstitialAd fbInterstitialAd;
    private Handler adHandler;
    private Runnable adRunnable;
    private ImageView bannerImg;
    /**
     * Static, so the last shared URI outlives this instance. share overwrites it on each call.
     */
    public static Uri urishare;
    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause, so
     * registrations stay paired.
     */
    private ConnectivityReceiver mNetworkBroadcastReceiver;
    public Toolbar toolbar;
    /**
     * Index into lstAppList for the drawer's app entry. It moves forward on each drawer close and
     * each app click, and it wraps to 0 when it reaches the list size.
     */
    public int count = 0;
    /**
     * After onAppListReceived this refers to the same list object as AppConfig.appList, or to null
     * when the fetcher delivered null.
     */
    public ArrayList<AppInfo> lstAppList = new ArrayList<>();

    private AppListLoader appListLoader;
    /**
     * Set to true once the promotional dialog is shown, so the delayed call in onAppListReceived
     * does not show it a second time.
     */
    private boolean show = false;
    private boolean choosenCamera = false;
    private boolean choosenGallery = false;


    @Override
    public void OnAppListReceivedExit(ArrayList<AppInfo> applist) {
        // Shows the static AppListLoader.loadedCount rather than the size of the list passed in.
        tv_countslider.setText( String.valueOf(AppListLoader.loadedCount));
    }


    /**
     * Debounce flag shared by the camera and gallery buttons. A tap on either one blocks both for
     * 1000 ms.
     */
    public boolean IsClicked = false;

    /**
     * Loads a native banner ad with all media cached. The card is hidden on error and shown on
     * load, and the ad's fields are then bound into an inflated layout inside nativeAdLayout.
     */
    private void NativeBannerAds(final Context context, final CardView cv_native_ad, final NativeAdLayout nativeAdLayout) {


        // The placement id comes from a string resource, so changing it needs no code change.
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .withAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {

                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Log.e("diversity", "onError: "+ adError.getErrorMessage());

                                // Hiding the card on failure leaves no empty ad space on the
                                // screen.
                                cv_native_ad.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                                Log.e("divrsity", "onAdLoaded: "+ ad);
                                // The card becomes visible before the identity check below, so it
                                // is shown even for an ad that returns early.
                                cv_native_ad.setVisibility(View.VISIBLE);
                                // Ignore callbacks for any other ad
                                if (nativeBannerAd == null || nativeBannerAd != ad) {
                                    return;
                                }
                                // Unregister last ad
                                nativeBannerAd.unregisterView();

                                // Add the Ad view into the ad container.
                                LayoutInflater inflater = LayoutInflater.from(context);
                                // Inflate the Ad view.
                                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.s_ad_unit_fb_banner_native, nativeAdLayout, false);
                                // Clearing the container first means a second load replaces the
                                // old ad view instead of stacking a new one beside it.
                                nativeAdLayout.removeAllViews();
                                nativeAdLayout.addView(adView);

                                // Add the AdOptionsView
                                RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, nativeAdLayout, AdOptionsView.Orientation.HORIZONTAL, 20);
                                // The choices container is cleared before the options view is
                                // added at index 0, so repeated loads keep a single options view.
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Create native UI using the ad metadata.
                                TextView adTitle = adView.findViewById(R.id.native_ad_title);
                                TextView adSocialContext = adView.findViewById(R.id.native_ad_social_context);
                                TextView adSponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                                MediaView adIconView = adView.findViewById(R.id.native_icon_view);
                                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                                // Set the Text.
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                                // INVISIBLE rather than GONE keeps the button's space, so the
                                // layout does not shift when the ad has no call to action.
                                nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                                adTitle.setText(nativeBannerAd.getAdvertiserName());
                                adSocialContext.setText(nativeBannerAd.getAdSocialContext());
                                adSponsoredLabel.setText("Sponsored");

                                // Register the CTA button to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdCallToAction);
                                // Only the call-to-action button is registered as clickable. The
                                // icon view is passed in as the ad's media view.
                                nativeBannerAd.registerViewForInteraction(adView, adIconView, clickableViews);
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





    /**
     * Builds a fresh camera picker on every tap with metadata and thumbnails turned on. pickImage
     * launches the capture and returns the output path, which is kept for onActivityResult and for
     * saved state.
     */
    private void cameraPicker() {
        cameraimagePicker = new CameraImagePicker(this);
        cameraimagePicker.setDebugglable(true);
        cameraimagePicker.setCacheLocation(200);
        cameraimagePicker.setImagePickerCallback(this);
        cameraimagePicker.shouldGenerateMetadata(true);
        cameraimagePicker.shouldGenerateThumbnails(true);
        outputPath = cameraimagePicker.pickImage();
    }

    /**
     * Does nothing while offline. The app list is requested only when AppConfig.isNetworkAvailable is true.
     */
    public void setNetworkdetail()
    {
        // With a connection, both list sources are queried. Their results arrive later through the
        // callbacks, not through a return value.
        if (AppConfig.isNetworkAvailable(this))
        {
            requestAppList();
        }
    }

    /**
     * Any exception is ignored here, including the NullPointerException thrown when no progress
     * dialog was ever created.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception ignore) {

        }
    }

    /**
     * The path travels under the extra key "imagePath", which the receiving activity must read
     * with the same key.
     */
    public void openEditor(String imagePath) {
        // Opens M_Beauty_FaceTuneEditor on top of this screen. This activity is not finished, so
        // Back returns here.
        Intent intent = new Intent(M_StartActivity.this, M_Beauty_FaceTuneEditor.class);
        intent.putExtra("imagePath", imagePath);
        M_StartActivity.this.startActivity(intent);
    }



    @Override
    public void onAppListReceived(ArrayList< AppInfo > appList ) {
        // A null list is stored in AppConfig.appList as an empty one, as the other screens do,
        // while lstAppList keeps the null. The drawer handlers branch on that null.
        AppConfig.appList = (appList == null) ? new ArrayList<AppInfo>() : appList;
        // The raw argument is kept so the drawer handlers can branch on null. A non-empty list is
        // assigned again just below.
        lstAppList = appList;

        // Only a non-empty list schedules the promotional dialog. An empty or null list schedules
        // nothing.
        if(appList != null && appList.size() > 0)
        {

            lstAppList = appList;

            // Waits 1500 ms, then shows the dialog unless it has been shown before. Any
            // RuntimeException thrown while building or showing it is ignored.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            try
                            {
                                if(!show)
                                    showAdsDialog();

                            }
                            catch (RuntimeException e)
                            { }
                        }
                    },
                    1500);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing at all, so no progress dialog is left open.
        if (resultCode == Activity.RESULT_OK) {
            // The progress dialog has to be showing before submit, because onImagesChosen and
            // onError are the calls that close it.
            showDialog();
            // Request code 3111 is handled by the gallery picker and 4222 by the camera picker.
            // Any other code still shows the progress dialog, and nothing in this method closes
            // it.
            if (requestCode == 3111) {
                // onCreate normally creates imagePicker, so this branch only rebuilds it if it is
                // missing.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);
            } else if (requestCode == 4222) {
                // After a recreation the camera picker no longer exists. reinitialize gives it the
                // restored outputPath so submit can locate the captured file.
                if (cameraimagePicker == null) {
                    cameraimagePicker = new CameraImagePicker(this);
                    cameraimagePicker.setImagePickerCallback(this);
                    cameraimagePicker.reinitialize(outputPath);
                }
                cameraimagePicker.submit(data);
            }
        }
    }



    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        // Only the first chosen image is used. An empty list throws IndexOutOfBoundsException,
        // which is caught here and reported as an unsupported format.
        try {
            dismissDialog();
            verifyImagePath(list.get(0).getOriginalPath());
        } catch (Exception e) {
            dismissDialog();
            Toast.makeText(this, "image format not supported", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(String s) {
        // The picker's error text is shown to the user exactly as received.
        dismissDialog();
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }



    /**
     * The check is case-sensitive and covers only two spellings. "a.gif" and "a.GIF" are rejected,
     * while "a.Gif" passes and goes on to the size check.
     */
    public boolean dontaccept(String path) {
        return path.endsWith(".GIF") || path.endsWith(".gif");
    }



    @Override
    public void onBackPressed() {
        // The first Back press closes an open drawer. Only a press with the drawer closed leaves
        // the screen.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
            // Cancels the delayed interstitial start in case Back is pressed within its first
            // second.
            adHandler.removeCallbacks(adRunnable);
        }
    }




    /**
     * A null path, a GIF path and a file whose size cannot be read all lead to the same toast.
     * Only a readable image opens the editor. runOnUiThread runs the action at once on the main
     * thread and posts it otherwise.
     */
    private void verifyImagePath(final String path)
    {
        Runnable runnable;


        if (path == null) {
            runnable = new Runnable() {
                public void run() {
                    Toast.makeText(M_StartActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                }
            };
        } else if (dontaccept(path)) {
            runnable = new Runnable() {
                public void run() {
                    Toast.makeText(M_StartActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                }
            };
        } else {

            // The size check reads the file header, so an extension that does not match the
            // content is caught here.
            if (verifyImageHeightAndWidth(path))
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        openEditor(path);

                    }
                });
                // The return is needed because runnable is not assigned on this branch, so the
                // final runOnUiThread must be skipped.
                return;
            } else {
                runnable = new Runnable() {
                    public void run() {
                        Toast.makeText(M_StartActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                    }
                };
            }
        }



        runOnUiThread(runnable);
    }



    /**
     * With inJustDecodeBounds set, only the header is read and no pixels are allocated. A missing
     * file leaves outWidth or outHeight at 0 and an unreadable header sets them to -1, so the result is false.
     */
    private boolean verifyImageHeightAndWidth(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // try-with-resources closes the stream. A missing file throws FileNotFoundException, which
        // is caught as an IOException, and the size check below still runs.
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A readable 1080x1920 JPEG gives outWidth 1080 and outHeight 1920, so the method returns
        // true. A non-image file leaves a bound at or below 0 and returns false.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        return true;
    }





    public void gotoStore() {
        // The "Rate_Dialog" preference is stored before the launch, so it is set even when no
        // store app can open the link.
        AppConfig.setPrefBoolean(M_StartActivity.this, "Rate_Dialog", true);
        final String appPackageName = M_StartActivity.this.getPackageName();
        // This uses the market scheme. If no app handles it, startActivity throws
        // ActivityNotFoundException and a toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                uri);

        try {
            startActivity(goToMarket);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();

        }
    }


    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // The layout must contain every id looked up below. findViewById returns null for a
        // missing id, and the later calls on it would fail.
        setContentView(R.layout.m_ad_activity_start);

        // This only schedules the interstitial. Loading starts one second later through adHandler.
        showFbFullAd(this);
        NativeBannerAds(this, findViewById(R.id.cv_native_ad), findViewById(R.id.native_banner_ad_container));

        findViewById(R.id.creationiv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        bannerImg = findViewById(R.id.bannerImg);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        ll_sliderad = findViewById(R.id.ll_sliderad);
        tv_countslider = findViewById(R.id.tv_countslider);

        appListFetcher = new AppListFetcher();
        appListLoader = new AppListLoader();

        setupToolbar();

        // The array order fixes the positions that selectItem switches on: 0 rate, 1 share, 2
        // policy.
        DrawerItem[] drawerItem = new DrawerItem[3];

        drawerItem[0] = new DrawerItem(R.drawable.m_ic_rate_drawer, "Rate for us");
        drawerItem[1] = new DrawerItem( R.drawable.m_ic_share_drawer, "Share");
        drawerItem[2] = new DrawerItem(R.drawable.m_ic_privacy_drawer, "Policy");

        // The home button is enabled so that taps reach onOptionsItemSelected, where the drawer
        // toggle handles them.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        DrawerItemAdapter drawerAdapter = new DrawerItemAdapter(this, R.layout.m_ad_list_view_item_row, drawerItem);

        mDrawerList.setAdapter(drawerAdapter);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mDrawerLayout = findViewById(R.id.drawer_layout);

        // mDrawerToggle has not been created yet at this point. setupDrawerToggle adds the toggle
        // as a listener further down.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {




            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {


            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // With a list, the entry shows the app at count. A null list shows this app's own
                // name and launcher icon. An empty list that is not null leaves the entry as it
                // was.
                if (lstAppList != null)
                {
                    if (lstAppList.size() > 0)
                    {


                        ((TextView) findViewById(R.id.tv_appname)).setText(lstAppList.get(count).getAppName());
                        ImageLoader.with(M_StartActivity.this).load(lstAppList.get(count).getIconUrl()).apply(ImageOptions.placeholderOf(R.mipmap.m_ad_ic_launcher)).into(findViewById(R.id.iv_appicon));
                    }
                } else {


                    ((TextView) findViewById(R.id.tv_appname)).setText(getResources().getString(R.string.app_name));
                    ImageLoader.with(M_StartActivity.this).load(R.mipmap.m_ad_ic_launcher).apply(ImageOptions.placeholderOf(R.mipmap.m_ad_ic_launcher)).into(findViewById(R.id.iv_appicon));
                }

                // The click listener is set again on every open and replaces the previous one, so
                // it always reads the current count.
                findViewById(R.id.ll_applayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lstAppList != null && lstAppList.size() > 0)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(lstAppList.get(count).getAppLink()));
                            M_StartActivity.this.startActivity(intent);


                            // Opening an app moves the entry to the next app. For example, with 3
                            // apps and count 2, ++count gives 3, which is not below the size, so
                            // count wraps to 0.
                            if (lstAppList != null && ++count >= lstAppList.size())
                                count = 0;

                            if (lstAppList.size() > 0) {

                                ((TextView) findViewById(R.id.tv_appname)).setText(lstAppList.get(count).getAppName());
                                ImageLoader.with(M_StartActivity.this).load(lstAppList.get(count).getIconUrl()).apply(ImageOptions.placeholderOf(R.mipmap.m_ad_ic_launcher)).into(findViewById(R.id.iv_appicon));
                            }
                        } else {

                            // Without a list, the entry opens this app's own store page over
                            // https.
                            Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
                            appStoreIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + M_StartActivity.this.getPackageName()));
                            M_StartActivity.this.startActivity(appStoreIntent);
                        }
                    }
                });
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                // Closing the drawer moves forward so the next open shows another app. With 2
                // apps, count goes 0, then 1, then back to 0. A null list leaves count unchanged.
                if (lstAppList != null && ++count >= lstAppList.size()) {
                    count = 0;
                }

            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // This must run after setupToolbar, because the toggle is built with the toolbar field.
        setupDrawerToggle();

        ll_sliderad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View view ) {
                // Opens the list screen and closes the drawer behind it, so the drawer is shut on
                // return.
                startActivity(new Intent(M_StartActivity.this, M_HotAppsActivityExit.class));
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        });


        // The gallery picker is created once here without metadata or thumbnails, and
        // onActivityResult reuses the same instance.
        imagePicker = new ImagePicker(this);
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.shouldGenerateThumbnails(false);
        imagePicker.setImagePickerCallback(this);

        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                choosenCamera = true;
                choosenGallery = false;

                // Sets the flag and clears it 1000 ms later through the button's own message
                // queue. Taps in between are ignored.
                if (!IsClicked) {
                    IsClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IsClicked = false;
                        }
                    }, 1000);

                    cameraPicker();
                }
            }
        });

        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                choosenCamera = false;
                choosenGallery = true;

                if (!IsClicked) {
                    IsClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IsClicked = false;
                        }
                    }, 1000);

                    imagePicker.pickImage();
                }
            }
        });

    }


    public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * A private constructor on an inner class still allows the enclosing activity to create
         * it.
         */
        private DrawerItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Runs the action for the tapped position, then marks that row checked and closes the drawer.
     * Any other position only marks the row and closes the drawer.
     */
    private void selectItem(int position) {
        switch (position) {
            case 0:
                gotoStore();
                break;

            case 1:

                share();
                break;

            case 2:

                // The policy page needs both a connection and a non-null AppConfig.privacyLink.
                // Otherwise only a toast is shown.
                if (AppConfig.isNetworkAvailable(M_StartActivity.this) && AppConfig.privacyLink != null) {
                    Intent intent = new Intent(M_StartActivity.this, M_WebActivity.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();

                }
                break;
        }
        // The row is marked checked even when the policy page could not be opened.
        mDrawerList.setItemChecked(position, true);
        mDrawerList.setSelection(position);

        mDrawerLayout.closeDrawer(Gravity.START);

    }

    /**
     * Writes the banner resource as a PNG named image.png in the external cache directory,
     * overwriting it on each call, then shares it with the store link as text. A write failure is
     * rethrown unchecked and is not handled here.
     */
    private void share() {

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.m_ad_banner);
        File file = new File(getExternalCacheDir() + "/" + "image.png");
        try {

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // On API 23 and up the file is shared as a content URI. The authority packageName +
        // ".provider" must match a FileProvider declared in the manifest. Older versions use a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

            urishare = FileProvider.getUriForFile(M_StartActivity.this, getPackageName() + ".provider", file);

        else

            urishare = Uri.fromFile(file);

        intent.putExtra(Intent.EXTRA_STREAM, urishare);
        // The chooser lets the user pick the receiving app each time, even when a default is set.
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    /**
     * Shows the dialog only when there is a connection and the list is non-empty, and a toast
     * otherwise. The translucent dialog cannot be cancelled with Back, so it closes only through
     * its three buttons.
     */
    private void showAdsDialog()
    {
        if (AppConfig.isNetworkAvailable(M_StartActivity.this)) {


            if (lstAppList.size() > 0) {
                // Theme_Translucent gives a full-screen dialog with a see-through background.
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.m_ad_dialog_ad);
                final ImageView dialog_dismiss, dialog_ad_icon;
                final TextView dialog_download, dialog_ad_title, tv_description, tv_nothanks;

                dialog_dismiss = dialog.findViewById(R.id.dialog_dismiss);
                dialog_download = dialog.findViewById(R.id.dialog_download);
                dialog_ad_title = dialog.findViewById(R.id.dialog_ad_title);
                tv_description = dialog.findViewById(R.id.tv_description);
                tv_nothanks = dialog.findViewById(R.id.tv_nothanks);
                dialog_ad_icon = dialog.findViewById(R.id.dialog_ad_icon);
                dialog_ad_title.setSelected(true);


                // lstAppList is the same list object as AppConfig.appList. Shuffling reorders both,
                // and the drawer's count index then points into the new order. lstAppList.get(0) in
                // the download handler is the same app shown here.
                Collections.shuffle(lstAppList);
                dialog_ad_title.setText(lstAppList.get(0).getAppName());
                tv_description.setText(lstAppList.get(0).getDescription());
                ImageLoader.with(this).load(lstAppList.get(0).getIconUrl()).apply(ImageOptions.placeholderOf(R.mipmap.m_ad_ic_launcher)).into(dialog_ad_icon);

                final Animation animShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_ad_shake);
                animShake.setRepeatCount(Animation.INFINITE);

                tv_nothanks.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                    }
                });

                // Opens the link of the app shown at index 0 and then closes the dialog.
                dialog_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(lstAppList.get(0).getAppLink()));
                        M_StartActivity.this.startActivity(intent);
                        dialog.dismiss();
                    }
                });

                dialog_dismiss.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                // The flag is set before show, so a show that throws still blocks any later
                // attempt.
                show = true;
                dialog.show();

            } else {
                Toast.makeText(this, "No Data Found!!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Check Your Internet Conncetion!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each loader reports through its own callback: onAppListReceived for the fetcher, and
     * OnAppListReceivedExit for the loader.
     */
    private void requestAppList() {

        // The two requests run independently and either one may report first.
        appListFetcher.fetchAppList(this);
        appListLoader.fetchAppList(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes taps on the home icon to open or close the drawer. Other menu items
        // go to the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the state is restored makes the toggle icon match a drawer that was
        // reopened by that restore.
        mDrawerToggle.syncState();
    }

    public void setupDrawerToggle() {
        // The same string serves as both the open and the close description.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        // The toggle exists only now, so it is registered here to follow the drawer.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // setSupportActionBar must come first, because getSupportActionBar returns the toolbar's
        // action bar only after it is set.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending ad start when the activity is destroyed within its first second, so
        // no dialog opens on a dead window.
        adHandler.removeCallbacks(adRunnable);
        if (fbInterstitialAd !=null){
            fbInterstitialAd = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registration in onResume. Unregistering a receiver that was never registered
        // throws, so the two must stay in step.
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter receives connectivity broadcasts while the screen is in the foreground.
        mNetworkBroadcastReceiver = new ConnectivityReceiver(M_StartActivity.this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the path saved in onSaveInstanceState, which onActivityResult passes to
        // reinitialize for a camera result.
        if (savedInstanceState != null && savedInstanceState.containsKey("picker_path")) {
            outputPath = savedInstanceState.getString("picker_path");
        }
        super.onRestoreInstanceState(savedInstanceState);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved even when it is null. The restore only checks that the key is present.
        outState.putString("picker_path", outputPath);
        super.onSaveInstanceState(outState);

    }

    /**
     * After one second, shows a loading dialog that cannot be cancelled and starts loading an
     * interstitial. A loaded ad closes the dialog and is shown, an error closes the dialog, and a
     * five-second timer closes it too. The ad reference is cleared on dismissal, on error and when
     * the timer closes the dialog.
     */
    private void showFbFullAd(final Context context) {


        adHandler = new Handler();
        adRunnable = new Runnable() {
            @Override
            public void run() {
                adProgressDialog = new ProgressDialog(context, R.style.FbAdDialogStyle);
                adProgressDialog.setMessage("Please wait ad is loading..");
                adProgressDialog.setCancelable(false);
                adProgressDialog.show();


                // We would like to hide the progress bar after five seconds
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                try
                                {
                                    if(adProgressDialog.isShowing() && adProgressDialog!=null){
                                        adProgressDialog.dismiss();
                                        // Clearing the reference makes a load that arrives after
                                        // five seconds return early in onAdLoaded, so a late ad is
                                        // not shown.
                                        fbInterstitialAd = null;
                                    }
                                }
                                catch(Exception e)
                                { }

                            }
                        },
                        5000);



                adProgressDialog.setCancelable(false);
                // The placement id is read from a string resource, like the banner's.
                fbInterstitialAd = new InterstitialAd(context, getString(R.string.fb_inter));
                InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbInterstitialAd.buildLoadAdConfig()

                        .withAdListener(new InterstitialAdExtendedListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial displayed callback
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {

                                fbInterstitialAd = null;
                                // Interstitial dismissed callback
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                                // The reference is cleared on error, so no later onAdLoaded can
                                // show this ad.
                                fbInterstitialAd = null;

                                try
                                {
                                    if(adProgressDialog.isShowing() && adProgressDialog!=null){
                                        adProgressDialog.dismiss();
                                    }
                                }
                                catch(Exception e)
                                { }
                                // Ad error callback
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Returns early when the timer or an error has already dropped the
                                // reference, or when the ad has not finished loading.
                                if (fbInterstitialAd == null || !fbInterstitialAd.isAdLoaded()) {
                                    return;
                                }

                                try
                                {
                                    if(adProgressDialog.isShowing() && adProgressDialog!=null){
                                        adProgressDialog.dismiss();
                                    }
                                }
                                catch(Exception e)
                                { }
                                // Show the ad
                                fbInterstitialAd.show();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                            }

                            @Override
                            public void onInterstitialActivityDestroyed() {
                                // Interstitial Activity destroyed
                            }

                            @Override
                            public void onRewardedAdCompleted() {
                                // Rewarded Ad Completed
                            }

                            @Override
                            public void onRewardedAdServerFailed() {
                                // Rewarded Ad Server Failed
                            }

                            @Override
                            public void onRewardedAdServerSucceeded() {
                                // Rewarded Ad Server Succeeded
                            }
                        })
                        .withCacheFlags(EnumSet.of(CacheFlag.VIDEO))
                        .withRewardData(new RewardData("YOUR_USER_ID", "YOUR_REWARD", 10)).build();
                fbInterstitialAd.loadAd(loadAdConfig);



            }
        };
        // The 1000 ms delay gives the layout time to appear before the loading dialog covers it.
        adHandler.postDelayed(adRunnable, 1000); //will start after one second



    }

    /**
     * Creates a new dialog on every call. It cannot be cancelled or dismissed by touching outside,
     * so only dismissDialog closes it.
     */
    private void showDialog() {
        dialog = new ProgressDialog(this);
        dialog.setTitle("Downloading file");
        dialog.setMessage("please wait.");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);

        dialog.setCancelable(false);
        dialog.show();
    }


}
