/*
 * Opens AppConfig.privacyLink in the layout's WebView when the screen is created.
 */
package connect.app.candyselfiecamera.splashexit.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import connect.app.candyselfiecamera.R;

import utils.AppConfig;

/**
 * The policy page: shows AppConfig.privacyLink, keeping its links inside the page.
 */
public class M_WebActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_ad_activity_web);

        WebView webView = findViewById(R.id.webview);
        // A plain WebViewClient makes the WebView load tapped links itself instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppConfig.privacyLink);
    }
}
