/*
 * Shows a stored stock portfolio as a list, fetches quotes for it and works out each stock's
 * profit and the portfolio totals. Portfolio records live in portfolioStore as one "@@"-separated
 * string. loadStocks parses that string into parallel arrays that share their index with the rows
 * in stockItems. refreshList reloads the arrays and starts a quote thread that is given the
 * handler. StockPortfoliosHandler then applies the results, asks for a batch request or resets the
 * rows on error. Edits and deletes rewrite the whole stored string, stamp it with the current
 * locale and call refreshList again.
 */
package com.lorrilix.yourstock.portfolios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.yournsdaqstock.R;

import ads.AdManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import googlequote.GoogleQuoteFetcher;
import portfolio.PortfolioStore;
import portfolio.StockListAdapter;

import googlequote.GoogleBatchQuoteThread;
import googlequote.GoogleCidQuoteThread;

import app.stock.AppConfig;
import app.stock.AppSettings;
import app.stock.SymbolFormatter;

import yahooquote.QuoteFetcher;

public class StockPortfoliosActivity extends Activity implements OnClickListener {
	/**
	 * Created in onCreate and passed to every quote thread, so their results come back through
	 * StockPortfoliosHandler.
	 */
	private Handler handler;
	private int theme;
	
	private ListView stockList;
	
	private NumberFormat numberFormat;
	private String localeCode;
	
	private StockListAdapter adapter;
	private List<Map<String, Object>> stockItems;
	/**
	 * Parallel arrays: index i of each one describes row i of stockItems. They are sized to the
	 * portfolio limit, which is why adding a stock is refused once that limit is reached.
	 */
	private String[] exchanges=new String[AppConfig.maxPortfolioItems],symbols=new String[AppConfig.maxPortfolioItems],names=new String[AppConfig.maxPortfolioItems];
	private float[] buyPrices=new float[AppConfig.maxPortfolioItems],currentPrices=new float[AppConfig.maxPortfolioItems];
	private int[] quantities=new int[AppConfig.maxPortfolioItems];
	private TextView allProfitText,allProfitChangeText,totalCostText,totalCurrentValueText;
	private PopupWindow editPopup;
	/**
	 * Set by a list tap before the edit popup opens. saveEdit reads it to decide which record gets
	 * the newly typed values.
	 */
	private int selectedIndex;
	private Button getInfoButton,addButton,deleteButton;

	private PortfolioStore portfolioStore;
	private GoogleQuoteFetcher quoteRequest;
	private AlertDialog errorDialog;
	/**
	 * Holds "index+symbol" keys ticked in the delete dialog. It is cleared each time that dialog
	 * opens.
	 */
	private ArrayList<CharSequence> pendingDeletes=new ArrayList<CharSequence>();
	private ProgressDialog progressDialog;
	private AdManager adHelper;
	private AppSettings settings;
	private boolean adsEnabled=AppConfig.adsEnabled;
	protected CharSequence[] itemLabels;
	
	public class StockPortfoliosHandler extends Handler {
		public StockPortfoliosHandler() {
			// Bound to the main looper, so handleMessage runs on the UI thread and may touch views
			// even when worker threads post the messages.
			super(Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
			case 5:
			case 8:
			case 101:
			case 103:
				// The progress dialog closes before the error appears, so the two dialogs never
				// overlap.
				dismissProgress();
				// A screen that is closing or gone has no window left to show the error in.
				if (!isFinishing() && !isDestroyed()) {
					showError(getLocalizedString(R.string.str_netwrok_error));
				}
				// Rows fall back to buy totals with "-" placeholders, so no stale quote values
				// remain after a failed request.
				resetQuoteView();
				break;
			case 100:
				// Code 100 carries the ids for a second request, which requestQuotes sends through
				// the batch thread.
				requestQuotes(msg.getData());
				break;
			case 1:
			case 102:
				Bundle data=msg.getData();
				dismissProgress();
				// Codes 1 and 102 carry quote fields keyed "<index>_<column>", which
				// applyQuoteData reads.
				applyQuoteData(data);
				break;
			}
		}
	}
	
	public StockPortfoliosActivity() {
		super();
	}

