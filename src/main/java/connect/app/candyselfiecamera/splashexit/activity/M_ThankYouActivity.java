/*
 * Sets the window to full screen, then shows the thank-you layout; no views are wired, so the
 * screen only displays.
 */
package connect.app.candyselfiecamera.splashexit.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import connect.app.candyselfiecamera.R;

/**
 * The last screen, opened by the exit screen on a cleared task: thanks the user.
 */
public class M_ThankYouActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.m_ad_activity_thankyou);
    }
}
