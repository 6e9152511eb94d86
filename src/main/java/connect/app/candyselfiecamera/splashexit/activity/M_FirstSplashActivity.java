/*
 * Shows the first splash screen. A five-second countdown runs, after which a pulsing skip button
 * opens M_SecondSplashActivity. On first use it also starts a FetchAdsTask once, tracked by the
 * "gm" preference: empty becomes "0", and "0" becomes "1" once the task has been started while
 * online. initViews starts the countdown and an app-list request. The back key is ignored.
 */
package connect.app.candyselfiecamera.splashexit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import connect.app.candyselfiecamera.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import utils.AppConfig;
import model.AppInfo;
import loader.AppListFetcher;
import task.FetchAdsTask;

public class M_FirstSplashActivity extends AppCompatActivity implements AppListFetcher.AppListCallback {

    public FrameLayout skipLayout;
    public TextView countText;
    public ImageView arrowImage;
    /**
     * Starts at 5. CountDownTimer calls onTick right at start, so the first tick shows "04".
     */
    public int countdownSeconds = 5;
    public AppListFetcher appListFetcher;
    public String gmValue;
    public int launchCount;
    /**
     * Static, so every instance shares the last preferences and editor assigned.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.m_ad_activity_first_splash);

        initViews();

        fetchRemoteOnce(getResources().getString(R.string.app_name));

        findViewById(R.id.iv_applogo).startAnimation(AnimationUtils
                .loadAnimation(this, R.anim.m_ad_scale_alpha_1));
        findViewById(R.id.tv_appname).startAnimation(AnimationUtils
                .loadAnimation(this, R.anim.m_ad_scale_alpha_2));
    }

    public final void initViews() {
        skipLayout = findViewById(R.id.fl_skip);
        countText = findViewById(R.id.tv_count);
        arrowImage = findViewById(R.id.iv_darrow);
        // The skip control stays disabled until the countdown finishes.
        skipLayout.setEnabled(false);

        new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                countdownSeconds--;
                // Pads with a fixed leading zero: a count of 3 becomes "03".
                countText.setText("0" + countdownSeconds);
            }

            @Override
            public void onFinish() {
                skipLayout.setEnabled(true);
                countText.setText("00");
                countText.setVisibility(View.GONE);
                arrowImage.setVisibility(View.VISIBLE);

                // Once the count is hidden, the skip control pulses every 2000 ms with no end.
                YoYo.with(Techniques.Pulse)
                        .duration(2000)
                        .repeat(Animation.INFINITE)
                        .playOn(skipLayout);
            }
        }.start();

        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes this splash, so back from the second splash does not return here.
                Intent intent = new Intent(M_FirstSplashActivity.this,
                        M_SecondSplashActivity.class);
                startActivity(intent);
                finish();
            }
        });
        requestAppList();
    }


    public final void fetchRemoteOnce(String appName) {
        // "gm" is "0" until the remote task has been started once, then "1"
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // An empty result means "gm" has never been written.
        gmValue = prefs.getString("gm", "");
        // launchCount is never assigned in this class and stays 0, so only the empty "gm" test
        // matters here.
        if (launchCount == 0 && gmValue.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            gmValue = prefs.getString("gm", "");
        }
        if (AppConfig.isNetworkAvailable(this)) {
            try {
                if (gmValue.equals("0")) {
                    // "gm" becomes "1" only after execute returns. Starting offline, or an
                    // exception from execute, leaves "0" so a later online start tries again.
                    new FetchAdsTask(getApplicationContext()).execute(appName);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {

            }
        }
    }


    public final void requestAppList() {
        appListFetcher = new AppListFetcher();
        appListFetcher.fetchAppList(this);
    }

    @Override
    public void onAppListReceived(ArrayList<AppInfo> applist) {
    }

    @Override
    public void onBackPressed() {
    }
}