	/**
	 * Returns true only when the units parse to a nonzero integer and the price parses in the
	 * given format. Every other case shows one toast and returns false. For example, units "2.5"
	 * make parseQuantity return -2, which shows the "correct number of units" message.
	 */
	static boolean validateInput(Context context,NumberFormat numberFormat,String strUnits,String strPrice) {
		boolean ret=false;
		long units=parseQuantity(strUnits);
		if (units==-1) {
			Toast.makeText(context, context.getString(R.string.str_enter_number_of_units_purchased), Toast.LENGTH_SHORT).show();
		}
		else if (units==-2) {
			Toast.makeText(context, context.getString(R.string.str_enter_correct_number_of_units_purchased), Toast.LENGTH_SHORT).show();
		}
		else if (units==0) {
			Toast.makeText(context, context.getString(R.string.str_number_of_units_purchased_is_zero), Toast.LENGTH_SHORT).show();
		}
		else {
			float price=parsePrice(numberFormat,strPrice);
			if (price==-1)	{
				Toast.makeText(context, context.getString(R.string.str_enter_purchase_price_per_unit), Toast.LENGTH_SHORT).show();
			}else if (price==-2) {
				Toast.makeText(context, context.getString(R.string.str_enter_correct_purchase_price_per_unit), Toast.LENGTH_SHORT).show();
			}else {
				ret=true;
			}
		}
		return ret;
	}

	/**
	 * Returns -1 for null or empty text, -2 when parsing throws, and otherwise the parsed value.
	 * With a German format, "1.234,5" gives 1234.5.
	 */
	private static float parsePrice(NumberFormat numberFormat,String str) {
		float ret=-1;
		try {
			if (str!=null && str.length()!=0) {
				Number n=numberFormat.parse(str);
				ret=n.floatValue();
			}
		}catch (Exception e) {
			ret=-2;
		}
		return ret;
	}

	/**
	 * Uses the same codes as parsePrice: -1 for empty, -2 for text that is not an int, so "12"
	 * gives 12 and "abc" gives -2.
	 */
	private static long parseQuantity(String str) {
		long ret=-1;
		try {
			if (str!=null && str.length()!=0) {
				ret=Integer.parseInt(str);
			}
		}catch (Exception e) {
			ret=-2;
		}
		return ret;
	}
	
	private void deleteStocks() {
		showMultiDeleteDialog();
	}

	/**
	 * Setting the field to null lets the next showProgress create a fresh dialog. Any exception
	 * from dismiss is swallowed so it cannot break the caller.
	 */
	private void dismissProgress() {
		try {
			if (progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog=null;
			}
		}catch (Exception e) {}
	}

	private void requestQuotes(Bundle data) {
		if (data==null) {
			dismissProgress();
			return;
		}
		
		// A null bundle or a size of zero or less only closes the progress dialog, so no request
		// is started.
		int count=data.getInt("CidSize");
		if (count<=0) {
			dismissProgress();
			return;
		}
		
		// Joins the values stored under keys "0" to "count-1", each followed by a comma. Two
		// values "a" and "b" give "a,b,".
		String s="";
		for (int i=0; i<count; i++) {
			String field=data.getString(String.valueOf(i));
			s+=field+",";
		}
		String dataUrl=getLocalizedString(R.string.str_new_google_stock_quote_head)+s;
		new GoogleBatchQuoteThread(handler,dataUrl,true).start();
	}
	
	// Returns 100 when the stock is not in the quote data
	private int findStockIndex(Bundle b,String strStockNumber,String exchange) {
		String tmp;
		String[][] fields;
		int size=b.getInt("StockSize");
		// Each quote field is stored in the Bundle under "<index>_<name>", where the name comes
		// from AppConfig.summaryColumns[row][AppConfig.keyColumn].
		int key=AppConfig.keyColumn;
		// Both branches use the same column table. Only the Google branch rewrites the symbol, so
		// "BRK/B" is compared as "BRK.B" and "^X" as "-X".
		if (!AppConfig.useYahoo) {
			fields=AppConfig.summaryColumns;
			tmp=strStockNumber.replace("^", "-").replace("/", ".");
		}
		else {
			fields=AppConfig.summaryColumns;
			tmp=strStockNumber;
		}
		// A linear search over the StockSize entries, returning the first entry whose symbol
		// column matches.
		for (int i=0; i<size; i++) {
			if (b.getString(i+"_"+fields[AppConfig.symbolRow][key]).equals(tmp)) {
				return i;
			}
		}
		return 100;
	}

