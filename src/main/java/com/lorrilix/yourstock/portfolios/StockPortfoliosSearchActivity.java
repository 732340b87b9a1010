/*
 * Runs a symbol search on a StockSearchThread and lists the results through the handler. A tap on
 * a result keeps that stock's partial record and enables the add button. The add button checks the
 * portfolio size and the typed units and price, then appends one full record to the store's string
 * and closes. The number format and locale tag both come from the settings, so input is read in
 * the same locale that is saved with it.
 */
package com.lorrilix.yourstock.portfolios;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.yournsdaqstock.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import portfolio.PortfolioStore;
import portfolio.StockListAdapter;

import app.stock.AppConfig;
import app.stock.AppSettings;

import yahooquote.StockSearchThread;

/**
 * Searches a stock, takes the units and buy price of the holding and appends it to the portfolio
 * store; the portfolio reloads the store when it shows again.
 */
public class StockPortfoliosSearchActivity extends Activity implements OnClickListener {
	private NumberFormat numberFormat;
	private String localeCode;
	private PortfolioStore portfolioStore;
	/**
	 * The adapter shows this list directly, so the handler clears and refills it in place.
	 */
	private List<Map<String, Object>> results=new ArrayList<Map<String,Object>>();
	private StockListAdapter adapter;
	/**
	 * Holds the chosen result's "type;symbol;name". A tap on a result sets it, and the add step
	 * completes it.
	 */
	private String record;
	private EditText searchText,unitsText,priceText;
	private TextView selectedText;
	private Button addButton;

	private final Handler handler=new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// On any result other than 1 the old results stay and only a toast appears.
			if (msg.what!=1) {
				Toast.makeText(getApplicationContext(), getString(R.string.str_netwrok_error), Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle data=msg.getData();
			int key=AppConfig.keyColumn;
			results.clear();
			for (int i=0; i<data.getInt("StockSize"); i++) {
				// searchColumns rows: symbol, exchange code, company, exchange name
				String symbol=data.getString(i+"_"+AppConfig.searchColumns[0][key]);
				String name=data.getString(i+"_"+AppConfig.searchColumns[2][key]);
				Map<String, Object> item=new HashMap<String, Object>();
				item.put("tvStockNumber", symbol);
				// The exchange name is added in brackets to the shown name only; the record keeps
				// the plain name.
				item.put("tvStockName", name+" ("+data.getString(i+"_"+AppConfig.searchColumns[3][key])+")");
				// The portfolio stores the type first: "type;symbol;name;buyPrice;currentPrice;units".
				// A ";" in the name would shift the fields and fail the whole portfolio's load.
				item.put("record", data.getString(i+"_"+AppConfig.searchColumns[1][key])+";"+symbol+";"+name.replace(";", ","));
				results.add(item);
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSettings settings=new AppSettings(this);
		int theme=settings.getTheme();
		if (theme==AppConfig.themeWhite) {
			setContentView(R.layout.activity_stock_portfolios_search);
		}
		else {
			setContentView(R.layout.activity_stock_portfolios_search_black);
		}
		localeCode=settings.getLocaleTag();
		// The tag must have a language part and a country part: "en-US" becomes Locale("en",
		// "US").
		String[] parts=localeCode.split("-");
		numberFormat=NumberFormat.getNumberInstance(new Locale(parts[0],parts[1]));
		portfolioStore=new PortfolioStore(this);

		searchText=(EditText) findViewById(R.id.etPortfolioSearch);
		unitsText=(EditText) findViewById(R.id.etPortfolioUnits);
		priceText=(EditText) findViewById(R.id.etPortfolioPrice);
		selectedText=(TextView) findViewById(R.id.tvPortfolioSelected);
		findViewById(R.id.btnPortfolioSearch).setOnClickListener(this);
		addButton=(Button) findViewById(R.id.btnPortfolioAdd);
		addButton.setOnClickListener(this);

		ListView list=(ListView) findViewById(R.id.lvPortfolioSearchResult);
		adapter=new StockListAdapter(this,results,R.layout.stock_portfolios_search_item,
				new String[] { "tvStockNumber", "tvStockName" },
				new int[] {R.id.tvStockNumber,R.id.tvStockName},theme);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				Map<String, Object> item=results.get(position);
				record=(String) item.get("record");
				selectedText.setText(item.get("tvStockNumber")+" "+item.get("tvStockName"));
				// record is set before the add button is enabled.
				addButton.setEnabled(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btnPortfolioSearch) {
			new StockSearchThread(handler,searchText.getText().toString().trim()).start();
			return;
		}
		// Only the search and add buttons use this listener, so anything past the search branch is
		// an add. The size check comes first, so a full portfolio refuses the add before the input
		// is read.
		if (portfolioStore.getCount()>=AppConfig.maxPortfolioItems) {
			Toast.makeText(getApplicationContext(), getString(R.string.str_the_max_item)+" "+AppConfig.maxPortfolioItems, Toast.LENGTH_SHORT).show();
			return;
		}
		// With record "X;ABC;Abc Corp", price "12.5" and units "100", the store gains "X;ABC;Abc
		// Corp;12.5;;100@@", with the current price left empty.
		String strUnits=unitsText.getText().toString().trim();
		String strPrice=priceText.getText().toString().trim();
		// When validateInput returns false, the activity stays open and nothing is stored.
		if (!StockPortfoliosActivity.validateInput(getApplicationContext(),numberFormat,strUnits,strPrice)) {
			return;
		}
		// Like the edit popup, the price is kept as typed, in the current locale stored with it.
		portfolioStore.setStoredData(portfolioStore.getStoredData()+record+";"+strPrice+";;"+strUnits+"@@");
		// Stores the tag of the locale the price was typed in, alongside the data.
		portfolioStore.setStoredLocale(localeCode);
		finish();
	}
}
