/*
 * Loads the blog URL from the string resources into a WebView with JavaScript on.
 */
package com.lorrilix.yourstock.blog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;

/** Shows the app's blog page in a WebView. */
public class BlogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.tvWebTitle)).setText(R.string.str_blog);
        // The navigation button row of the shared web layout is hidden here.
        findViewById(R.id.llWebButtons).setVisibility(View.GONE);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links followed on the page load inside this WebView rather
        // than in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.str_blog_url));
    }
}
