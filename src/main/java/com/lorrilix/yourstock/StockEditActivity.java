/*
 * Lets the user build one page's stock list. The search button runs a StockSearchThread, whose
 * results come back through SearchHandler into searchRows. A tap on a result goes through
 * addStock, and a tap on a saved row removes it. Both changes end in saveStocks, which rebuilds
 * the page's whole saved string from stockRows and refreshes the lower list. stockRows is loaded
 * from the saved string in onCreate and then kept in step with it, so duplicate checks against the
 * settings and size checks against stockRows agree.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lorrilix.yournsdaqstock.R;

import app.stock.AppConfig;
import app.stock.AppSettings;
import portfolio.StockListAdapter;
import yahooquote.StockSearchThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits the stock list of one page of the main screen (extra "page"): the upper list shows the
 * results of a symbol search, a tap adds one to the page; the lower list shows the page's saved
 * stocks, a tap removes one. Every change is saved at once, and leaving returns RESULT_OK so the
 * main screen reloads the page.
 */
public class StockEditActivity extends Activity implements View.OnClickListener {
    /**
     * FROM keys and TO views are paired by index. makeRow fills the same four keys, and its extra
     * "record" key is bound to no view.
     */
    private static final String[] FROM = {"tvEditSymbol", "tvEditType", "tvEditName", "tvEditExchange"};
    private static final int[] TO = {R.id.tvEditSymbol, R.id.tvEditType, R.id.tvEditName, R.id.tvEditExchange};

    private AppSettings settings;
    private String page;
    private EditText searchText;
    /**
     * Both lists are handed to the adapters, so they are changed in place and then the adapter is
     * notified.
     */
    private final List<Map<String, Object>> searchRows = new ArrayList<>();
    private final List<Map<String, Object>> stockRows = new ArrayList<>();
    private StockListAdapter searchAdapter;
    private StockListAdapter stockAdapter;
    private Toast infoToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AppSettings(this);
        int theme = settings.getTheme();
        setContentView(theme == AppConfig.themeWhite ? R.layout.activity_stock_edit : R.layout.activity_stock_edit_black);
        // The page key picks which saved list is read and written, and every settings call below
        // passes it.
        page = getIntent().getStringExtra("page");
        // Changes are saved as they are made, so every way out (back or done) reports RESULT_OK.
        setResult(RESULT_OK);

        searchText = (EditText) findViewById(R.id.etSearchStock);
        findViewById(R.id.btnSearchStock).setOnClickListener(this);
        findViewById(R.id.btnEditDone).setOnClickListener(this);

        ListView searchList = (ListView) findViewById(R.id.lvSearchResult);
        searchAdapter = new StockListAdapter(this, searchRows, R.layout.stock_edit_list, FROM, TO, theme);
        searchList.setAdapter(searchAdapter);
        // Search rows carry a null record, so addStock builds a new record rather than copying
        // one.
        searchList.setOnItemClickListener((parent, view, position, id) -> addStock(searchRows.get(position)));

        ListView stockList = (ListView) findViewById(R.id.lvEditStock);
        stockAdapter = new StockListAdapter(this, stockRows, R.layout.stock_edit_list, FROM, TO, theme);
        stockList.setAdapter(stockAdapter);
        stockList.setOnItemClickListener((parent, view, position, id) -> {
            // The row is removed by list position, which matches the adapter's position because
            // the adapter shows stockRows directly.
            stockRows.remove(position);
            saveStocks();
        });

