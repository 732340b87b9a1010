/*
 * Shows a list of stock indices kept in preferences as one delimited string, fetches their quotes
 * on a background thread and writes the results back into the list rows. Each stored entry has the
 * form cid;symbol;name;price;change and ends with "@@". initStockList and updateStockList parse
 * the string into stockTable, stockCids and stockRows, which share one row index. refreshQuotes
 * builds the query, and requestQuotes starts one of three fetch threads chosen by AppConfig flags.
 * MessageHandler receives the replies on the main looper, applies or rejects them, and ends the
 * refresh; the rows are saved back after each applied result and in onDestroy.
 */
package com.lorrilix.yourstock.internationalindices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.AdManager;
import googlequote.GoogleBatchQuoteThread;
import googlequote.GoogleCidQuoteThread;
import googlequote.GoogleQuoteFetcher;
import portfolio.StockListAdapter;
import app.stock.AppConfig;
import app.stock.AppSettings;
import yahooquote.QuoteFetcher;

public class StockIndicesMainActivity extends Activity implements View.OnClickListener {
	//response message handler
	private MessageHandler	handler;

	//google stock info parser thread
	private	GoogleQuoteFetcher quoteThread;
	/**
	 * Slots past the last stored entry hold "" rather than null, because both loaders blank every
	 * slot up to AppConfig.maxStocks before filling them.
	 */
	private String[][] stockTable = new String[AppConfig.maxStocks][2]; //[0]:Journal code, [1]:Stock Name
	/**
	 * Holds the cid for each row, at the same index as stockTable and stockRows. It forms the
	 * "cid:symbol" query items when Yahoo is off, and it is written back as the first field of
	 * each saved entry.
	 */
	private String[] stockCids = new String[AppConfig.maxStocks];
	
