/*
 * Reads the extras to set the title, the button row, JavaScript and an optional ad, then loads the
 * URL. After that the button row drives the WebView's history until close.
 */
package com.lorrilix.yourstock.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;

import ads.AdManager;

/**
 * Shows one page in a WebView. Extras: url, company (the title), isJavaScript,
 * buttonLayoutVisibility (the back, forward, reload and close row) and enableAdmob.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    private AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // With no extras an empty Bundle is used, so every default below applies: blank title,
        // buttons shown, JavaScript off, an empty URL and no ad.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        ((TextView) findViewById(R.id.tvWebTitle)).setText(extras.getString("company", ""));
        findViewById(R.id.llWebButtons).setVisibility(extras.getBoolean("buttonLayoutVisibility", true) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnWebBack).setOnClickListener(this);
        findViewById(R.id.btnWebForward).setOnClickListener(this);
        findViewById(R.id.btnWebReload).setOnClickListener(this);
        findViewById(R.id.btnWebClose).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(extras.getBoolean("isJavaScript", false));
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(extras.getString("url", ""));

        // adManager stays null unless ads are enabled, which is why onDestroy checks it.
        if (extras.getBoolean("enableAdmob", false)) {
            adManager = new AdManager(this);
            adManager.loadAd();
        }
    }

    @Override
    public void onClick(View v) {
        // Back and forward act only when the history allows. Otherwise the else-if chain finds no
        // match and the tap does nothing.
        if (v.getId() == R.id.btnWebBack && webView.canGoBack()) {
            webView.goBack();
        } else if (v.getId() == R.id.btnWebForward && webView.canGoForward()) {
            webView.goForward();
        } else if (v.getId() == R.id.btnWebReload) {
            webView.reload();
        } else if (v.getId() == R.id.btnWebClose) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (adManager != null) {
            adManager.destroy();
        }
        super.onDestroy();
    }
}