        // Saved records have the form type;symbol;name;price;change@@.
        String data = settings.getStockData(page);
        // An empty saved string is skipped, because split would return one empty record and
        // fields[1] would then throw. For "X;ABC;Abc Corp;-;-@@" the split yields one record,
        // since trailing empty pieces are dropped. That gives symbol ABC, type X and name Abc
        // Corp, and the whole record is kept so it is saved back unchanged.
        if (data.length() > 0) {
            for (String record : data.split("@@")) {
                String[] fields = record.split(";");
                stockRows.add(makeRow(fields[1], fields[0], fields[2], exchangeName(fields[0]), record));
            }
        }
        stockAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearchStock) {
            String text = searchText.getText().toString().trim();
            if (text.length() > 0) {
                // Empty text starts no search. The thread reports back through a new SearchHandler
                // bound to the main looper.
                new StockSearchThread(new SearchHandler(), text).start();
            }
        } else if (v.getId() == R.id.btnEditDone) {
            finish();
        }
    }

    private Map<String, Object> makeRow(String symbol, String type, String name, String exchange, String record) {
        Map<String, Object> row = new HashMap<>();
        row.put("tvEditSymbol", symbol);
        row.put("tvEditType", type);
        row.put("tvEditName", name);
        row.put("tvEditExchange", exchange);
        row.put("record", record);
        return row;
    }

    /**
     * Does a linear search of the [code, name] rows of AppConfig.exchangeNames. An unknown code
     * gives "", so the row shows a blank exchange.
     */
    private String exchangeName(String code) {
        for (String[] row : AppConfig.exchangeNames) {
            if (row[0].equals(code)) {
                return row[1];
            }
        }
        return "";
    }

    private void addStock(Map<String, Object> result) {
        String symbol = (String) result.get("tvEditSymbol");
        // Duplicates are checked against this page's saved string, which matches stockRows because
        // every change is saved at once.
        if (settings.containsStockSymbol(symbol, page)) {
            showToast(getString(R.string.str_edit_already_added, symbol));
            return;
        }
        // The limit counts this page's rows only, so at exactly maxStocks rows the add is refused.
        if (stockRows.size() >= AppConfig.maxStocks) {
            showToast(getString(R.string.str_edit_max_stocks, AppConfig.maxStocks));
            return;
        }
        // The exchange code is the type; price and change stay "-" until the main screen's
        // next quote.
        String type = (String) result.get("tvEditType");
        String name = (String) result.get("tvEditName");
        stockRows.add(makeRow(symbol, type, name, exchangeName(type), type + ";" + symbol + ";" + name + ";-;-"));
        saveStocks();
    }

    /**
     * Rewrites the whole page string from stockRows in list order, each record followed by "@@",
     * so the order on screen is the order saved. With no rows it saves an empty string.
     */
    private void saveStocks() {
        StringBuilder data = new StringBuilder();
        for (Map<String, Object> row : stockRows) {
            data.append(row.get("record")).append("@@");
        }
        settings.saveStockData(page, data.toString());
        stockAdapter.notifyDataSetChanged();
    }

    /**
     * One Toast is reused, so a new message replaces the shown text instead of queueing behind it.
     */
    private void showToast(String message) {
        if (infoToast == null) {
            infoToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        infoToast.setText(message);
        infoToast.show();
    }

    /**
     * Bound to the main looper, so handleMessage, and with it every change to searchRows and its
     * adapter, runs on the UI thread.
     */
    private class SearchHandler extends Handler {
        SearchHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // The list is cleared before what is checked, so a failed search also empties the old
            // results before the toast shows.
            searchRows.clear();
            if (msg.what == 1) {
                Bundle data = msg.getData();
                int key = AppConfig.keyColumn;
                for (int i = 0; i < data.getInt("StockSize"); i++) {
                    String[] values = new String[AppConfig.searchColumns.length];
                    for (int row = 0; row < values.length; row++) {
                        // Bundle keys have the form "<result index>_<column key>" and are read in
                        // searchColumns order. makeRow below takes them as symbol, type, name and
                        // exchange.
                        values[row] = data.getString(i + "_" + AppConfig.searchColumns[row][key]);
                    }
                    searchRows.add(makeRow(values[0], values[1], values[2], values[3], null));
                }
            } else {
                showToast(getString(R.string.str_edit_search_failed));
            }
            searchAdapter.notifyDataSetChanged();
        }
    }
}