	/**
	 * Rebuilds the parallel arrays and stockItems from stored data. Each record is
	 * "exchange;symbol;name;buy;current;units", and records are separated by "@@".
	 */
	private void loadStocks() {
		try {
			int count=portfolioStore.getCount();
			String symbol,name,strBuyPrice,strCurrentPrice,strUnits;
			// Every slot is blanked first, so a smaller portfolio leaves no symbols behind from a
			// larger earlier one.
			for (int i=0; i<AppConfig.maxPortfolioItems; i++) {
				symbols[i]="";
				exchanges[i]="";
				names[i]="";
			}
			if (count<=0) {
				return;
			}
			String storedLocale=portfolioStore.getStoredLocale();
			
			// The stored locale tag has the form "lang-COUNTRY", so "de-DE" gives
			// Locale("de","DE"). Prices are read in the locale they were saved in.
			String[] parts=storedLocale.split("-");
			NumberFormat nf=NumberFormat.getNumberInstance(new Locale(parts[0],parts[1]));
			String data=portfolioStore.getStoredData();
			String[] items=data.split("@@");
			int len=items.length;
			// The list is refilled in place, and the rows are later refreshed with
			// notifyDataSetChanged.
			stockItems.clear();
			for (int n=0, i=0; n<len && i<AppConfig.maxPortfolioItems; i++, n++) {
				Map<String, Object> item = new HashMap<String, Object>();
				String[] fields=items[n].split(";");
				String exchange=fields[0];
				symbol=fields[1];
				name=fields[2];
				strBuyPrice=fields[3];
				strCurrentPrice=fields[4];
				strUnits=fields[5];
				
				exchanges[i]=exchange;
				symbols[i]=symbol;
				names[i]=name;
				if (strBuyPrice.length()<=0) {
					buyPrices[i]=0;
				}
				else {
					// The price is parsed in the stored format, formatted with the current
					// two-decimal format and parsed back. This rounds it, so "10.126" becomes
					// "10.13" and then 10.13.
					float tmp=nf.parse(strBuyPrice).floatValue();
					String result2=numberFormat.format(tmp);
					buyPrices[i]=numberFormat.parse(result2).floatValue();
				}
				if (strCurrentPrice.length()<=0) {
					currentPrices[i]=0;
				}
				else {
					float tmp=nf.parse(strCurrentPrice).floatValue();
					String result2=numberFormat.format(tmp);
					currentPrices[i]=numberFormat.parse(result2).floatValue();
				}
				// A non-numeric units field throws, and the handler below then discards the stored
				// data.
				quantities[i]=Integer.valueOf(strUnits);
				item.put("tvStockNumber", SymbolFormatter.normalizeSymbol(symbol,exchange));
				item.put("tvStockPrice", "");
				item.put("tvStockChange", "");
				item.put("tvTotalBuyValue", "");
				item.put("tvTotalCurrentValue", "");
				item.put("tvTotalProfit", "");
				item.put("tvProfitChange", "");
				stockItems.add(item);
			}
		}catch (Exception e) {
			// Any malformed record clears the whole stored portfolio and stamps the current
			// locale, so the next load starts empty instead of failing again.
			portfolioStore.setStoredData("");
			portfolioStore.setStoredLocale(localeCode);
		}
	}
	
	/**
	 * The keys are "index+symbol", matching the keys the multi-choice dialog puts into
	 * pendingDeletes. The current-price field is written empty, so it is reset after a delete.
	 */
	private void deleteSelected() {
		String key,name;
		String result="";
		int count=stockItems.size();
		for (int i=0; i<count; i++) {
			// With symbols ["AAPL","MSFT"] and "1MSFT" pending, only the AAPL record is written
			// back.
			key=i+symbols[i];
			if (!pendingDeletes.contains(key)) {
				name=names[i];
				// Kept rows are rewritten with their buy price in the current format, which
				// matches the localeCode stamped on the data below.
				result+=exchanges[i]+";"+symbols[i]+";"+name+";"+numberFormat.format(buyPrices[i])+";"+";"+String.valueOf(quantities[i])+"@@";
			}
		}
		// refreshList then reloads the arrays from this string and fetches quotes again.
		portfolioStore.setStoredData(result);
		portfolioStore.setStoredLocale(localeCode);
		refreshList();
	}
	
	private void saveStocks() {
		String name;
		String result="";
		int count=stockItems.size();
		for (int i=0; i<count; i++) {
			name=names[i];
			// Each record becomes "exchange;symbol;name;buy;;units@@", so the current price is not
			// kept.
			result+=exchanges[i]+";"+symbols[i]+";"+name+";"+numberFormat.format(buyPrices[i])+";"+";"+String.valueOf(quantities[i])+"@@";
		}
		portfolioStore.setStoredData(result);
		portfolioStore.setStoredLocale(localeCode);
	}
	
	private void fetchQuotes(String strNumbers,int totalCount) {
		String url,msg;
		// An empty code list starts nothing and shows no progress dialog.
		if (strNumbers.length()>0) {
			// The flags pick one of three sources, with the cid request checked first. Each branch
			// shows the progress dialog before starting its thread, and the handler closes it when
			// the thread reports back.
			if (AppConfig.useCid) {
				url=getLocalizedString(R.string.str_new_google_get_cid)+strNumbers+"&output=json";
				msg=getLocalizedString(R.string.str_read_stock_quote);
				showProgress(getLocalizedString(R.string.str_us_stock_info),msg);
				new GoogleCidQuoteThread(handler,url,totalCount,true).start();
			}
			else {
				if (AppConfig.useYahoo) {
					// The Yahoo URL is built from a format string that takes localeCode as its
					// argument, followed by the symbols.
					url=getString(R.string.new_yahoo_url,localeCode)+strNumbers;
					msg=getLocalizedString(R.string.str_read_stock_quote);
					showProgress(getLocalizedString(R.string.str_us_stock_info),msg);
					new QuoteFetcher(handler,url,AppConfig.timeoutMs,AppConfig.timeoutMs).start();
				}
				else {
					url=getLocalizedString(R.string.str_google_stock_quote_head)+"&q="+strNumbers;				
					msg=getLocalizedString(R.string.str_read_stock_quote);
					showProgress(getLocalizedString(R.string.str_us_stock_info),msg);
					quoteRequest=new GoogleQuoteFetcher(handler,url);
					quoteRequest.start();
				}
			}
		}
	}
	