	//SharedPreferences
	private AppSettings	preferences;
	/**
	 * Read only in onCreate, so a theme changed in preferences takes effect only the next time
	 * onCreate runs.
	 */
	private int theme;
	/**
	 * Holds the locale tag, which is used only on the Yahoo path, where it is formatted into the
	 * new_yahoo_url resource.
	 */
	private String yahooUrl;
	private	Button	refreshButton;
	/**
	 * Is null when no dialog exists. showProgress creates it once and later calls only change its
	 * message; dismissProgress sets it back to null after dismissing it.
	 */
	private	ProgressDialog	progressDialog;
	//Stock information list
	private	List<Map<String,Object>> stockRows;
	/**
	 * Rows are changed in place and then notifyDataSetChanged is called, instead of creating a new
	 * adapter.
	 */
	private	StockListAdapter adapter;
	private ListView stockList;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stock_indices);

        // Must exist before refreshQuotes runs at the end of onCreate, because requestQuotes hands
        // it to the fetch thread.
        handler       = new MessageHandler();
        stockList     = (ListView)findViewById(R.id.stockList);
        //refresh button
		refreshButton = (Button)findViewById(R.id.btnGetStockInfo);
		refreshButton.setOnClickListener(this);
		
		// Initialize and set skin
		preferences = new AppSettings(this);
		// The theme is read before migrateStockData(), so a first run gets whatever getTheme returns
		// before the defaults are written.
		theme = preferences.getTheme();
		//Initialize preferences
		preferences.migrateStockData();
		//Get yahoo url
		yahooUrl = preferences.getLocaleTag();
		// Runs after stockList is found, since it sets the divider and the selector on it.
		// initStockList must precede refreshQuotes, whose updateStockList calls
		// adapter.notifyDataSetChanged.
		applyTheme(theme);
		//Set stock data
		initStockList();
		//Set Item Click
		setupItemClick();
		//Get Stock Info
		refreshQuotes();
		
		//ad
		if(adEnabled){
			// adManager is created only under adEnabled, and every lifecycle method guards it with
			// the same flag.
			adManager = new AdManager(this);
			adManager.init();
		}
    }

    @Override
    public void onPause() {
        if (adEnabled) {
            adManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adEnabled) {
            adManager.resume();
 		}
    }

	@Override
	public void onDestroy() {
		if (adEnabled) {
			adManager.destroy();
		}

		super.onDestroy();

		// Runs after super.onDestroy, which is why dismissProgress swallows exceptions.
		dismissProgress();
		//Save stock list data
		saveStockList();
		stockRows.clear();
		preferences = null;
	}
    
	//////////////////Initialize Stock Data////////////////////
	private void initStockList(){
		// The same literal list is passed to every countStockIndexEntries and getStockIndex call
		// in this class, five places in all, so any edit has to be made in each of them.
		int count = preferences.countStockIndexEntries("DJI;^DJI;Dow Jones Industrial Average;-;-@@NIM;^IXIC;NASDAQ Composite;-;-@@SNP;^GSPC;S&P 500;-;-@@NIM;^SOX;PHLX Semiconductor;-;-@@WCB;^RUT;Russell 2000;-;-@@FGI;^FTSE;UK FTSE 100;-;-@@GER;^GDAXI;Germany DAX;-;-@@PAR;^FCHI;France CAC 40;-;-@@VTX;^SSMI;SMI PR;-;-@@TAI;^TWII;Taiwan TSEC weighted index;-;-@@OSA;^N225;Japan Nikkei 225;-;-@@SHH;000001.SS;SSE Composite Index;-;-@@SHZ;399001.SZ;Shenzhen Component;-;-@@SHZ;399107.SZ;SZSE A SHARE INDEX;-;-@@HKG;^HSI;Hong Kong Hang Seng Index;-;-@@NSI;^NSEI;India NIFTY 50;-;-@@Bombay;^BSESN;India S&P BSE SENSEX;-;-@@KSC;^KS11;South Korea Composite Index;-;-@@SES;^STI;Singapore STI Index;-;-@@KLS;^KLSE;FTSE Bursa Malaysia KLCI;-;-@@JKT;^JKII;Indonesia Jakarta Islamic Index;-;-@@ASX;^AORD;Australia ALL ORDINARIES;-;-@@NZE;^NZ50;New Zealand S&P/NZX 50 INDEX GROSS;-;-@@TOR;^GSPTSE;Canada S&P/TSX Composite index;-;-@@SAO;^BVSP;Brazil IBOVESPA;-;-@@MEX;^MXX;IPC MEXICO;-;-@@BUE;^MERV;Argentina MERVAL;-;-@@");
		stockRows = new ArrayList<Map<String,Object>>();

		// Blanks every slot so that rows dropped from the stored list leave no old symbol or cid
		// behind.
		for(int i =0; i<AppConfig.maxStocks; i++) {
			stockTable[i][0]="";
			stockTable[i][1]="";
			stockCids[i]="";
		}
		
		if(count > 0){
			String stockListBuf = preferences.getStockIndex("DJI;^DJI;Dow Jones Industrial Average;-;-@@NIM;^IXIC;NASDAQ Composite;-;-@@SNP;^GSPC;S&P 500;-;-@@NIM;^SOX;PHLX Semiconductor;-;-@@WCB;^RUT;Russell 2000;-;-@@FGI;^FTSE;UK FTSE 100;-;-@@GER;^GDAXI;Germany DAX;-;-@@PAR;^FCHI;France CAC 40;-;-@@VTX;^SSMI;SMI PR;-;-@@TAI;^TWII;Taiwan TSEC weighted index;-;-@@OSA;^N225;Japan Nikkei 225;-;-@@SHH;000001.SS;SSE Composite Index;-;-@@SHZ;399001.SZ;Shenzhen Component;-;-@@SHZ;399107.SZ;SZSE A SHARE INDEX;-;-@@HKG;^HSI;Hong Kong Hang Seng Index;-;-@@NSI;^NSEI;India NIFTY 50;-;-@@Bombay;^BSESN;India S&P BSE SENSEX;-;-@@KSC;^KS11;South Korea Composite Index;-;-@@SES;^STI;Singapore STI Index;-;-@@KLS;^KLSE;FTSE Bursa Malaysia KLCI;-;-@@JKT;^JKII;Indonesia Jakarta Islamic Index;-;-@@ASX;^AORD;Australia ALL ORDINARIES;-;-@@NZE;^NZ50;New Zealand S&P/NZX 50 INDEX GROSS;-;-@@TOR;^GSPTSE;Canada S&P/TSX Composite index;-;-@@SAO;^BVSP;Brazil IBOVESPA;-;-@@MEX;^MXX;IPC MEXICO;-;-@@BUE;^MERV;Argentina MERVAL;-;-@@");
			// String.split drops trailing empty strings, so the final "@@" does not produce an
			// extra empty entry.
			String []StockArray = stockListBuf.split("@@");
			int arraySize = StockArray.length;
			int	i = 0;
			
			for(int j=0; j<arraySize; j++) {
				// Entries beyond AppConfig.maxStocks are ignored, which keeps stockRows no longer
				// than stockTable.
				if(i >= AppConfig.maxStocks) {
					break;
				}
				
				// Entries written by saveStockList always carry five fields, because empty price
				// and change are saved as "-".
				String []data = StockArray[j].split(";");
				String	cid = data[0];
				String	stockSymbol = data[1];
				String	stockName = data[2];
				String	stockPrice = data[3];
				String	stockChange = data[4];
				
				if(stockPrice.equals("")){
					stockPrice = "-";
				}
				
				if(stockChange.equals("")){
					stockChange = "-";
				}
				
				// Column 0 holds the symbol used for queries and for the Yahoo page, column 1
				// holds the name, and stockCids keeps the cid at the same index as the row.
				stockTable[i][0] = stockSymbol; 
				stockTable[i][1] = stockName;
				stockCids[i] = cid;
				
				Map<String,Object> listItem = new HashMap<String,Object>();
				listItem.put("tvStockNumber", stockSymbol);
				listItem.put("tvStockName", stockName);
				
					// The cid mode shows an empty time and the other modes show "-".
					// updateStockList and applyQuoteResult repeat the same rule.
					if(AppConfig.useCid){
					listItem.put("tvTime", "");//Time
				}else{
					listItem.put("tvTime", "-");//Time
				}
				
				listItem.put("tvStrikePrice", stockPrice);
				listItem.put("tvChange", stockChange);
				listItem.put("uiChange", "0");//according to the number of Change display up and down icon

				stockRows.add(listItem);
				
				i++;
			}
		}
		
		// The theme is passed through, so the row styling follows the same value applyTheme used.
		adapter = new StockListAdapter(
				this,
				stockRows,
				R.layout.stock_list_item_stock_indices_activity,
				new String[]{"tvStockNumber","tvStockName","tvStrikePrice","tvChange","tvChangePercent"},
				new int[]{R.id.tvStockNumber,R.id.tvStockName,R.id.tvTime,R.id.tvStrikePrice,R.id.tvChange,R.id.tvChangePercent},
				theme);
		
		stockList.setAdapter(adapter);
	}
	

	private void setupItemClick(){
		stockList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes stockTable and stockCids directly, which relies on the rows and
				// the tables sharing one index. keyColumn chooses whether the symbol (0) or the
				// name (1) is passed as the page key.
				openQuotePage(stockCids[position], stockTable[position][AppConfig.keyColumn]);
			}
		});
    }
	
	/**
	 * The dialog cannot be cancelled by back or by an outside touch; only its OK button closes it.
	 */
	private	void	showErrorDialog(String message)	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getStringById(R.string.str_error_information));
		builder.setMessage(message)
			.setCancelable(false)
            .setPositiveButton(getStringById(R.string.str_ok),
                              new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                   dialog.cancel();
                                }
                              });
            
		AlertDialog alert = builder.create();

		alert.show(); 
	}

	/**
	 * When several requests overlap, they share one dialog: a later call only replaces its
	 * message.
	 */
	private void showProgress(String title,String message)	{
		if(progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, message);
		} else {
			progressDialog.setMessage(message);
		}
	}

	/**
	 * An empty symbol list starts no thread and shows no progress dialog.
	 */
	private void requestQuotes(String symbols)	{
		if (symbols.length() <= 0) {
			return;
		}

		Thread queryThread;

		// useCid takes precedence over useYahoo, and Google quote parsing is the last resort.
		// Message 100, handled by handleCidBundle, carries a cid list that triggers a second
		// request.
		if(AppConfig.useCid){

			String	queryString = getStringById(R.string.str_new_google_get_cid) + symbols + "&output=json";
			showProgress(getStringById(R.string.app_name),getStringById(R.string.str_stock_indices));

			queryThread = new GoogleCidQuoteThread(
					handler,
					queryString,
					14,
					true);

		}else{
			if(AppConfig.useYahoo){

				// The symbols come comma-joined from refreshQuotes, for example "^DJI,^IXIC", and
				// are appended after the formatted resource.
				String	queryString = getString(R.string.new_yahoo_url, yahooUrl)  + symbols;

				showProgress(getStringById(R.string.str_us_stock_info),getStringById(R.string.str_read_stock_quote));

				queryThread = new QuoteFetcher(
						handler,
						queryString,
						AppConfig.timeoutMs,
						AppConfig.queryTypeIndices);
			}else{

				String	queryString = getStringById(R.string.str_google_stock_quote_head) + "&q=" + symbols;

				//send request to parse Google Website
				showProgress(getStringById(R.string.app_name),getStringById(R.string.str_stock_indices));

				// Only this path stores its thread in the quoteThread field; the other two use the
				// local variable alone.
				quoteThread = new GoogleQuoteFetcher(
						handler,
						queryString,
						AppConfig.timeoutMs,
						AppConfig.queryTypeIndices);
				queryThread = quoteThread;
			}
		}

		// The fetch runs off the UI thread, and its outcome comes back only as messages to
		// handler.
		queryThread.start();
	}

	private void openQuotePage(String cid, String stockSymbol){
		String	address;
		// The page is always the Yahoo Finance quote page for the key, whichever quote source is
		// configured.
		address = "https://finance.yahoo.com/quote/" + stockSymbol;

		if(AppConfig.useInternalWebView){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", address);
			bundle.putString("company", "Yahoo");
			bundle.putBoolean("enableAdmob", false);
			bundle.putBoolean("isJavaScript", true);
			bundle.putBoolean("buttonLayoutVisibility", false);
			intent.putExtras(bundle);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
		}else{
			try	{
				// Opens the address in the default browser app. Any failure, such as no browser
				// being installed, is swallowed, so the tap then does nothing.
				Intent open = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
				open.setData(Uri.parse(address));
				startActivity(open);
			}catch(Exception e)	{
			}
		}
	}

	/**
	 * Ends a refresh: every completion path in the handler comes here to re-enable the button and
	 * set each row's uiChange back to "0".
	 */
	private void resetListState() {
		enableRefreshButton();

		// Bounded by both limits, so it cannot index past the rows even if fewer than maxStocks
		// exist.
		for(int i = 0; i < AppConfig.maxStocks && i < stockRows.size(); i++) {
			Map<String,Object> listItem = stockRows.get(i);
			listItem.put("uiChange", "0");
		}

		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reloads the table from preferences, marks the rows as loading, joins the symbols into one
	 * query and hands it to requestQuotes.
	 */
	private void    refreshQuotes()	{
		int count;
		String  queryList = "";
		//Get stock information data
		count =	preferences.countStockIndexEntries("DJI;^DJI;Dow Jones Industrial Average;-;-@@NIM;^IXIC;NASDAQ Composite;-;-@@SNP;^GSPC;S&P 500;-;-@@NIM;^SOX;PHLX Semiconductor;-;-@@WCB;^RUT;Russell 2000;-;-@@FGI;^FTSE;UK FTSE 100;-;-@@GER;^GDAXI;Germany DAX;-;-@@PAR;^FCHI;France CAC 40;-;-@@VTX;^SSMI;SMI PR;-;-@@TAI;^TWII;Taiwan TSEC weighted index;-;-@@OSA;^N225;Japan Nikkei 225;-;-@@SHH;000001.SS;SSE Composite Index;-;-@@SHZ;399001.SZ;Shenzhen Component;-;-@@SHZ;399107.SZ;SZSE A SHARE INDEX;-;-@@HKG;^HSI;Hong Kong Hang Seng Index;-;-@@NSI;^NSEI;India NIFTY 50;-;-@@Bombay;^BSESN;India S&P BSE SENSEX;-;-@@KSC;^KS11;South Korea Composite Index;-;-@@SES;^STI;Singapore STI Index;-;-@@KLS;^KLSE;FTSE Bursa Malaysia KLCI;-;-@@JKT;^JKII;Indonesia Jakarta Islamic Index;-;-@@ASX;^AORD;Australia ALL ORDINARIES;-;-@@NZE;^NZ50;New Zealand S&P/NZX 50 INDEX GROSS;-;-@@TOR;^GSPTSE;Canada S&P/TSX Composite index;-;-@@SAO;^BVSP;Brazil IBOVESPA;-;-@@MEX;^MXX;IPC MEXICO;-;-@@BUE;^MERV;Argentina MERVAL;-;-@@");

		// With no stored entries, the button is re-enabled and no request is made.
		if(count <= 0)	{
			resetListState();
			return;
		}
		
		// Runs before the query is built, so that stockTable reflects the currently stored list.
		// markListLoading follows, so that rows appended here are also flagged.
		updateStockList();
		markListLoading();
		//stock multi-stock
		for(int row = 0; row < count && row < AppConfig.maxStocks; row++) {
			String	stockCode = stockTable[row][0];
			String	cid = stockCids[row];
			
			int	pos;
			
			//strip warrant suffix
			pos = stockCode.indexOf("/WS");

			// Only a suffix after the first character is cut, for example "BRK/WS" becomes "BRK";
			// a symbol that starts with "/WS" is left unchanged.
			if(pos > 0)	{
				stockCode =	stockCode.substring(0,pos);
			}

			pos	= stockCode.indexOf("~");
			if(pos > 0)	{
				stockCode =	stockCode.substring(0,pos);
			}
			
			// For Google, "^DJI" becomes "-DJI" and "BRK/B" becomes "BRK.B". findStockIndex
			// applies the same rewrite, so the two must change together.
			if(!AppConfig.useYahoo){
				stockCode = stockCode.replace("^", "-");
				stockCode = stockCode.replace("/", ".");
			}
			
			if(AppConfig.useYahoo){
				queryList += stockCode;
			}else{
				// With Yahoo off, two rows produce "DJI:-DJI,NIM:-IXIC"; with Yahoo on, they
				// produce "^DJI,^IXIC".
				queryList += cid + ":" + stockCode;
			}
			
			// When count is larger than AppConfig.maxStocks, the loop stops before row reaches count-1, so
			// the list ends with a trailing comma.
			if(row < (count - 1)) {
				queryList += ",";
			}
		}

		//send HTTP request
		requestQuotes(queryList);
	}

	private	void    disableRefreshButton() {
		refreshButton.setEnabled(false);
		// While a request is running, the button is disabled and shows the pressed image.
		refreshButton.setBackgroundResource(R.drawable.img_refresh_down);
	}

	private	void    dismissProgress() {
		try {
			// The reference is cleared only when a dialog was actually dismissed.
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch(Exception e) {
		}
	}

	private	void    enableRefreshButton() {
		refreshButton.setEnabled(true);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread and may touch views even
	 * though the fetch threads send the messages.
	 */
	public	class   MessageHandler extends Handler {
		public  MessageHandler()	{
			super(Looper.getMainLooper());
		}

		@Override
		public  void    handleMessage(Message  msg)	{
			switch(msg.what)   {
			case	1:
				Bundle  quoteBundle = msg.getData();
				//return if not stock quote query result
				if(quoteBundle.getInt("QueryType") != AppConfig.queryTypeIndices) {
					break;
				}
				applyQuoteResult(quoteBundle);
				break;

			//error results
			case	3:
			// These codes all end the refresh the same way: close the progress dialog, reset the
			// rows and report a network error.
			case	5:
			case	101:
			case	103:
				dismissProgress();
				resetListState();
				// A screen that is closing or gone has no window left to show the error in.
				if(!isFinishing() && !isDestroyed()) {
					showErrorDialog(getStringById(R.string.str_netwrok_error));
				}
				break;

			// Ends the refresh silently, with no error dialog.
			case	8:
				resetListState();
				dismissProgress();
				break;

			case 100:
				handleCidBundle(msg.getData());
				break;

			case 102:
				applyQuoteResult(msg.getData());
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Turns the cid reply into a batch quote request. The progress dialog stays open until the
	 * batch reply arrives.
	 */
	private void handleCidBundle(Bundle bundle){
		if(bundle == null){
			resetListState();
			dismissProgress();
			return;
		}

		// The cids are stored under the keys "0".."size-1". Each one is followed by ",", so the
		// query always ends with a comma. An empty result ends the refresh like a missing one.
		int	size = bundle.getInt("CidSize");
		if(size <= 0){
			resetListState();
			dismissProgress();
			return;
		}

		String queryString = "";
		for(int i=0;i<size;i++){
			String cid = bundle.getString(String.valueOf(i));
			// With CidSize 2, "0"→"A" and "1"→"B", the query becomes the head resource followed by
			// "A,B,".
			queryString += cid + ",";
		}
		queryString = getStringById(R.string.str_new_google_stock_quote_head) + queryString;
		// The batch thread reports to the same handler, so its reply goes through the same cases
		// as the first request.
		new GoogleBatchQuoteThread(handler, queryString, true).start();
	}

	/**
	 * Finds which result entry belongs to a row by rewriting the row symbol exactly as
	 * refreshQuotes did for the query, then comparing it with each result's symbol field.
	 */
	private	int findStockIndex(Bundle bundle,String reqSymbol,String cid) {
		int stockCount = bundle.getInt("StockSize");
		String	dataName;

		int keyColumn = AppConfig.keyColumn;
		int pos;

		pos = reqSymbol.indexOf("/WS");

		if(pos > 0)	{
			reqSymbol =  reqSymbol.substring(0,pos);
		}
		pos	= reqSymbol.indexOf("~");
		if(pos > 0)	{
			reqSymbol =  reqSymbol.substring(0,pos);
		}

		if(!AppConfig.useYahoo){
			reqSymbol = reqSymbol.replace("^", "-");
			reqSymbol = reqSymbol.replace("/", ".");
		}

		// Scans linearly through StockSize entries, whose keys look like "3_" plus the column name
		// from summaryColumns[symbolRow][keyColumn]. The first match wins.
		for(int i = 0; i < stockCount; i++) {
			dataName = i + "_";	

			if(bundle.getString(dataName + AppConfig.summaryColumns[AppConfig.symbolRow][keyColumn])
					.equals(reqSymbol)){
				return i;
			}
		}

		//not found
		return	100;
	}
	
	//////////////////Update Stock Information///////////////////
	private	void updateStockList(){
		int	count;
		//Get Stock Information Data
		count =	preferences.countStockIndexEntries("DJI;^DJI;Dow Jones Industrial Average;-;-@@NIM;^IXIC;NASDAQ Composite;-;-@@SNP;^GSPC;S&P 500;-;-@@NIM;^SOX;PHLX Semiconductor;-;-@@WCB;^RUT;Russell 2000;-;-@@FGI;^FTSE;UK FTSE 100;-;-@@GER;^GDAXI;Germany DAX;-;-@@PAR;^FCHI;France CAC 40;-;-@@VTX;^SSMI;SMI PR;-;-@@TAI;^TWII;Taiwan TSEC weighted index;-;-@@OSA;^N225;Japan Nikkei 225;-;-@@SHH;000001.SS;SSE Composite Index;-;-@@SHZ;399001.SZ;Shenzhen Component;-;-@@SHZ;399107.SZ;SZSE A SHARE INDEX;-;-@@HKG;^HSI;Hong Kong Hang Seng Index;-;-@@NSI;^NSEI;India NIFTY 50;-;-@@Bombay;^BSESN;India S&P BSE SENSEX;-;-@@KSC;^KS11;South Korea Composite Index;-;-@@SES;^STI;Singapore STI Index;-;-@@KLS;^KLSE;FTSE Bursa Malaysia KLCI;-;-@@JKT;^JKII;Indonesia Jakarta Islamic Index;-;-@@ASX;^AORD;Australia ALL ORDINARIES;-;-@@NZE;^NZ50;New Zealand S&P/NZX 50 INDEX GROSS;-;-@@TOR;^GSPTSE;Canada S&P/TSX Composite index;-;-@@SAO;^BVSP;Brazil IBOVESPA;-;-@@MEX;^MXX;IPC MEXICO;-;-@@BUE;^MERV;Argentina MERVAL;-;-@@");

		//Clear the stock table
		for(int i = 0; i < AppConfig.maxStocks; i++)	{
			stockTable[i][0] = "";
			stockTable[i][1] = "";
			stockCids[i] = "";
		}

		int	i;
		if(count > 0)	{
			String stockListBuf = preferences.getStockIndex("DJI;^DJI;Dow Jones Industrial Average;-;-@@NIM;^IXIC;NASDAQ Composite;-;-@@SNP;^GSPC;S&P 500;-;-@@NIM;^SOX;PHLX Semiconductor;-;-@@WCB;^RUT;Russell 2000;-;-@@FGI;^FTSE;UK FTSE 100;-;-@@GER;^GDAXI;Germany DAX;-;-@@PAR;^FCHI;France CAC 40;-;-@@VTX;^SSMI;SMI PR;-;-@@TAI;^TWII;Taiwan TSEC weighted index;-;-@@OSA;^N225;Japan Nikkei 225;-;-@@SHH;000001.SS;SSE Composite Index;-;-@@SHZ;399001.SZ;Shenzhen Component;-;-@@SHZ;399107.SZ;SZSE A SHARE INDEX;-;-@@HKG;^HSI;Hong Kong Hang Seng Index;-;-@@NSI;^NSEI;India NIFTY 50;-;-@@Bombay;^BSESN;India S&P BSE SENSEX;-;-@@KSC;^KS11;South Korea Composite Index;-;-@@SES;^STI;Singapore STI Index;-;-@@KLS;^KLSE;FTSE Bursa Malaysia KLCI;-;-@@JKT;^JKII;Indonesia Jakarta Islamic Index;-;-@@ASX;^AORD;Australia ALL ORDINARIES;-;-@@NZE;^NZ50;New Zealand S&P/NZX 50 INDEX GROSS;-;-@@TOR;^GSPTSE;Canada S&P/TSX Composite index;-;-@@SAO;^BVSP;Brazil IBOVESPA;-;-@@MEX;^MXX;IPC MEXICO;-;-@@BUE;^MERV;Argentina MERVAL;-;-@@");
			String []StockArray = stockListBuf.split("@@");
			int arraySize = StockArray.length;
			i = 0;
			
			for(int j=0; j<arraySize; j++) {
				if(i >= AppConfig.maxStocks) {
					break;
				}
				
				String []data = StockArray[j].split(";"); 
				String	cid = data[0];
				String  stockSymbol = data[1];
				String  stockName = data[2];
				String  stockPrice = data[3];
				String	stockChange = data[4];
				
				stockTable[i][0] = stockSymbol; 
				stockTable[i][1] = stockName;
				stockCids[i] = cid;
				
				if(stockPrice.equals("")){
					stockPrice = "-";
				}
				
				if(stockChange.equals("")){
					stockChange = "-";
				}
				
				// New rows start as "1" because this method runs inside a refresh.
				if(i>=stockRows.size()){
					Map<String,Object> listItem = new HashMap<String,Object>();
					listItem.put("tvStockNumber",stockSymbol);
					listItem.put("tvStockName", stockName);
					
					if(AppConfig.useCid){
						listItem.put("tvTime", "");//Time
					}else{
						listItem.put("tvTime", "-");//Time
					}
					
					listItem.put("tvStrikePrice", stockPrice);
					listItem.put("tvChange", stockChange);
					listItem.put("uiChange", "1");//according to the number of Change display up and down icon
					
					stockRows.add(listItem);
				}else{
					// Only the four text fields are replaced, so the row keeps its last time and
					// percent until new results arrive.
					Map<String,Object> listItem = stockRows.get(i);
					listItem.put("tvStockNumber",stockSymbol);
					listItem.put("tvStockName", stockName);
					listItem.put("tvStrikePrice", stockPrice);
					listItem.put("tvChange", stockChange);
				}
				
				i++;
			}
		}else {
			i = 0;
		}
		
		//Remove other values
		while(i < stockRows.size()) {
			Map<String, Object> listItem = stockRows.get(i);
			if(listItem == null) {
				break;
			}
			stockRows.remove(i);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * onClick calls this before refreshQuotes, and refreshQuotes calls it again, so the button and
	 * the flags are set on both calls.
	 */
	private	void	markListLoading() {
		//Disable button
		disableRefreshButton();

		for(int i = 0; i < AppConfig.maxStocks && i < stockRows.size(); i++) {
			Map<String,Object> listItem = stockRows.get(i);
			listItem.put("uiChange", "1");
		}

		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Writes the rows back in the format the loaders parse, for example "DJI;^DJI;Dow Jones
	 * Industrial Average;-;-@@". An empty row list writes nothing and leaves the stored value
	 * unchanged.
	 */
	private void saveStockList(){
		int size = stockRows.size();
		if(preferences != null && size>0) {
	    	String stockList = "";
			for(int j =0;j<size;j++){
				Map<String,Object> listItem = stockRows.get(j);
				String stockCode = (String)listItem.get("tvStockNumber");
				String stockName = (String)listItem.get("tvStockName");
				String stockPrice = (String)listItem.get("tvStrikePrice");
				String stockChange= (String)listItem.get("tvChange");
				// stockCids[j] lines up with row j only while stockRows stays no larger than
				// AppConfig.maxStocks, which updateStockList keeps true. Rows with an empty code are not
				// saved.
				String cid = stockCids[j];
				
				if(!stockCode.equals("")){
					
					if(stockPrice.equals("")){
						stockPrice = "-";
					}
					
					if(stockChange.equals("")){
						stockChange = "-";
					}
					
					stockList = stockList + cid + ";" + stockCode + ";" 
						+ stockName + ";" + stockPrice 
						+ ";" + stockChange + "@@";
				}
			}
			
			preferences.setStockIndex(stockList);
		}
	}

	/**
	 * Matches each row to its result entry and writes the time, price, percent and change, using
	 * "-" for missing or empty values. It then saves, redraws and ends the refresh.
	 */
	private void applyQuoteResult(Bundle bundle) {
		try {
			int fieldNum = AppConfig.summaryColumns.length;
			String  tempData;
			String  dataName;

			int keyColumn  = AppConfig.keyColumn;

			NumberFormat format = NumberFormat.getInstance();
			format.setMinimumFractionDigits(2);
			int	retStockCount = bundle.getInt("StockSize");
			int count = stockRows.size();

			Map<String,Object>	listItem;
			//Loop for stock  
			for(int  i =  0; i < count; i++) {
				// Rows with no matching result show "-" in every value field.
				int	retIndex = findStockIndex(bundle,stockTable[i][0],stockCids[i]);
				//Store stock number, stock name first, then update again depending on data len
				listItem = stockRows.get(i);
				listItem.put("tvStockNumber", stockTable[i][0]);
				listItem.put("tvStockName",   stockTable[i][1]);
				if(retIndex == 100) {
					if(AppConfig.useCid){
						listItem.put("tvTime", "");
					}else{
						listItem.put("tvTime", "-");
					}
					listItem.put("uiChange","2");
					listItem.put("tvChangePercent", "-");
					listItem.put("tvStrikePrice", "-");
					listItem.put("tvChange", "-");
				} else {
					dataName = retIndex + "_";

					listItem = stockRows.get(i);
					listItem.put("uiChange","2");
					tempData = dataName + AppConfig.summaryColumns[AppConfig.dateTimeRow][keyColumn];
					// An empty value shows as "-", except for the time in cid mode, which shows as
					// "".
					if(bundle.getString(tempData).equals("")){
						if(AppConfig.useCid){
							listItem.put("tvTime", "");
						}else{
							listItem.put("tvTime", "-");
						}
					}else{
						listItem.put("tvTime", bundle.getString(tempData));
					}
					
					tempData = dataName + AppConfig.summaryColumns[AppConfig.priceRow][keyColumn];
					if(bundle.getString(tempData).equals("")){
						listItem.put("tvStrikePrice", "-");
					}else{
						listItem.put("tvStrikePrice", bundle.getString(tempData));
					}
					
					tempData = dataName + AppConfig.summaryColumns[AppConfig.volumeRow][keyColumn];
					tempData =  bundle.getString(tempData);
					
					tempData = dataName + AppConfig.summaryColumns[AppConfig.changePercentRow][keyColumn];
					if(bundle.getString(tempData).equals("")){
						listItem.put("tvChangePercent", "-");
					}else{
						listItem.put("tvChangePercent", bundle.getString(tempData));
					}
					
					tempData = dataName + AppConfig.summaryColumns[AppConfig.changeRow][keyColumn];
					if(bundle.getString(tempData).equals("")){
						listItem.put("tvChange", "-");
					}else{
						listItem.put("tvChange", bundle.getString(tempData));
					}
					
				}
			}
		} catch(Exception e) {
				//Failed to handle various kinds of data due to error......
		}

		// Refresh screen
		adapter.notifyDataSetChanged();
		// Saving right after applying means the latest prices persist. resetListState then sets
		// every uiChange from "2" back to "0".
		saveStockList();
		resetListState();
		dismissProgress();
	}
	
	//As for stock background, different background can be set according to the theme state
	public  void applyTheme(int theme){
		LinearLayout llMain = (LinearLayout)findViewById(R.id.llMain);
		LinearLayout llHeadTitle = (LinearLayout)findViewById(R.id.llHeadTitle);
		LinearLayout llButton   = (LinearLayout)findViewById(R.id.llButton);
		
		TextView tvT00Title = (TextView)findViewById(R.id.tvT00Title);

		// Only themeWhite gets the light layout; any other value gets the dark one.
		if(theme == AppConfig.themeWhite){
			llMain.setBackgroundColor(Color.WHITE);
			llHeadTitle.setBackgroundColor(0xFF1E90FF);
			
			llButton.setBackgroundResource(R.color.button_bar_background); 
			tvT00Title.setTextColor(Color.WHITE);
			stockList.setDivider(new ColorDrawable(Color.parseColor("#FFCC00")));
			stockList.setDividerHeight(2);
			stockList.setSelector(R.drawable.listview_highlight_white_theme);
		}else{
			llMain.setBackgroundColor(Color.BLACK);
			llHeadTitle.setBackgroundResource(R.color.black_theme_title_background);
			
			tvT00Title.setTextColor(Color.WHITE);
			llButton.setBackgroundResource(R.color.black_theme_bar_background);
			stockList.setSelector(R.drawable.listview_highlight_balck_theme);
			stockList.setDivider(new ColorDrawable(Color.parseColor("#FFC8C7CE")));
			stockList.setDividerHeight(2);
		}
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Only the refresh button is handled; clicks from other views fall through with no effect.
		switch(v.getId()){
			case R.id.btnGetStockInfo:
				markListLoading();
				refreshQuotes();
				break;
		}
	}

	private AdManager adManager;
	/**
	 * Copied from AppConfig when the activity is constructed and not reassigned afterwards, so it
	 * matches between onCreate and the lifecycle methods.
	 */
	private boolean adEnabled = AppConfig.adsEnabled;
	public String getStringById(int id) {
		return getString(id);
	}
}
