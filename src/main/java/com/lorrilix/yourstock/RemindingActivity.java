/*
 * Shows a reminder screen with an OK button and a second button that opens a store page, with a
 * layout that follows the saved theme. Both the message text and the promoted app depend on the
 * same Android API level test (19 and above versus below), so the text always matches the page
 * that opens. Every click closes the screen. Store links try the market URI first and fall back to
 * a web page through openUrl, which uses the internal web view or a browser as AppConfig chooses.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import app.stock.AppConfig;
import app.stock.AppSettings;

public class RemindingActivity extends Activity implements View.OnClickListener{
	private Button btnOk,btnApp;
	private AppSettings settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminding);
		settings = new AppSettings(this);
		//set theme
		int theme = settings.getTheme();
		// Non-white themes use the black layout, replacing the one set just above.
		if(theme != AppConfig.themeWhite){
			setContentView(R.layout.activity_reminding_black);
		}
		else{
			setContentView(R.layout.activity_reminding);
		}
		btnOk = (Button)findViewById(R.id.btnOK);
		btnOk.setOnClickListener(this);
		btnApp = (Button)findViewById(R.id.btnApp);
		btnApp.setOnClickListener(this);
		
		TextView tvMsg4 = (TextView)findViewById(R.id.tvMsg4);
		int resId;
		// This uses the same threshold as onClick, so the message names the app that btnApp will
		// open.
		if(Build.VERSION.SDK_INT>=19){
			resId = R.string.str_reminding_thanksgiving1;
		}
		else{
			resId = R.string.str_reminding_thanksgiving_loan_calculator;
		}
		tvMsg4.setText(resId);
	}

	@Override
	public void onClick(View v) {
		// Any view other than btnOK is treated as the store button; in both cases the screen
		// finishes below.
		if (v.getId() ==  R.id.btnOK){
			//do nothing
		}
		else{
			//go google play
			if(Build.VERSION.SDK_INT>=19){
				openXwStockMarket();
			}
			else{
				openLoanCalculatorMarket();
			}
		}

		finish();
	}
	private void openXwStockMarket(){
		try {
			Uri uri = Uri.parse("market://details?id=com.example.xwstock");
			Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(myAppLinkToMarket);
		} catch (Exception e) {
			// Fallback when the market intent cannot be started: the same listing is opened as a
			// web page.
			openUrl("https://play.google.com/store/apps/details?id=com.example.xwstock" ,"Google");
		}
	}
	private void openLoanCalculatorMarket(){
		try {
			String loanCalculatorID = "com.example.yourloancalculator";
			Uri uri = Uri.parse("market://details?id=" + loanCalculatorID);
			Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(myAppLinkToMarket);
		} catch (Exception e) {
			// Fallback when the market intent cannot be started: the same listing is opened as a
			// web page.
			openUrl("https://play.google.com/store/apps/details?id=com.example.yourloancalculator" ,"Google");
		}

	}
	private void openUrl(String url,String company) {
		// The internal web view receives the URL, the display name and its flags as extras;
		// otherwise a browser app is chosen through a selector intent.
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
				// Any failure to start the browser is swallowed, so the click just closes the
				// screen.
				startActivity(browserIntent);
			} catch (Exception e) {
			}
		}

	}
}
