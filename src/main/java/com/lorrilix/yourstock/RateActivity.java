/*
 * Shows a rate prompt whose layout follows the saved theme and closes itself through one of three
 * button handlers, each ending in finish(). Rating and declining both set the same saved flag,
 * while postponing resets the launch count instead. Rating opens the store page, and falls back to
 * a web page through openUrl when that fails.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import app.stock.AppConfig;
import app.stock.AppSettings;

public class RateActivity extends Activity {
	private AppSettings settings;
	@Override
	public void onBackPressed() {
		//disable back button pressed
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate);
		settings = new AppSettings(this);
		//set theme
		int theme = settings.getTheme();
		// Any theme other than the white one gets the black layout; this call replaces the layout
		// set just above.
		if(theme != AppConfig.themeWhite){
			setContentView(R.layout.activity_rate_black);
		}
		else{
			setContentView(R.layout.activity_rate);
		}
	}
	public void onRate(View view) {
		try {
			settings.setNbRate(true);
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(myAppLinkToMarket);
		} catch (Exception e) {
			// Reached when starting the market intent throws, for example when no installed app
			// handles that URI; the web store page is opened instead.
			openUrl("https://play.google.com/store/apps/details?id=" + getPackageName(),"Google");
		}finally {
			// Runs after either path, so the prompt closes whether or not a store page opened.
			finish();
		}
	}
	public void onNever(View view) {
		settings.setNbRate(true);
		finish();
	}
	public void onLater(View view) {
		settings.resetLaunchCount();
		finish();
	}
	private void openUrl(String url,String company) {
		// The internal web view gets the URL and display name as extras; otherwise a browser is
		// chosen through a selector intent.
		if(AppConfig.useInternalWebView){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("company", company);//the name of company--Bloomberg for example
			bundle.putBoolean("enableAdmob", false);
			bundle.putBoolean("isJavaScript", true);
			bundle.putBoolean("buttonLayoutVisibility", true);
			intent.putExtras(bundle);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
		}
		else{
			try {
				Intent browserIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
				browserIntent.setData(Uri.parse(url));
				// A failure to start the browser is swallowed, so nothing opens and no error is
				// shown.
				startActivity(browserIntent);
			} catch (Exception e) {
			}
		}
	}

}
