/*
 * Shows one stock's quote, fetched on a worker thread and delivered back to the main thread
 * through a Handler, and lets the user step through the saved list the stock came from. onCreate
 * reads the stock and its list key from the intent extras, loads that list into three parallel
 * lists, draws the header and starts a fetch. Every fetch clears the views, shows a progress
 * dialog and disables refresh until the handler re-enables it. Other buttons toggle the display
 * mode, open news, or open a chart menu that leads to in-app charts or outside quote pages. The
 * symbol, name and type fields always hold the stock on screen.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.combinechart.CombineChartActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import java.util.ArrayList;

import ads.AdManager;
import googlequote.GoogleQuoteFetcher;
import app.stock.AppConfig;
import app.stock.AppSettings;
import app.stock.SymbolFormatter;
import yahooquote.QuoteFetcher;

public class SingleStockActivity extends Activity implements View.OnClickListener{
	private Button switchModeButton,refreshButton,newsButton,
	previousStockButton,nextStockButton;
	private ProgressDialog progressDialog;
	private AppSettings settings;
	/**
	 * The stock on screen; previous and next navigation and the refresh and news buttons all read
	 * these.
	 */
	private String symbol,type,name;
	private String pageKey;
	private int theme;
	/**
	 * Current reply target; loadQuote replaces it on each fetch so only the latest fetch's
	 * messages are handled.
	 */
	private QuoteHandler handler;
	private String sessionId;//session ID for yahoo
	private GoogleQuoteFetcher currentTask;
	//next and last stock
	private ArrayList<String> symbols,names,types;
	private AdManager adManager;
	/**
	 * Copied once at construction; the ad lifecycle calls below and the AdManager creation all
	 * test this same field, so adManager exists whenever it is used.
	 */
	private boolean adsEnabled = AppConfig.adsEnabled;

	public SingleStockActivity() {
		boolean developerMode = AppConfig.developerMode;
	}
	@Override
	public void onDestroy(){
		if(adsEnabled){
			adManager.destroy();
		}
		super.onDestroy();
		// Dismisses a progress dialog that is still open as the activity goes away.
		hideProgress();
	}
	@Override
	public void onPause(){
		if(adsEnabled){
			adManager.pause();
		}
		super.onPause();
	}
	@Override
	public void onResume(){
		super.onResume();
		if(adsEnabled){
			adManager.resume();
		}
	}
	//get string resources
	public String getResString(int resStringId){
		return getString(resStringId);
	}
	/**
	 * Must run before any fetch, since loadQuote and the handler enable and disable refreshButton.
	 */
	private void bindViews(){
		TextView tvStockTitle = (TextView) findViewById(R.id.tvStockTitle);
		TextView tvTime = (TextView) findViewById(R.id.tvTime);

		switchModeButton=(Button)findViewById(R.id.btnSwitchMode);
		switchModeButton.setOnClickListener(this);
		refreshButton=(Button)findViewById(R.id.btnGetStockInfo);
		refreshButton.setOnClickListener(this);
		newsButton=(Button)findViewById(R.id.btnNews);
		newsButton.setOnClickListener(this);

		previousStockButton = (Button)findViewById(R.id.btnLastStock);
		previousStockButton.setOnClickListener(this);
		nextStockButton = (Button)findViewById(R.id.btnNextStock);
		nextStockButton.setOnClickListener(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new AppSettings(this);
		int stockMode = settings.getStockDisplayMode();
		int headOrMore = settings.getStockDisplayMode();
		// Inserted into the Yahoo details URL when a fetch is built.
		sessionId = settings.getAlphabet();
		//prepare theme
		theme = settings.getTheme();
		int layoutResId;
		if(theme == AppConfig.themeWhite){
			layoutResId=R.layout.activity_single_stock;
		}
		else{
			layoutResId=R.layout.activity_single_stock_black;
		}
		setContentView(layoutResId);

		// The extras must carry stockNumber; it is trimmed with no null check. stockName,
		// stockType and page are read as given.
		Bundle bundle = getIntent().getExtras();
		bindViews();

		symbol = bundle.getString("stockNumber").trim();
		name = bundle.getString("stockName");//name of stock
		type = bundle.getString("stockType");//stock type
		pageKey = bundle.getString("page");
		handler = new QuoteHandler();

		// The page key selects which saved list backs the previous and next buttons.
		loadStockList(pageKey);
		showHeader(symbol, name);
		loadQuote(symbol, type);

		//handling admob now
		if(adsEnabled){
			adManager  = new AdManager(this);
			adManager.loadAd();
		}
	}

	//load 'save' stock list
	private void loadStockList(String key){
		AppSettings settings = new AppSettings(this);
		int size = settings.countStockEntries(key);
		//reset the lists
		types = new ArrayList<String>();
		symbols = new ArrayList<String>();
		names = new ArrayList<String>();
		if(size > 0){
			//maybe off-line we have no list
			String saveText = settings.getStockData(key);//entries "type;symbol;name" joined by "@@"
			String[] stocks = saveText.split("@@");
			String tmp[];
			for(String s:stocks){
				// Each entry must have at least three fields; the fields are read by position as
				// type, symbol and name.
				tmp = s.split(";");
				String _type = tmp[0];//stock type
				String _symbol=tmp[1];//symbol
				String _name = tmp[2];//name of stock
				types.add(_type);
				symbols.add(_symbol);
				names.add(_name);
			}
		}
	}
	//show the header
	private void showHeader(String symbol,String name){
		symbol = SymbolFormatter.normalizeSymbol(symbol, type);
		TextView tvStockSymbol = (TextView) findViewById(R.id.tvStockSymbol);
		tvStockSymbol.setText(symbol);
		TextView tvStockCompany = (TextView) findViewById(R.id.tvStockCompany);
		tvStockCompany.setText(name);
	}
	/**
	 * Reuses an open dialog and only swaps its message, so repeated fetches never stack dialogs.
	 */
	private void showProgress(String message){
		if(progressDialog==null){
			progressDialog = ProgressDialog.show(this, null, message );
		}
		else{
			progressDialog.setMessage(message);
		}
	}
	/**
	 * The reference is cleared only when the dialog was showing, so the next showProgress creates
	 * a new one.
	 */
	private void hideProgress(){
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	private void disableRefresh(){
		refreshButton.setEnabled(false);
		// The pressed image is shown while a fetch runs, as a sign that refresh is unavailable.
		refreshButton.setBackgroundResource(R.drawable.img_refresh_down);
	}
	private void enableRefresh(){
		refreshButton.setEnabled(true);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);
	}
	//read the quote of a stock
	private void loadQuote(String symbol,String type){
		clearQuoteViews();
		// An empty symbol leaves the views cleared and starts no fetch.
		if (symbol.length() > 0){
			String querySymbol = symbol;
			if(!AppConfig.useYahoo){
				// For example "BRK/B" becomes "BRK.B" and "^DJI" becomes "-DJI" before it goes
				// into the Google query.
				querySymbol = querySymbol.replace("^", "-");
				querySymbol = querySymbol.replace("/", ".");
			}
			if(AppConfig.useNewGoogle){
				String stockMessage = getResString(R.string.str_reading)+" ["+symbol+"] "+getResString(R.string.str_stock_info);
				showProgress(stockMessage);
				disableRefresh() ;
				getResString(R.string.str_new_google_get_cid);
				return;//new google
			}
			String theUrl,dataMessage;
			Thread task;
			// Each fetch answers to its own handler, so the reply of an earlier fetch is dropped.
			handler = new QuoteHandler();

			if(!AppConfig.useYahoo){
				//google finance quote
				theUrl = getResString(R.string.str_google_stock_quote_head)+"&q=INDEXDJX:.DJI,"+type+":"+querySymbol;//the first part is always DJI
				dataMessage=getResString(R.string.str_read_stock_quote);
				showProgress(dataMessage);
				disableRefresh();
				GoogleQuoteFetcher googleTask = new GoogleQuoteFetcher(handler, theUrl, AppConfig.timeoutMs,AppConfig.timeoutMs);
				task = googleTask;
				// Only the Google fetcher is kept in currentTask; the Yahoo fetcher is started
				// without being stored.
				currentTask = googleTask;
				task.start();
			}	
			else{
				// The session ID fills the resource's format argument and the query symbol is
				// appended after it.
				theUrl = getString(R.string.new_yahoo_details_url,sessionId)+querySymbol;
				dataMessage=getResString(R.string.str_read_stock_quote);
				showProgress(dataMessage);
				disableRefresh();
				task = new QuoteFetcher(handler, theUrl, AppConfig.timeoutMs,AppConfig.timeoutMs);
				task.start();
			}
		}
	}

	//handle messages from the quote fetcher threads
	public class QuoteHandler extends Handler {
		//constructor
		public QuoteHandler() {
			// Bound to the main looper, so messages posted from the fetcher threads are handled on
			// the UI thread where the views can be touched.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg){
			if(this != handler){
				return;
			}
			Bundle bundle;
			switch(msg.what) {
			case 1://quote received
				bundle = msg.getData();
				// Quote data is applied only in Yahoo mode; in Google mode this message changes
				// nothing on screen.
				if(AppConfig.useYahoo){
					updateQuoteViews(bundle);
				}
				break;
			case 3:
				enableRefresh();
				hideProgress();
				enableRefresh();
				hideProgress();
				return;
			case 8:
				// Falls through to the next cases, so the views are cleared and then refresh and
				// the dialog are restored.
				clearQuoteViews();
			case 5:
			case 14:
				// Any message code not listed here is ignored and leaves the progress dialog open.
				enableRefresh();
				hideProgress();
				return;
			}
		}
	}

	//update UI
	private void updateQuoteViews(Bundle bundle){
		// AppConfig.keyColumn picks the column of summaryColumns that names the bundle fields, so
		// every lookup below uses one naming scheme.
		int currentIndex = AppConfig.keyColumn;
		try{
			//table[i][stockIndex]
			String[][] table = AppConfig.summaryColumns;
			// Keys are "1_" plus the field name from the AppConfig.summaryColumns column chosen by
			// currentIndex.
			String stringKey = "1_"+table[AppConfig.volumeRow][currentIndex];
			//3.
			String volume = bundle.getString(stringKey);
			TextView tvStockVolumn = (TextView) findViewById(R.id.tvStockVolumn);
			tvStockVolumn.setText(volume);
			//4.
			stringKey = "1_"+table[AppConfig.changeRow][currentIndex];
			int defaultColor;
			// Bundle.getString returns null for a missing key, and value.equals then throws, which
			// sends control to the catch block below.
			String value = bundle.getString(stringKey);
			// White theme: empty means black, a leading "+" means dark green (0,128,0), a leading
			// "-" keeps red, and anything else is black. The dark theme below does the same with
			// white and bright green.
			if(theme == AppConfig.themeWhite){
				defaultColor=Color.RED;
				if(value.equals("")){
					defaultColor =Color.BLACK;
					value="";
				}
				else{
					if(value.startsWith("+")){
						defaultColor=Color.rgb(0x00, 0x80, 0x00);
					}
					else if(value.startsWith("-")){
						//below zero: -2.0
					}
					else{
						//zero
						defaultColor = Color.BLACK;
					}
				}
			}
			else{
				defaultColor = Color.RED;
				if(value.equals("")){
					defaultColor =Color.WHITE;
					value = "";
				}
				else{
					if(value.startsWith("+")){
						defaultColor=Color.GREEN;
					}
					else if(value.startsWith("-")){
						//below zero: -2.0
					}
					else{
						//zero
						defaultColor = Color.WHITE;
					}
				}
			}
			//5.
			TextView tvStockChange = (TextView) findViewById(R.id.tvStockChange);
			tvStockChange.setTextColor(defaultColor);
			tvStockChange.setText(value);
			//6.
			stringKey = "1_"+table[AppConfig.priceRow][currentIndex];
			TextView tvStockPrice = (TextView) findViewById(R.id.tvStockPrice);
			value = bundle.getString(stringKey);
			// Price and percent take the color chosen for the change value, so all three read the
			// same direction.
			tvStockPrice.setTextColor(defaultColor);
			tvStockPrice.setText(value);
			//7.
			stringKey = "1_"+table[AppConfig.changePercentRow][currentIndex];
			TextView tvStockChangePercent = (TextView) findViewById(R.id.tvStockChangePercent);
			tvStockChangePercent.setTextColor(defaultColor);
			value = bundle.getString(stringKey);
			if(value.equals("")){
				tvStockChangePercent.setText("");
			}
			else{
				// For example "1.25" is shown as "1.25%", while an empty value shows nothing so no
				// lone "%" appears.
				value += "%";
				tvStockChangePercent.setText(value);
			}
			// The extra fields exist only in the detail layout mode, so they are filled only when
			// it is set.
			int stockMode = settings.getStockDisplayMode();
			if(stockMode == AppConfig.detailMode){
				stringKey = "1_"+table[AppConfig.openRow][currentIndex];
				value = bundle.getString(stringKey);
				// Empty strings show as "-"; a null value is passed through to setText unchanged.
				if(value!=null && value.length()==0){
					value = "-";
				}
				TextView tvStockOpen = (TextView) findViewById(R.id.tvStockOpen);
				tvStockOpen.setText(value);
				
				//low
				stringKey = "1_"+table[AppConfig.lowRow][currentIndex];
				value = bundle.getString(stringKey);
				if(value!=null && value.length()==0){
					value = "-";
				}
				TextView tvStockDayRange = (TextView) findViewById(R.id.tvStockDayRange);
				String dayRangeText = value;
				//high
				stringKey = "1_"+table[AppConfig.highRow][currentIndex];
				value = bundle.getString(stringKey);
				if(value!=null && value.length()==0){
					value = "-";
				}
				// For example low "10.1" and high "10.9" show as "10.1~10.9"; an empty side shows
				// as "-".
				dayRangeText += "~"+value;
				tvStockDayRange.setText(dayRangeText);

				//52-week-low
				stringKey = "1_"+table[AppConfig.low52Row][currentIndex];
				value = bundle.getString(stringKey);
				if(value!=null && value.length()==0){
					value = "-";
				}
				TextView tvStockWeekRange = (TextView) findViewById(R.id.tvStockWeekRange);
				String weekRangeText = value;
				stringKey = "1_"+table[AppConfig.high52Row][currentIndex];
				value = bundle.getString(stringKey);
				if(value!=null && value.length()==0){
					value = "-";
				}
				weekRangeText += "~"+value;
				tvStockWeekRange.setText(weekRangeText);
				//date and time
				stringKey = "1_"+table[AppConfig.dateTimeRow][currentIndex];
				value = bundle.getString(stringKey);
				if(value!=null && value.length()==0){
					value = "-";
				}
				TextView tvStockDateTime = (TextView) findViewById(R.id.tvStockDateTime);
				tvStockDateTime.setText(value);
				//eps
				stringKey = "1_"+table[AppConfig.epsRow][currentIndex];
				value = bundle.getString(stringKey);
				if(value!=null && value.length()==0){
					value = "-";
				}
				TextView tvStockEps = (TextView) findViewById(R.id.tvStockEps);
				tvStockEps.setText(value);
				//PE ratio
				stringKey = "1_"+table[AppConfig.peRatioRow][currentIndex];
				value = bundle.getString(stringKey);
				if(value!=null && value.length()==0){
					value = "-";
				}
				TextView tvStockPeRatio = (TextView) findViewById(R.id.tvStockPeRatio);
				tvStockPeRatio.setText(value);
				//beta
				stringKey = "1_"+table[AppConfig.betaRow][currentIndex];
				value = bundle.getString(stringKey);
				if(value!=null && value.length()==0){
					value = "-";
				}
				TextView tvStockBeta = (TextView) findViewById(R.id.tvStockBeta);
				tvStockBeta.setText(value);

				//market cap
				stringKey = "1_"+table[AppConfig.marketCapRow][currentIndex];
				value = bundle.getString(stringKey);
				if(value!=null && value.length()==0){
					value = "-";
				}
				TextView tvStockＭarketCap = (TextView) findViewById(R.id.tvStockＭarketCap);
				tvStockＭarketCap.setText(value);
				// Refresh is restored and the dialog dismissed at the end of the detail branch.
				enableRefresh();
				hideProgress();
			}
		}
		catch(Exception e){
			// Any failure while filling the views still restores refresh and closes the dialog, so
			// the screen is not left locked.
			enableRefresh();
			hideProgress();
		}
	}
	//clear the quote values from the UI
	private void clearQuoteViews(){
		// Only views that belong to the current mode are cleared; the detail-only views are left
		// alone in simple mode.
		int modeChoice = settings.getStockDisplayMode();
		TextView tvStockPrice = (TextView) findViewById(R.id.tvStockPrice);
		tvStockPrice.setText("");
		TextView tvStockChange = (TextView) findViewById(R.id.tvStockChange);
		tvStockChange.setText("");
		TextView tvStockChangePercent = (TextView) findViewById(R.id.tvStockChangePercent);
		tvStockChangePercent.setText("");
		if(modeChoice == AppConfig.detailMode){
			TextView tvStockDateTime = (TextView) findViewById(R.id.tvStockDateTime);
			tvStockDateTime.setText("");
			TextView tvStockOpen = (TextView) findViewById(R.id.tvStockOpen);
			tvStockOpen.setText("");
			TextView tvStockVolumn = (TextView) findViewById(R.id.tvStockVolumn);
			tvStockVolumn.setText("");

			TextView tvStockDayRange = (TextView) findViewById(R.id.tvStockDayRange);
			tvStockDayRange.setText("");

			TextView tvStockWeekRange = (TextView) findViewById(R.id.tvStockWeekRange);
			tvStockWeekRange.setText("");

			TextView tvStockPeRatio = (TextView) findViewById(R.id.tvStockPeRatio);
			tvStockPeRatio.setText("");


			TextView tvStockEps = (TextView) findViewById(R.id.tvStockEps);
			tvStockEps.setText("");

			TextView tvStockBeta = (TextView) findViewById(R.id.tvStockBeta);
			tvStockBeta.setText("");

			TextView tvStockＭarketCap = (TextView) findViewById(R.id.tvStockＭarketCap);
			tvStockＭarketCap.setText("");
		}
	}
	//open the CNN Business quote page
	private void openCnn(){
		// For example "brk-b" becomes "BRKB" in the CNN Business URL.
		String newSymbol = symbol.toUpperCase();
		newSymbol = newSymbol.replace("-", "");
		String url = "https://money.cnn.com/quote/quote.html?symb=" + newSymbol;
		openUrl(url,"CNN Business");
	}

	//get the yahoo url
	private void openYahoo(){
		// The raw symbol is appended with no reformatting.
		String url = AppConfig.quoteUrl+symbol;
		openUrl(url,"Yahoo");
	}
	/**
	 * Returns the index before the current symbol, wrapping from the first to the last: with
	 * [A,B,C], A gives 2 and B gives 0. It returns 100 when the symbol is absent or the list is
	 * empty.
	 */
	private int findPreviousIndex(){
		int num = symbols.size();
		int current_matched_index = num;
		for(int i=0; i<num; i++){
			if(symbols.get(i).equals(symbol)){
				current_matched_index = i;
				break;
			}
		}
		if(current_matched_index < num){
			if (current_matched_index > 0){
				current_matched_index -=1;
			}
			else{
				//wrap around to the last stock
				return num -1;
			}
		}
		else{
			return 100;
		}
		return current_matched_index;
	}
	//switch to last stock
	private void loadPreviousStock(){
		int num = symbols.size();
		int index = findPreviousIndex();
		// 100 is the not-found marker from findPreviousIndex; in that case nothing changes.
		if(index!=100){
			symbol = symbols.get(index);
			name = names.get(index);
			// The fields are set before showHeader and loadQuote, since showHeader reads the type
			// field.
			type = types.get(index);
			showHeader(symbol, name);
			loadQuote(symbol, type);
		}

	}

	/**
	 * Returns the index after the current symbol, wrapping from the last to the first: with
	 * [A,B,C], C gives 3, which equals the size, so 0 is returned. An absent symbol starts at size
	 * plus one and gives 100, and so does an empty list.
	 */
	private int findNextIndex(){
		int num = symbols.size();
		//past the end when the symbol is not found
		int current_matched_index = num + 1;
		for(int i=0; i<num; i++){
			boolean existed = symbols.get(i).equals(symbol);
			if(existed){
				current_matched_index = i +1;
				break;
			}
		}
		if(current_matched_index == num){
			return 0;
		}
		else if(current_matched_index < num){
			return current_matched_index;
		}
		//not found
		return 100;
	}
	private void loadNextStock(){
		int num = symbols.size();
		int index = findNextIndex();
		// 100 means no match, so the screen stays on the current stock.
		if(index!=100){
			symbol = symbols.get(index);
			name = names.get(index);
			type = types.get(index);
			showHeader(symbol, name);
			loadQuote(symbol, type);
		}

	}
	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to the caller before the normal back handling finishes the activity.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSwitchMode){
			// In Yahoo mode this button opens the chart menu instead of toggling the display mode.
			if(AppConfig.useYahoo){
				showChartMenu(v);
				return;
			}
			int displayMode = settings.getStockDisplayMode();
			if(displayMode == AppConfig.detailMode){
				displayMode = AppConfig.simpleMode;
			}
			else{
				displayMode = AppConfig.detailMode;
			}
			// The new mode is saved before reloading, since clearQuoteViews and updateQuoteViews
			// read the mode back from settings.
			settings.setStockDisplayMode(displayMode);
			loadQuote(symbol,type);
		}
		else if(v.getId() == R.id.btnGetStockInfo){
			loadQuote(symbol,type);
		}
		else if(v.getId() == R.id.btnNextStock){
			loadNextStock();
		}
		else if(v.getId() == R.id.btnLastStock){
			loadPreviousStock();
		}
		else if(v.getId() == R.id.btnNews){
			String newSymbol = symbol;
			int pos = newSymbol.indexOf("~");
			// Cuts everything from the first "~", but only when it is not at position 0; for
			// example "ABC~X" becomes "ABC".
			if(pos>0){
				newSymbol = newSymbol.substring(0,pos);
			}
			newSymbol = newSymbol.replace("/", ".");
			Intent intent;
			if (AppConfig.showNewsInApp){
				// show the stock news in the app
				intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("stockNumber", newSymbol);//symbol
				bundle.putString("stockName", name);//name of stock
				bundle.putString("stockType", type);
				// This value is passed to StockNewsActivity as the "from" extra.
				bundle.putInt("from", 0);
				intent.putExtras(bundle);
				intent.setClass(this,StockNewsActivity.class);	
			}
			else{
				// With showNewsInApp off, a Google Finance news URL built from type:symbol is
				// opened through a plain view intent.
				String newsUrl = "https://www.google.com/finance/company_news?q="+type+":"+newSymbol;
				Uri uri = Uri.parse(newsUrl);
				intent = new Intent(Intent.ACTION_VIEW, uri);
			}
			startActivity(intent);
		}
	}

	//open the chart of this stock
	public void openCombinedChart(){
		//intent to open new activity
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("stockNumber", symbol);//symbol
		bundle.putString("stockName", name);//name of stock
		bundle.putString("stockType", type);
		// Passes page "0" as the list key for the chart screen, not the page this activity was
		// opened with.
		bundle.putString("page", "0");
		intent.putExtras(bundle);
		intent.setClass(this,CombineChartActivity.class);
		startActivity(intent);
	}

	private void showChartMenu(View view){
		//Creating the instance of PopupMenu  
		PopupMenu popup = new PopupMenu(SingleStockActivity.this, view);  
		//Inflating the Popup using xml file  
		popup.getMenuInflater().inflate(R.menu.menu_stock_chart, popup.getMenu());
		//registering popup with OnMenuItemClickListener  
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Unknown items are ignored; every item still reports the click as handled.
				switch (item.getItemId()) {
					case R.id.menu_app_chart:
						openCombinedChart();
						break;
					case R.id.menu_yahoo_chart:
						openYahoo();
						break;
					case R.id.menu_stock_cnn_business:
						openCnn();
						break;
					case R.id.menu_bloomberg_finance:
						openBloomberg();
						break;
					default:
						break;
				}
				return true;
			}
		});
		popup.show();//showing popup menu  
	} 

	private void openBloomberg(){
		String newSymbol = symbol.toUpperCase();
		// For example "brk-b" becomes "BRK/B", giving ".../quote/BRK/B:US".
		newSymbol = newSymbol.replace("-", "/");

		String url = "https://www.bloomberg.com/quote/" + newSymbol + ":US";
		openUrl(url,"Bloomberg");
	}

	private void openUrl(String url,String company) {
		if(AppConfig.useInternalWebView){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("company", company);//the name of company--Bloomberg for example
			bundle.putBoolean("enableAdmob", false);
			bundle.putBoolean("isJavaScript", true);
			// Unlike the other screens' openUrl, this one asks the web view to hide its button
			// layout.
			bundle.putBoolean("buttonLayoutVisibility", false);
			intent.putExtras(bundle);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
		}
		else{
			try {
				Intent browserIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
				browserIntent.setData(Uri.parse(url));
				// A failure to start a browser is swallowed, so the menu choice silently does
				// nothing.
				startActivity(browserIntent);
			} catch (Exception e) {
			}
		}
	}

}