	private void setupItemClick() {
		stockList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				// Taps on positions at or beyond the stored count are ignored, so the arrays are
				// only read where loadStocks filled them.
				if (position>=portfolioStore.getCount()) {
					return;
				}
				selectedIndex=position;
				showEditPopup(symbols[position],names[position],exchanges[position],buyPrices[position],quantities[position]);
			}
		});
	}
	
	private void setupAdapter() {
		String name,symbol;
		stockItems = new ArrayList<Map<String,Object>>();
		String data=portfolioStore.getStoredData();
		String[] items=data.split("@@");
		int len=items.length;
		// "".split("@@") returns one empty element, so an empty store would otherwise make one
		// bogus row.
		if (data.length()<=0) {
			len=0;
		}
		// Rows start with empty quote fields. Prices are not parsed here, because loadStocks fills
		// the arrays on the first refreshList.
		for (int i=0; i<len && i<AppConfig.maxPortfolioItems; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			String[] fields=items[i].split(";");
			String exchange=fields[0];
			symbol=fields[1];
			name=fields[2];
			String strBuyPrice=fields[3];
			String strCurrentPrice=fields[4];
			String strUnits=fields[5];
			item.put("tvStockNumber", SymbolFormatter.normalizeSymbol(symbol,exchange));
			item.put("tvStockPrice", "");
			item.put("tvStockChange", "");
			item.put("tvTotalBuyValue", "");
			item.put("tvTotalCurrentValue", "");
			item.put("tvTotalProfit", "");
			item.put("tvProfitChange", "");
			stockItems.add(item);
		}
		
		adapter=new StockListAdapter(this,stockItems,R.layout.stock_portfolios_list_item,
				new String[] { "tvStockNumber", "tvStockPrice", "tvStockChange","tvTotalBuyValue","tvTotalCurrentValue","tvTotalProfit","tvProfitChange","tvBuyQty1","tvBuyQty2" },
				new int[] {R.id.tvStockNumber,R.id.tvStockName,R.id.tvStrikePrice,R.id.tvChange,R.id.tvBuyQty1,R.id.tvBuyQty2},theme);
		stockList.setAdapter(adapter);
	}
	
	private void resetQuoteView() {
		// Works on the current rows only and leaves the total texts as they are.
		int count=stockItems.size();
		for (int i=0; i<count; i++) {
			Map<String,Object> item=stockItems.get(i);

			float buyPrice=buyPrices[i];
			int unit=quantities[i];
			// For example, a buy price of 10.5 with 3 units shows a buy total of "31.5".
			float totalBuyPrice=buyPrice*unit;
			
			item.put("tvStockNumber", SymbolFormatter.normalizeSymbol(symbols[i],exchanges[i]));
			item.put("tvStockPrice","-");
			// "e" fills the change and percent fields whenever no quote is available.
			item.put("tvStockChange", "e");
			item.put("tvTotalBuyValue",numberFormat.format(totalBuyPrice));
			item.put("tvTotalCurrentValue", "-");
			item.put("tvProfitChange", "e");
			item.put("tvTotalProfit", "-");
			item.put("tvBuyQty1", numberFormat.format(unit));
		}
		adapter.notifyDataSetChanged();
	}
	
	private void updateCount() {
		if (stockItems!=null) {
			TextView countText=(TextView) findViewById(R.id.tvCount);
			// Shows the row count over the limit, so 3 rows with a limit of 10 read "3/10".
			countText.setText(stockItems.size()+"/"+AppConfig.maxPortfolioItems);
		}
	}
	
	private void showError(String message) {
		// Any earlier error dialog is closed first, so only one is on screen at a time.
		if (errorDialog!=null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(getLocalizedString(R.string.str_error_information));
        builder.setMessage(message)
               .setCancelable(false)
               .setPositiveButton(getLocalizedString(R.string.str_ok), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        errorDialog=builder.create();
        errorDialog.show();
	}
	
	private void showEditPopup(String symbol,String name,String exchange,float buyPrice,int units) {
		// A popup that is still showing blocks a second one. A dismissed popup does not, because
		// isShowing is then false.
		if(editPopup!=null && editPopup.isShowing()){
			return;
		}
		
		View layout=null;
		if (theme==AppConfig.themeWhite) {
			layout = getLayoutInflater().inflate(R.layout.stock_portfolios_edit_dialog, null);
		}else {
			layout = getLayoutInflater().inflate(R.layout.stock_portfolios_edit_dialog_black, null);
		}

		final EditText editTextQty = (EditText) layout.findViewById(R.id.dialogEditTextQty);
		final EditText editTextPrice = (EditText) layout.findViewById(R.id.dialogEditTextPrice);
		TextView tvTitle=(TextView) layout.findViewById(R.id.tvTitle);
		Button btnOK=(Button)layout.findViewById(R.id.btnOK);
		Button btnCancel=(Button)layout.findViewById(R.id.btnCancel);
		
		// The fields start with the saved units and with the buy price in the current locale
		// format.
		editTextQty.setText(String.valueOf(units));
		editTextPrice.setText(numberFormat.format(buyPrice));

		tvTitle.setText(name);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strUnits=editTextQty.getText().toString().trim();
				String strPrice=editTextPrice.getText().toString().trim();

				// Nothing is saved while the input is invalid, and the popup stays open so the
				// user can fix it.
				if (!validateInput(getApplicationContext(),numberFormat,strUnits,strPrice)) {
					return;
				}

				// The typed strings are stored as entered. They are in the current locale, which
				// matches the locale saveEdit stamps.
				saveEdit(strUnits,strPrice);
				editPopup.dismiss();
				editPopup = null;
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editPopup.dismiss();
			}
		});
		editPopup = new PopupWindow(layout,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,false);
		editPopup.showAtLocation(layout,Gravity.CENTER, 0, 0);
		// Focus is set after the popup is shown, and update() applies that change to the popup
		// already on screen.
		editPopup.setFocusable(true);
		editPopup.update();
	}

	private void showProgress(String strTitle,String strContent) {
		// An open dialog is reused and only its message changes. The title argument is not shown.
		if (progressDialog==null) {
			progressDialog=ProgressDialog.show(StockPortfoliosActivity.this,null,strContent);
		}
		else {
			progressDialog.setMessage(strContent);
		}
	}

	private void normalizeStoredData() {
		String name;
		String storedLocale=portfolioStore.getStoredLocale();
		// Conversion is skipped when the stored prices already use the current locale.
		if (localeCode.equals(storedLocale)) {
			return;
		}
		
		String strBuyPrice,strCurrentPrice;
		String strNewBuyPrice,strNewCurrentPrice;
		try {
			int count=portfolioStore.getCount();
			if (count<=0) {
				return;
			}
			
			String[] parts=storedLocale.split("-");
			NumberFormat nf=NumberFormat.getNumberInstance(new Locale(parts[0],parts[1]));
			String data=portfolioStore.getStoredData();
			String[] items=data.split("@@");
			int len=items.length;
			String result="";
	
			// AppConfig.maxPortfolioItems>0 does not bound n, so this loop converts every stored record,
			// unlike loadStocks.
			for (int n=0; n<len && AppConfig.maxPortfolioItems>0; n++) {
				Map<String, Object> item = new HashMap<String, Object>();
				String[] fields=items[n].split(";");
				String exchange=fields[0];
				String symbol=fields[1];
				name=fields[2];
				strBuyPrice=fields[3];
				strCurrentPrice=fields[4];
				String strUnits=fields[5];
				
				if (strBuyPrice.length()<=0) {
					// An empty price is written as "0" rather than left empty. Units are copied as
					// text.
					strNewBuyPrice="0";
				}
				else {
					float tmp=nf.parse(strBuyPrice).floatValue();
					// A record saved as "12,5" under "de-DE" becomes "12.5" when the current
					// locale is "en-US".
					strNewBuyPrice=numberFormat.format(tmp);
				}
				
				if (strCurrentPrice.length()<=0) {
					strNewCurrentPrice="0";
				}
				else {
					float tmp=nf.parse(strCurrentPrice).floatValue();
					strNewCurrentPrice=numberFormat.format(tmp);
				}
				
				result+=exchange+";"+symbol+";"+name+";"+strNewBuyPrice+";"+strNewCurrentPrice+";"+strUnits+"@@";
			}
			portfolioStore.setStoredData(result);
			// Stamping the new locale makes later runs return early at the check above.
			portfolioStore.setStoredLocale(localeCode);
		}catch (Exception e) {
			portfolioStore.setStoredData("");
			portfolioStore.setStoredLocale(localeCode);
		}
	}

	private void saveEdit(String strUnits,String strPrice) {
		int count=stockItems.size();
		String exchange,symbol,name,result="";
		String strBuyPrice,strUnitsSaved;
		for (int i=0; i<count; i++) {
			exchange=exchanges[i];
			symbol=symbols[i];
			name=names[i];
			// Only the row chosen by the last list tap takes the new strings. Every other row is
			// rewritten from the arrays.
			if (i==selectedIndex) {
				strBuyPrice=strPrice;
				strUnitsSaved=strUnits;
			}
			else {
				strBuyPrice=numberFormat.format(buyPrices[i]);
				strUnitsSaved=String.valueOf(quantities[i]);
			}
			// The current price field is written empty, as in saveStocks.
			result+=exchange+";"+symbol+";"+name+";"+strBuyPrice+";"+";"+strUnitsSaved+"@@";
		}
		portfolioStore.setStoredData(result);
		portfolioStore.setStoredLocale(localeCode);
		// refreshList reloads the arrays from this string, so buyPrices and quantities pick up the
		// edit.
		refreshList();
	}
	
	private void refreshList() {
		int count=portfolioStore.getCount();
		// The total texts are cleared before fetching, so old totals do not show while the request
		// runs.
		allProfitText.setText("");
		allProfitChangeText.setText("");
		totalCostText.setText("");
		totalCurrentValueText.setText("");
		if (count<=0) {
			stockItems.clear();
			adapter.notifyDataSetChanged();
		}
		else {
			loadStocks();
			String codes="";
			String exchange,symbol;
			// The Yahoo branch sends only the symbol of each stock. The other branch sends
			// "exchange:symbol". With 2 stocks the result is "X:A,Y:B".
			for (int i=0; i<count && i<AppConfig.maxPortfolioItems; i++) {
				symbol=symbols[i];
				exchange=exchanges[i];
				if (AppConfig.useYahoo) {
					codes+=symbol;
					// The comma depends on count-1, so the list has no trailing separator.
					if (i<count-1) {
						codes+=",";
					}
				}
				else {
					codes+=exchange+":"+symbol;
					if (i<count-1) {
						codes+=",";
					}
				}
			}
			// The count goes with the codes because the cid request thread is given the expected
			// number of stocks.
			fetchQuotes(codes,count);
		}
		updateCount();
	}

	private void applyQuoteData(Bundle data) {
		String[][] fields;
		// Both branches pick the same column table.
		if (!AppConfig.useYahoo) {
			fields=AppConfig.summaryColumns;
		}
		else {
			fields=AppConfig.summaryColumns;
		}
		int key=AppConfig.keyColumn;
		int priceRow=AppConfig.priceRow;
		int changeRow=AppConfig.changeRow;

		int idx;
		int count=stockItems.size();
		float allProfit=0;
		float totalCost=0;
		for (int i=0; i<count; i++) {
			try {
				idx=findStockIndex(data,symbols[i],exchanges[i]);

				Map<String,Object> item=stockItems.get(i);
				item.put("tvStockNumber", SymbolFormatter.normalizeSymbol(symbols[i],exchanges[i]));
				item.put("tvStockName", names[i]);
				// A stock missing from the data, or one with an empty price, gets placeholders and
				// adds nothing to the totals.
				if (idx==100) {
					float buyPrice=buyPrices[i];
					int unit=quantities[i];
					float totalBuyPrice=buyPrice*unit;

					item.put("tvStockPrice","-");
					item.put("tvStockChange", "e");
					item.put("tvTotalBuyValue",numberFormat.format(totalBuyPrice));
					item.put("tvTotalCurrentValue", "-");
					item.put("tvProfitChange", "e");
					item.put("tvTotalProfit", "-");
					item.put("tvBuyQty1", numberFormat.format(unit));
				}
				else {
					String strPrice=data.getString(idx+"_"+fields[priceRow][key]);
					if (strPrice.equals("")) {
						float buyPrice=buyPrices[i];
						int unit=quantities[i];
						float totalBuyPrice=buyPrice*unit;

						item.put("tvStockPrice","-");
						item.put("tvStockChange", "e");
						item.put("tvTotalBuyValue",numberFormat.format(totalBuyPrice));
						item.put("tvTotalCurrentValue", "-");
						item.put("tvProfitChange", "e");
						item.put("tvTotalProfit", "-");
						item.put("tvBuyQty1", numberFormat.format(unit));
						// continue skips the totals update below for this row.
						continue;
					}
					// The quote text is parsed with the current locale format. If it fails to
					// parse, the catch below resets every row.
					float price=numberFormat.parse(strPrice).floatValue();

					item.put("tvStockPrice", data.getString(idx+"_"+fields[priceRow][key]));
					String strChange=data.getString(idx+"_"+fields[changeRow][key]);
					if (strChange.equals("")) {
						item.put("tvStockChange", "e");
					}
					else {
						item.put("tvStockChange", data.getString(idx+"_"+fields[changeRow][key]));
					}

					// For example, a buy price of 10 with 5 units and a price of 12 gives a buy
					// total of 50, a current value of 60, and a profit of "+10" with "+20%".
					float totalCurrentValue=price*quantities[i];
					float profit=totalCurrentValue-buyPrices[i]*quantities[i];
					float profitPercent;
					float totalBuyPrice=buyPrices[i]*quantities[i];

					allProfit+=profit;
					totalCost+=totalBuyPrice;

					item.put("tvTotalBuyValue",numberFormat.format(totalBuyPrice));
					item.put("tvTotalCurrentValue",numberFormat.format(totalCurrentValue));
					item.put("tvBuyQty1", numberFormat.format(quantities[i]));

					// The sign is added by hand and the value is formatted as an absolute number,
					// so the text shows exactly one sign.
					if (profit>0) {
						item.put("tvTotalProfit", "+"+numberFormat.format(Math.abs(profit)));
						profitPercent=profit*100/totalBuyPrice;
						item.put("tvProfitChange", "+"+numberFormat.format(Math.abs(profitPercent))+"%");
					} else if (profit<0) {
						item.put("tvTotalProfit", "-"+numberFormat.format(Math.abs(profit)));
						profitPercent=profit*100/totalBuyPrice;
						item.put("tvProfitChange", "-"+numberFormat.format(Math.abs(profitPercent))+"%");
					} else {
						item.put("tvTotalProfit", numberFormat.format(Math.abs(profit)));
						profitPercent=profit*100/totalBuyPrice;
						item.put("tvProfitChange", numberFormat.format(Math.abs(profitPercent))+"%");
					}
				}

				// Totals are refreshed after each stock that was not skipped
				float allProfitPercent=0;
				// When no row has been priced yet, totalCost is 0 and the percentage stays 0.
				if (totalCost!=0) {
					allProfitPercent=allProfit*100/totalCost;
				}
				// The minus sign is removed and the value wrapped in parentheses, so -5 shows as
				// "(5%)". Only the text color shows that it is a loss.
				String tmp=numberFormat.format(allProfitPercent)+"%";
				tmp="("+tmp.replace("-", "")+")";
				totalCostText.setText(numberFormat.format(totalCost));
				// The current total is worked out as cost plus profit, using only priced rows.
				totalCurrentValueText.setText(numberFormat.format(totalCost+allProfit));
				// The two themes differ only in the loss color. A profit of zero is shown as "+0"
				// in white.
				if (theme==AppConfig.themeWhite) {
					if (allProfit>0) {
						allProfitText.setTextColor(Color.GREEN);
						allProfitChangeText.setTextColor(Color.GREEN);
						allProfitText.setText("+"+numberFormat.format(allProfit));
						allProfitChangeText.setText(tmp);
					} else if (allProfit<0) {
						allProfitText.setTextColor(0xFFFF4000);
						allProfitChangeText.setTextColor(0xFFFF4000);
						allProfitText.setText(numberFormat.format(allProfit));
						allProfitChangeText.setText(tmp);
					}
					else {
						allProfitText.setTextColor(Color.WHITE);
						allProfitChangeText.setTextColor(Color.WHITE);
						allProfitText.setText("+"+numberFormat.format(allProfit));
						allProfitChangeText.setText(tmp);
					}
				}
				else {
					if (allProfit>0) {
						allProfitText.setTextColor(Color.GREEN);
						allProfitChangeText.setTextColor(Color.GREEN);
						allProfitText.setText("+"+numberFormat.format(allProfit));
						allProfitChangeText.setText(tmp);
					} else if (allProfit<0) {
						allProfitText.setTextColor(Color.RED);
						allProfitChangeText.setTextColor(Color.RED);
						allProfitText.setText(numberFormat.format(allProfit));
						allProfitChangeText.setText(tmp);
					}
					else {
						allProfitText.setTextColor(Color.WHITE);
						allProfitChangeText.setTextColor(Color.WHITE);
						allProfitText.setText("+"+numberFormat.format(allProfit));
						allProfitChangeText.setText(tmp);
					}
				}
				adapter.notifyDataSetChanged();
				dismissProgress();
			}catch (Exception ex) {
				// The first failing row resets all rows, stops the loop and shows a toast, so
				// totals from part of the list do not stay on screen.
				dismissProgress();
				resetQuoteView();
				Toast.makeText(getApplicationContext(), getLocalizedString(R.string.str_stock_data_not_ready_correct), Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	public String getLocalizedString(int resId) {
		return getString(resId);
	}

	protected void showMultiDeleteDialog() {
		int size=stockItems.size();
		// An empty portfolio opens no dialog.
		if (size<=0) {
			return;
		}
		boolean[] checkedItems=new boolean[size];
		itemLabels=new CharSequence[size];
		// Clearing here stops ticks from a cancelled dialog from affecting this one. All boxes
		// start unchecked, which matches the empty list.
		pendingDeletes.clear();
		for (int i=0; i<size; i++) {
			Map<String,Object> item=stockItems.get(i);
			String name=SymbolFormatter.normalizeSymbol(symbols[i],exchanges[i]);
			itemLabels[i]=name;
		}
		OnMultiChoiceClickListener itemsOnClick=new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog,int which,boolean isChecked) {
				// The key is the row index plus the symbol, so row 0 "AAPL" gives "0AAPL".
				// deleteSelected rebuilds keys the same way.
				String name=which+symbols[which];
				if (isChecked) {
					pendingDeletes.add(name);
				}
				else {
					pendingDeletes.remove(name);
				}
			}
		};

		int curTheme=R.style.white_theme;
		if (theme==AppConfig.themeWhite) {
			curTheme=R.style.white_theme;
		}
		else {
			curTheme=R.style.black_theme;
		}

		Dialog dialog=null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this, curTheme);
		builder.setTitle(getLocalizedString(R.string.str_select_deleted_stock))
				.setMultiChoiceItems(itemLabels, checkedItems, itemsOnClick)
				.setCancelable(false)
				.setPositiveButton(getLocalizedString(R.string.str_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						deleteSelected();
						dialog.dismiss();
					}
				})
				.setNegativeButton(getLocalizedString(R.string.str_cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId()==R.id.btnGetStockPortfoliosInfo) {
			// The refresh button reloads the stored data and fetches quotes, like onResume.
			refreshList();
		}
		else if (v.getId()==R.id.btnAddStockPortfolios) {
			// Adding is blocked once the store already holds AppConfig.maxPortfolioItems stocks, since the arrays are
			// sized to that limit.
			if (portfolioStore.getCount()>=AppConfig.maxPortfolioItems) {
				Toast.makeText(getApplicationContext(), getString(R.string.str_the_max_item)+" "+AppConfig.maxPortfolioItems, Toast.LENGTH_SHORT).show();
				return;
			}
			intent=new Intent();
			intent.setClass(this, StockPortfoliosSearchActivity.class);
			startActivity(intent);
		}
		else if (v.getId()==R.id.btnDeleteStockPortfolios) {
			deleteStocks();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		settings=new AppSettings(this);
		theme=settings.getTheme();
		// The theme chooses the layout here, and later the edit popup layout and the delete dialog
		// style.
		if (theme==AppConfig.themeWhite) {
			setContentView(R.layout.activity_stock_portfolios);
		}
		else {
			setContentView(R.layout.activity_stock_portfolios_black);
		}
		localeCode=settings.getLocaleTag();

		allProfitText=(TextView) findViewById(R.id.tvAllProfit);
		allProfitChangeText=(TextView) findViewById(R.id.tvAllProfitChange);
		totalCostText=(TextView) findViewById(R.id.tvTotalCost);
		totalCurrentValueText=(TextView) findViewById(R.id.tvTotalCurrentValue);
		
		// The locale tag must hold "lang-COUNTRY". The format built from it allows at most two
		// decimals, and all display and storage go through it.
		String[] parts=localeCode.split("-");
		numberFormat=NumberFormat.getNumberInstance(new Locale(parts[0],parts[1]));
		numberFormat.setMaximumFractionDigits(2);
		
		stockList=(ListView) findViewById(R.id.stockPortfoliosList);
		handler=new StockPortfoliosHandler();
		portfolioStore=new PortfolioStore(this);
		if (portfolioStore.getCount()>0) {
			portfolioStore.load();
		}
		// Stored prices are converted before the adapter is built. Later saves stamp localeCode on
		// the whole string, so every record must already be in that locale.
		normalizeStoredData();
		// setupAdapter creates stockItems and the adapter, which the click handler, updateCount
		// and the handler all rely on.
		setupAdapter();
		
		getInfoButton=(Button)findViewById(R.id.btnGetStockPortfoliosInfo);
		getInfoButton.setOnClickListener(this);

		addButton=(Button)findViewById(R.id.btnAddStockPortfolios);
		addButton.setOnClickListener(this);

	    deleteButton=(Button)findViewById(R.id.btnDeleteStockPortfolios);
	    deleteButton.setOnClickListener(this);

	    setupItemClick();
		updateCount();
		 
	    if (adsEnabled) {
	    	adHelper=new AdManager(this);
	    	adHelper.init();
	    }
	}
	
	@Override
	public void onDestroy() {
		if (adsEnabled) {
			adHelper.destroy();
		}
		super.onDestroy();
		// The rows are written back from the arrays before the list is cleared and the store
		// dropped. The current price field is written empty.
		saveStocks();
		stockItems.clear();
		portfolioStore=null;
	}
	
	@Override
	public void onPause() {
		if (adsEnabled) {
			adHelper.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adsEnabled) {
			adHelper.resume();
		}
		// Reloads and fetches quotes each time the screen comes to the front, including the first
		// start and a return from the search screen.
		refreshList();
	}
}
