/*
 * Main stock-list screen: it shows the saved stocks of one of three pages, asks a background
 * fetcher for their quotes and writes the results back to AppSettings. Each page is stored as a
 * text of records, which setupStockList and later reloadStockRows parse into stockTable,
 * stockTypes and the stockRows maps behind StockListAdapter; these three must stay aligned by
 * index. refreshQuotes builds a symbol list, and fetchQuotes starts one of three worker paths
 * chosen by AppConfig flags. Workers report to MessageHandler on the main looper, which hands
 * results to applyQuoteBundle, handleCidBundle, fetchNextPage and the error paths. The refreshing
 * flag, set by markAllRefreshing and cleared by resetListState, keeps clicks out while a request
 * is in flight.
 */
package com.lorrilix.yourstock;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.blog.BlogActivity;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;

import com.google.android.gms.ads.MobileAds;

import googlequote.GoogleQuoteFetcher;
import googlequote.GoogleQuoteThread;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import googlequote.GoogleBatchQuoteThread;
import googlequote.GoogleCidQuoteThread;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import portfolio.StockListAdapter;

import app.stock.AppConfig;
import app.stock.AppSettings;
import app.stock.StockLists;
import app.stock.SymbolFormatter;

import yahooquote.QuoteFetcher;

/**
 * The activity is the click listener for its own toolbar buttons, and onClick routes them by view
 * id. The completion and error paths in MessageHandler call resetListState, which re-enables the
 * buttons that markAllRefreshing disabled.
 */
public class StockMainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * This holds the last stamp read in handleQuoteUpdate, and it is handed to the next
     * GoogleQuoteThread that startQueryThread creates.
     */
    private String lastStamp;
    private GoogleQuoteFetcher quoteFetcher;
    private GoogleQuoteThread queryThread = null;
    private boolean pendingQuery;
    private boolean paused = false;
    /**
     * This table is parallel to stockRows by index: column 0 holds the raw symbol as stored in
     * settings and column 1 holds the name. Every reload blanks all slots to "", and only the rows
     * it loads are filled again. SymbolFormatter output goes only into the row maps, so requests
     * and saves are always built from these raw values.
     */
    private String[][] stockTable = new String[AppConfig.maxStocks][2];
    /**
     * This holds the type prefix for the same index as stockTable. It is sent as "type:number"
     * when AppConfig.useYahoo is false, and it is saved as the first field of each stored record.
     */
    private String[] stockTypes = new String[AppConfig.maxStocks];

    // 刷新期间为 true，此时禁止点击列表项。
    private boolean refreshing = false;
    private MessageHandler messageHandler;

    // 1:第一页; 2:第二页; 3:第三页。
    private String currentPage;
    /**
     * stockCount is the number of rows the last reload filled, and it bounds which list positions
     * are clickable. numberFormatIndex and themeId are working copies that the radio listeners
     * change before a popup's OK button compares them with settings. reminderCount is read from
     * settings in onCreate and decides between the reminder and the rate prompt.
     */
    private int stockCount, numberFormatIndex, reminderCount, dataSourceIndex, themeId;
    private String yahooDomain;

    /**
     * This is the store for page records, the current page, theme, number format and reminder
     * counters. It is created in onCreate, so nothing that reads it can run before that.
     */
    private AppSettings settings;
    private long lastBackPressTime;
    private Toast exitToast ;

    private ProgressDialog progressDialog;
    private StockLists stockLists = new StockLists();
    private AdManager adManager;
    /**
     * The flag is copied from AppConfig when the activity is constructed. onCreate, onPause,
     * onResume and onDestroy each test it before touching adManager, which is created only when
     * the flag is true.
     */
    private boolean adsEnabled = AppConfig.adsEnabled;
    /**
     * This flag lets showRateDialog run at most once per activity instance, because the first
     * completed batch in applyQuoteBundle clears it on both of its branches.
     */
    private boolean reminderPending = true;

    private Button refreshButton;
    private Button editButton;
    private Button page1Button;
    private Button page2Button;
    private Button page3Button;
    private Button settingButton;
    private Button portfolioButton;

    private ListView stockListView;
    /**
     * The list holds one map per visible row, keyed by the names the adapter binds, plus uiChange.
     * This activity sets uiChange to "0", "1" or "2" and leaves its meaning to StockListAdapter.
     * The list is created once in setupStockList, and later reloads resize it in place so the
     * adapter keeps the same list object.
     */
    private List<Map<String, Object>> stockRows;
    private StockListAdapter listAdapter;
    private Toast infoToast;
    private PopupWindow numberFormatPopup;
    private PopupWindow themePopup;

    /**
     * This swaps each refresh, edit, portfolio and page button to its pressed drawable and
     * disables it; it is called through markAllRefreshing. The settings button is left active, so
     * the menu still opens while a request runs.
     */
    private void disableButtons() {
        refreshButton.setEnabled(false);
        refreshButton.setBackgroundResource(R.drawable.img_refresh_down);

        editButton.setEnabled(false);
        editButton.setBackgroundResource(R.drawable.img_editor_down);

        portfolioButton.setEnabled(false);
        portfolioButton.setBackgroundResource(R.drawable.img_portfolio_down);

        page1Button.setEnabled(false);
        page1Button.setBackgroundResource(R.drawable.ic_page_1_down);

        page2Button.setEnabled(false);
        page2Button.setBackgroundResource(R.drawable.ic_page_2_down);

        page3Button.setEnabled(false);
        page3Button.setBackgroundResource(R.drawable.ic_page_3_down);
    }

    /**
     * It does nothing when no dialog exists, and any exception from dismiss is swallowed. Setting
     * the field to null makes the next showProgress call build a new dialog.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * This enables all three page buttons, so callers follow it with updatePageButtons to disable
     * the current page's button again, as resetListState does.
     */
    private void enableButtons() {
        refreshButton.setEnabled(true);
        refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);

        editButton.setEnabled(true);
        editButton.setBackgroundResource(R.drawable.img_editor_selector);

        portfolioButton.setEnabled(true);
        portfolioButton.setBackgroundResource(R.drawable.img_portfolio_selector);

        page1Button.setEnabled(true);
        page1Button.setBackgroundResource(R.drawable.ic_page_1_up);

        page2Button.setEnabled(true);
        page2Button.setBackgroundResource(R.drawable.ic_page_2_up);

        page3Button.setEnabled(true);
        page3Button.setBackgroundResource(R.drawable.ic_page_3_up);
    }

    /**
     * Exiting takes two presses: a press within 2500 ms of the previous one finishes the activity
     * through super.onBackPressed, and any other press shows the toast and records the time.
     * lastBackPressTime starts at 0, so the first press lands in the toast branch. For example,
     * presses at 10,000 and 11,800 ms are 1,800 apart and exit, while a later press at 15,000 is
     * 3,200 after 11,800 and only shows the toast again. If anything throws, the activity exits
     * directly.
     */
    private void handleBackPress() {
        try {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime <= 2500) {
                if (exitToast != null) {
                    exitToast.cancel();
                }
                super.onBackPressed();
                return;
            }

            // The toast is built once and reused for later presses, and it is cancelled just
            // before the activity exits.
            if (exitToast == null) {
                exitToast = Toast.makeText(this,  R.string.exit_message, Toast.LENGTH_LONG);
            }

            exitToast.show();
            lastBackPressTime = currentTime;
        } catch (Exception ignored) {
            super.onBackPressed();
        }
    }

    /**
     * This is the second step of the CID path and handles message 100. The bundle carries CidSize
     * ids under the keys "0", "1" and so on; they are joined into one batch quote URL, and
     * GoogleBatchQuoteThread is started with the bundle's ending flag. Message 102 later reads an
     * "ending" value to choose between finishing and fetchNextPage. A null bundle or a count of
     * zero or less unlocks the list and closes the progress dialog instead.
     */
    private void handleCidBundle(Bundle data) {
        if (data == null) {
            resetListState();
            dismissProgress();
            return;
        }

        int cidCount = data.getInt("CidSize");
        if (cidCount <= 0) {
            resetListState();
            dismissProgress();
            return;
        }

        // Each id is followed by a comma, so ids "11" and "22" give "11,22,".
        String cidList = "";
        for (int i = 0; i < cidCount; i++) {
            String cid = data.getString(String.valueOf(i));
            cidList = cidList + cid + ",";
        }

        boolean finalPage = data.getBoolean("ending");
        String quoteUrl = getResString(R.string.str_new_google_stock_quote_head) + cidList;
        new GoogleBatchQuoteThread(messageHandler, quoteUrl, finalPage).start();
    }

    // 未找到时返回 100。
    private int findStockIndex(Bundle data, String symbol, String type) {
        // This is a linear search over the bundle's per-stock keys, which have the form
        // "<index>_<key>"; the key is taken from the symbol row of AppConfig.summaryColumns. Only
        // the symbol is compared. For example, with StockSize 3 and the symbol stored under index
        // 2, the result is 2, and applyQuoteBundle tests for 100 to detect a miss.
        int count = data.getInt("StockSize");
        String numberKey = AppConfig.summaryColumns[AppConfig.symbolRow][AppConfig.keyColumn];
        for (int i = 0; i < count; i++) {
            String current = data.getString(i + "_" + numberKey);
            if (current.equals(symbol)) {
                return i;
            }
        }
        return 100;
    }

    /**
     * This rebuilds the current page from settings but keeps the stockRows object, so the adapter
     * stays bound to it. The stored text is made of "type;number;name;price;change" records joined
     * by "@@". For example, "T;XYZ;Other;;0.4" loads with price "-". A record skipped by the
     * AppConfig.useYahoo test does not advance visibleCount, so the records after it move up one
     * slot.
     */
    private void reloadStockRows() {
        int count = settings.countStockEntries(currentPage);
        int visibleCount = 0;

        // Every slot is blanked first so that indexes at or past the new count never keep a symbol
        // from the previous page. saveStockRows, refreshQuotes and fetchNextPage read these arrays
        // by index.
        for (int i = 0; i < AppConfig.maxStocks; i++) {
            stockTable[i][0] = "";
            stockTable[i][1] = "";
            stockTypes[i] = "";
        }

        if (count > 0) {
            String[] savedRows = settings.getStockData(currentPage).split("@@");
            for (String row : savedRows) {
                if (visibleCount >= AppConfig.maxStocks) {
                    break;
                }

                String[] parts = row.split(";");
                String type = parts[0];
                String number = parts[1];
                String name = parts[2];
                String price = parts[3];
                String change = parts[4];

                if (AppConfig.useYahoo && type.equals("INDEXASX") && number.equals("XTO")) {
                    continue;
                }

                stockTable[visibleCount][0] = number;
                stockTable[visibleCount][1] = name;
                stockTypes[visibleCount] = type;

                if (price.equals("")) {
                    price = "-";
                }
                if (change.equals("")) {
                    change = "-";
                }

                // The formatted symbol is used for display only; stockTable keeps the raw number.
                String displayNumber = SymbolFormatter.normalizeSymbol(number, type);

                // Existing row maps are reused in place, and new ones are appended only past the
                // current size. Reused maps also get tvTime and tvChangePercent reset, so no quote
                // of the previous page stays; uiChange is set only on new maps.
                if (visibleCount >= stockRows.size()) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("tvStockNumber", displayNumber);
                    item.put("tvStockName", name);
                    if (AppConfig.useCid) {
                        item.put("tvTime", "");
                    } else {
                        item.put("tvTime", "-");
                    }
                    item.put("tvStrikePrice", price);
                    item.put("tvChange", change);
                    item.put("uiChange", "1");
                    stockRows.add(item);
                } else {
                    Map<String, Object> item = stockRows.get(visibleCount);
                    item.put("tvStockNumber", displayNumber);
                    item.put("tvStockName", name);
                    item.put("tvStrikePrice", price);
                    item.put("tvChange", change);
                    item.put("tvTime", AppConfig.useCid ? "" : "-");
                    item.put("tvChangePercent", "-");
                }

                visibleCount++;
            }
        }

        // This drops maps left over from a longer previous page by removing at the same index
        // until the size equals visibleCount. For example, with 8 maps and 5 loaded rows it
        // removes index 5 three times, taking out the original rows 5, 6 and 7.
        while (visibleCount < stockRows.size()) {
            Map<String, Object> item = stockRows.get(visibleCount);
            if (item == null) {
                break;
            }
            stockRows.remove(visibleCount);
        }

        // setupItemClick uses stockCount to ignore clicks past the last loaded row.
        stockCount = visibleCount;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The launcher is registered in a field initializer, so registration happens at construction,
     * before the activity starts. Only an OK result calls refreshQuotes, which rereads the page
     * from settings and requests quotes; any other result leaves the list as it is.
     */
    ActivityResultLauncher<Intent> editorLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            refreshQuotes();
        }
    });

    /**
     * This enters the refreshing state: item clicks are ignored, buttons are disabled and every
     * existing row gets uiChange "1". resetListState undoes all three.
     */
    private void markAllRefreshing() {
        refreshing = true;
        disableButtons();

        for (int i = 0; i < AppConfig.maxStocks; i++) {
            if (i >= stockRows.size()) {
                break;
            }
            stockRows.get(i).put("uiChange", "1");
        }

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The rows are flagged and the buttons disabled before the new page's rows are swapped in, and
     * then refreshQuotes rereads settings and sends the request.
     */
    private void refreshAfterPageChange() {
        markAllRefreshing();
        reloadStockRows();
        refreshQuotes();
    }

    /**
     * This serialises the rows into the record format that reloadStockRows parses. It takes the
     * raw symbol and type from the arrays and the latest price, change and name from the maps, so
     * fetched quotes persist across page switches and launches. Rows with an empty symbol are
     * skipped, and blank values become "-". For example, a row with T, ABC, Name, 12.5 and ""
     * saves as "T;ABC;Name;12.5;-@@". It writes under whatever currentPage holds at the moment of
     * the call.
     */
    private void saveStockRows() {
        String saveList = "";
        int rowCount = stockRows.size();
        for (int i = 0; i < rowCount; i++) {
            Map<String, Object> item = stockRows.get(i);
            String number = stockTable[i][0];
            String name = (String) item.get("tvStockName");
            String price = (String) item.get("tvStrikePrice");
            String change = (String) item.get("tvChange");
            String type = stockTypes[i];

            if (!number.equals("")) {
                if (price.equals("")) {
                    price = "-";
                }
                if (change.equals("")) {
                    change = "-";
                }
                saveList = saveList + type + ";" + number + ";" + name + ";" + price + ";" + change + "@@";
            }
        }

        settings.saveStockData(currentPage, saveList);
    }

    /**
     * The raw symbol, name, type and current page are passed as extras. The position must be below
     * stockCount, which the item click listener checks before calling this.
     */
    private void openStockDetail(int position) {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putString("stockNumber", stockTable[position][AppConfig.keyColumn]);
        data.putString("stockName", stockTable[position][AppConfig.stockNameIndex]);
        data.putString("stockType", stockTypes[position]);
        data.putString("page", currentPage);
        intent.putExtras(data);
        intent.setClass(this, SingleStockActivity.class);
        startActivity(intent);
    }

    /**
     * batchDone saves the rows, unlocks the list, and runs the reminder or rating step afterwards.
     * resetMissing decides whether stocks missing from data are reset to "-". Any exception while
     * filling rows is swallowed, and the finishing steps still run when batchDone is true.
     */
    private void applyQuoteBundle(Bundle data, boolean batchDone, boolean resetMissing) {
        try {
            int keyCount = AppConfig.summaryColumns.length;
            int stockKeyIndex = AppConfig.keyColumn;
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMinimumFractionDigits(2);

            int stockSize = data.getInt("StockSize");
            int visibleCount = stockRows.size();

            // The loop walks the visible rows and looks each one up in the bundle, so the bundle
            // may hold fewer stocks than the list, or hold them in a different order.
            for (int i = 0; i < visibleCount; i++) {
                int dataIndex = findStockIndex(data, stockTable[i][0], stockTypes[i]);
                Map<String, Object> item = stockRows.get(i);

                item.put("tvStockNumber", SymbolFormatter.normalizeSymbol(stockTable[i][0], stockTypes[i]));
                item.put("tvStockName", stockTable[i][1]);

                // A dataIndex of 100 is the not-found result of findStockIndex. With resetMissing
                // false, the row keeps its previous values so an earlier batch's quotes are not
                // wiped. With resetMissing true, the row is reset to "-".
                if (dataIndex == 100) {
                    if (!resetMissing) {
                        continue;
                    }
                    if (AppConfig.useCid) {
                        item.put("tvTime", "");
                    } else {
                        item.put("tvTime", "-");
                    }
                    item.put("uiChange", "2");
                    item.put("tvChangePercent", "-");
                    item.put("tvStrikePrice", "-");
                    item.put("tvChange", "-");
                    continue;
                }

                // Per-stock values are read as "<dataIndex>_<key>", the same scheme findStockIndex
                // searches. An empty price, percent or change becomes "-". An empty time becomes
                // "" when AppConfig.useCid is set and "-" otherwise, matching the time column that
                // rows start with in each mode.
                String prefix = dataIndex + "_";
                item = stockRows.get(i);
                item.put("uiChange", "2");

                String timeKey = AppConfig.summaryColumns[AppConfig.dateTimeRow][stockKeyIndex];
                String time = data.getString(prefix + timeKey);
                if (time.equals("")) {
                    if (AppConfig.useCid) {
                        item.put("tvTime", "");
                    } else {
                        item.put("tvTime", "-");
                    }
                } else {
                    item.put("tvTime", data.getString(prefix + timeKey));
                }

                String priceKey = AppConfig.summaryColumns[AppConfig.priceRow][stockKeyIndex];
                String price = data.getString(prefix + priceKey);
                if (price.equals("")) {
                    item.put("tvStrikePrice", "-");
                } else {
                    item.put("tvStrikePrice", data.getString(prefix + priceKey));
                }

                String volumeKey = AppConfig.summaryColumns[AppConfig.volumeRow][stockKeyIndex];
                data.getString(prefix + volumeKey);

                String percentKey = AppConfig.summaryColumns[AppConfig.changePercentRow][stockKeyIndex];
                String percent = data.getString(prefix + percentKey);
                if (percent.equals("")) {
                    item.put("tvChangePercent", "-");
                } else {
                    item.put("tvChangePercent", data.getString(prefix + percentKey));
                }

                String changeKey = AppConfig.summaryColumns[AppConfig.changeRow][stockKeyIndex];
                String change = data.getString(prefix + changeKey);
                if (change.equals("")) {
                    item.put("tvChange", "-");
                } else {
                    item.put("tvChange", data.getString(prefix + changeKey));
                }
            }

            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            if (batchDone) {
                saveStockRows();
            }
        } catch (Exception ignored) {
        }

        if (!batchDone) {
            return;
        }

        resetListState();
        dismissProgress();

        // This step runs only after a finished batch. With reminderCount below 86, showReminder
        // runs and sets the count to 86, and reminderPending is cleared, so later batches of this
        // instance show neither prompt. With 86 or more, the rate prompt appears only on the first
        // finished batch of the instance, while reminderPending is still set.
        if (reminderCount < 86) {
            reminderPending = false;
            showReminder();
        } else {
            if (reminderPending) {
                showRateDialog();
            }
            reminderPending = false;
        }
    }

    /**
     * The editor is launched through editorLauncher rather than startActivity so that the result
     * callback can refresh the list. onClick saves the rows first, so settings hold the current
     * quotes when the editor starts.
     */
    private void openStockEditor() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putString("page", currentPage);
        intent.putExtras(data);
        intent.setClass(this, StockEditActivity.class);
        editorLauncher.launch(intent);
    }

    /**
     * This replaces queryThread with a new thread that is given lastStamp. onDestroy cancels and
     * joins whichever thread the field holds last.
     */
    private void startQueryThread() {
        queryThread = new GoogleQuoteThread(this, messageHandler, lastStamp);
        queryThread.start();
    }

    private void openPortfolios() {
        Intent intent = new Intent();
        intent.setClass(this, StockPortfoliosActivity.class);
        startActivity(intent);
    }

    /**
     * This handles message 8. Each row with a symbol keeps its number and name but shows "-" for
     * price and change, while tvTime and tvChangePercent keep their earlier values. The list is
     * then unlocked and the dialog closed.
     */
    private void markQuotesUnavailable() {
        int keyCount = AppConfig.summaryColumns.length;
        int stockKeyIndex = AppConfig.keyColumn;
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(2);
        int visibleCount = stockRows.size();

        for (int i = 0; i < visibleCount; i++) {
            Map<String, Object> item = stockRows.get(i);
            if (!stockTable[i][0].equals("")) {
                item.put("tvStockNumber", SymbolFormatter.normalizeSymbol(stockTable[i][0], stockTypes[i]));
                item.put("tvStockName", stockTable[i][1]);
                item.put("uiChange", "2");
                item.put("tvStrikePrice", "-");
                item.put("tvChange", "-");
            }
        }

        listAdapter.notifyDataSetChanged();
        resetListState();
        dismissProgress();
    }

    /**
     * The request path is chosen by AppConfig flags in this order: useCid, then useYahoo, then the
     * default GoogleQuoteFetcher. Each path shows the progress dialog and starts a worker that
     * reports to messageHandler. An empty symbol list starts nothing.
     */
    private void fetchQuotes(String symbols, int totalCount) {
        if (symbols.length() <= 0) {
            return;
        }

        if (AppConfig.useCid) {
            String cidUrl = getResString(R.string.str_new_google_get_cid) + symbols + "&output=json";
            showProgress(getResString(R.string.str_us_stock_info), getResString(R.string.str_read_stock_quote));
            // finalBatch is true when every stock fits in one request. For example, with an
            // AppConfig.cidBatchSize of 14 and 10 stocks it is true; with 20 stocks it is false and
            // fetchNextPage requests the rest.
            boolean finalBatch = totalCount <= AppConfig.cidBatchSize;
            new GoogleCidQuoteThread(messageHandler, cidUrl, totalCount, finalBatch).start();
            return;
        }

        if (AppConfig.useYahoo) {
            // The AppConfig.useYahoo path fills a format string with yahooDomain, which is read
            // again from settings whenever the number format changes.
            String quoteUrl = getString(R.string.new_yahoo_url, yahooDomain) + symbols;
            showProgress(getResString(R.string.str_us_stock_info), getResString(R.string.str_read_stock_quote));
            QuoteFetcher fetcher = new QuoteFetcher(messageHandler, quoteUrl, AppConfig.timeoutMs, AppConfig.queryTypeStocks);
            fetcher.start();
            return;
        }

        // The default path sends the fixed INDEXDJX entry that refreshQuotes places in front of
        // the page's symbols.
        String quoteUrl = getResString(R.string.str_google_stock_quote_head) + "&q=" + symbols;
        showProgress(getResString(R.string.str_us_stock_info), getResString(R.string.str_read_stock_quote));
        quoteFetcher = new GoogleQuoteFetcher(messageHandler, quoteUrl, AppConfig.timeoutMs, AppConfig.queryTypeStocks);
        quoteFetcher.start();
    }

    /**
     * This handles QueryType AppConfig.queryTypeIndices. The stamp in fields[3] becomes lastStamp.
     * When it differs from settings.getLastUpdateStockDate, the page is refreshed, or unlocked if
     * it is empty, and startQueryThread launches a new GoogleQuoteThread with the new stamp. When
     * the stamps match, only the refresh or the unlock runs. A change other than "-" requires
     * fields[0] and fields[1] to parse as floats.
     */
    private void handleQuoteUpdate(Bundle data) {
        String[] fields = AppConfig.stockFields;
        // The numbers are read only when the change is not "-", an unavailable quote. The
        // formatted differences computed below are discarded.
        data.getString(fields[2]);
        String stamp = data.getString(fields[3]);
        String change = data.getString(fields[4]);
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(2);

        if (!change.equals("-")) {
            float previousClose = Float.parseFloat(data.getString(fields[1]));
            float last = Float.parseFloat(data.getString(fields[0]));
            if (last > previousClose) {
                formatter.format(last - previousClose);
            } else if (last < previousClose) {
                formatter.format(previousClose - last);
            } else {
                formatter.format(0.0);
            }
        }

        String previousStamp = settings.getLastUpdateStockDate();
        lastStamp = stamp;
        if (!stamp.equals(previousStamp)) {
            if (settings.countStockEntries(currentPage) > 0) {
                refreshQuotes();
            } else {
                dismissProgress();
                resetListState();
            }
            startQueryThread();
            return;
        }

        if (settings.countStockEntries(currentPage) > 0) {
            refreshQuotes();
        } else {
            dismissProgress();
            resetListState();
        }
    }

    /**
     * This handles QueryType AppConfig.queryTypeStamp. It refreshes only when the page has stored
     * stocks and the activity is not paused; otherwise it unlocks the list. A message that arrives
     * while another activity is in front therefore does not start a new request.
     */
    private void handleChangeUpdate(Bundle data) {
        String[] fields = AppConfig.stockFields;
        data.getString(fields[2]);
        data.getString(fields[3]);
        String change = data.getString(fields[4]);
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(2);

        if (!change.equals("-")) {
            float previousClose = Float.parseFloat(data.getString(fields[1]));
            float last = Float.parseFloat(data.getString(fields[0]));
            if (last > previousClose) {
                formatter.format(last - previousClose);
            } else if (last < previousClose) {
                formatter.format(previousClose - last);
            } else {
                formatter.format(0.0);
            }
        }

        if (settings.countStockEntries(currentPage) > 0 && !paused) {
            refreshQuotes();
            return;
        }

        resetListState();
        dismissProgress();
    }

    /**
     * This is the first build, run from onCreate. Unlike reloadStockRows, it creates a new
     * stockRows list and a new adapter bound to it, and it skips records with fewer than five
     * fields without moving displayIndex, so "T;ABC" is ignored. New rows start with uiChange "0"
     * and have no tvChangePercent until a quote arrives.
     */
    private void setupStockList() {
        int count = settings.countStockEntries(currentPage);
        int displayIndex = 0;
        stockRows = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < AppConfig.maxStocks; i++) {
            stockTable[i][0] = "";
            stockTable[i][1] = "";
            stockTypes[i] = "";
        }

        if (count > 0) {
            String[] savedRows = settings.getStockData(currentPage).split("@@");
            for (String row : savedRows) {
                if (displayIndex >= AppConfig.maxStocks) {
                    break;
                }

                String[] parts = row.split(";");
                if (parts == null || parts.length < 5) {
                    continue;
                }

                String type = parts[0];
                String number = parts[1];
                String name = parts[2];
                String price = parts[3];
                String change = parts[4];

                if (AppConfig.useYahoo && type.equals("INDEXASX") && number.equals("XTO")) {
                    continue;
                }

                if (price.equals("")) {
                    price = "-";
                }
                if (change.equals("")) {
                    change = "-";
                }

                stockTable[displayIndex][0] = number;
                stockTable[displayIndex][1] = name;
                stockTypes[displayIndex] = type;

                Map<String, Object> item = new HashMap<String, Object>();
                item.put("tvStockNumber", SymbolFormatter.normalizeSymbol(number, type));
                item.put("tvStockName", name);
                if (AppConfig.useCid) {
                    item.put("tvTime", "");
                } else {
                    item.put("tvTime", "-");
                }
                item.put("tvStrikePrice", price);
                item.put("tvChange", change);
                item.put("uiChange", "0");
                stockRows.add(item);
                displayIndex++;
            }
        }

        // The keys array has five entries but the view ids array has six, including tvTime. The
        // pairing between them is left to StockListAdapter.
        listAdapter = new StockListAdapter(this, stockRows,
                R.layout.stock_list_item_main_activity,
                new String[]{"tvStockNumber", "tvStockName", "tvStrikePrice", "tvChange", "tvChangePercent"},
                new int[]{R.id.tvStockNumber, R.id.tvStockName, R.id.tvTime, R.id.tvStrikePrice, R.id.tvChange, R.id.tvChangePercent},
                themeId);
        stockListView.setAdapter(listAdapter);
    }

    private void setupItemClick() {
        stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (refreshing) {
                    return;
                }
                // Positions at or past stockCount are ignored, and all clicks are dropped while a
                // refresh runs. Saving first writes the latest quotes to settings before
                // SingleStockActivity opens.
                if (position >= stockCount) {
                    return;
                }
                saveStockRows();
                openStockDetail(position);
            }
        });
    }

    /**
     * The current page's button gets its pressed drawable and is disabled so it cannot be selected
     * again, and the other two buttons are enabled. currentPage must be "1", "2" or "3"; any other
     * value leaves all three enabled.
     */
    private void updatePageButtons() {
        if (currentPage.equals("1")) {
            page1Button.setBackgroundResource(R.drawable.ic_page_1_down);
            page1Button.setEnabled(false);
        } else {
            page1Button.setBackgroundResource(R.drawable.ic_page_1_up);
            page1Button.setEnabled(true);
        }

        if (currentPage.equals("2")) {
            page2Button.setBackgroundResource(R.drawable.ic_page_2_down);
            page2Button.setEnabled(false);
        } else {
            page2Button.setBackgroundResource(R.drawable.ic_page_2_up);
            page2Button.setEnabled(true);
        }

        if (currentPage.equals("3")) {
            page3Button.setBackgroundResource(R.drawable.ic_page_3_down);
            page3Button.setEnabled(false);
        } else {
            page3Button.setBackgroundResource(R.drawable.ic_page_3_up);
            page3Button.setEnabled(true);
        }
    }

    /**
     * One toast is created on first use and reused, and setText replaces its text, so messages in
     * quick succession share that single toast.
     */
    private void showToast(String message) {
        if (infoToast == null) {
            infoToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        infoToast.setText(message);
        infoToast.show();
    }

    /**
     * This only records the choice in themeId; the OK button in showThemeDialog compares it with
     * the stored theme and applies it. Unknown ids leave themeId unchanged.
     */
    public RadioGroup.OnCheckedChangeListener themeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbWhiteTheme:
                    themeId = AppConfig.themeWhite;
                    return;
                case R.id.rbWhiteBlack:
                    themeId = AppConfig.themeBlack;
                    return;
                default:
            }
        }
    };

    /**
     * The checked button sets dataSourceIndex to 0 for rbDataSource1 or 1 for rbDataSource2, and
     * other ids change nothing.
     */
    RadioGroup.OnCheckedChangeListener dataSourceListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbDataSource1:
                    dataSourceIndex = 0;
                    return;
                case R.id.rbDataSource2:
                    dataSourceIndex = 1;
                    return;
                default:
            }
        }
    };

    /**
     * rbSysLanguage sets numberFormatIndex to 0 and rbUsEnglish sets it to 1; other ids change
     * nothing. The dialog's OK button compares the field with the stored format.
     */
    public RadioGroup.OnCheckedChangeListener numberFormatListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbSysLanguage:
                    numberFormatIndex = 0;
                    return;
                case R.id.rbUsEnglish:
                    numberFormatIndex = 1;
                    return;
                default:
            }
        }
    };

    /**
     * The method returns early while its popup is showing, so a second menu tap does not open
     * another one. The layout variant follows the stored theme, and a stored format of 0 checks
     * the system option while any other value checks the US option. OK stores the format only when
     * it changed, rereads yahooDomain and requests quotes again. Cancel restores numberFormatIndex
     * from settings so that a discarded choice does not carry into the next OK.
     */
    private void showNumberFormatDialog() {
        if (numberFormatPopup != null && numberFormatPopup.isShowing()) {
            return;
        }

        int initialIndex = settings.getNumericFormat();
        LayoutInflater inflater;
        int layoutId;
        if (settings.getTheme() == AppConfig.themeWhite) {
            inflater = getLayoutInflater();
            layoutId = R.layout.number_format_settings_dialog;
        } else {
            inflater = getLayoutInflater();
            layoutId = R.layout.number_format_settings_dialog_black;
        }

        View popupView = inflater.inflate(layoutId, null);

        Button confirmButton = (Button) popupView.findViewById(R.id.btnOK);
        Button cancelButton = (Button) popupView.findViewById(R.id.btnCancel);
        ((RadioGroup) popupView.findViewById(R.id.rgroup)).setOnCheckedChangeListener(numberFormatListener);

        RadioButton systemFormat = (RadioButton) popupView.findViewById(R.id.rbSysLanguage);
        RadioButton usFormat = (RadioButton) popupView.findViewById(R.id.rbUsEnglish);
        if (initialIndex == 0) {
            systemFormat.setChecked(true);
        } else {
            usFormat.setChecked(true);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numberFormatIndex != settings.getNumericFormat()) {
                    settings.setNumericFormat(numberFormatIndex);
                    yahooDomain = settings.getLocaleTag();
                    markAllRefreshing();
                    refreshQuotes();
                }

                numberFormatPopup.dismiss();
                numberFormatPopup = null;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberFormatIndex = settings.getNumericFormat();
                numberFormatPopup.dismiss();
                numberFormatPopup = null;
            }
        });

        // Focus is set after showing, and update() applies it.
        numberFormatPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        numberFormatPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        numberFormatPopup.setFocusable(true);
        numberFormatPopup.setOutsideTouchable(false);
        numberFormatPopup.update();
    }

    /**
     * Each item id leads to exactly one open or show method. The listener returns true for every
     * item, including unknown ids, so the click always counts as handled.
     */
    private void showSettingsMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.menu_settings, menu.getMenu());

        menu.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.menu_blog: {
                                openBlog();
                                break;
                            }

                            case R.id.menu_news: {
                                openWebNews();
                                break;
                            }

                            case R.id.menu_finance_news: {
                                openFinanceNews();
                                break;
                            }

                            case R.id.menu_stock_futures: {
                                openFutures();
                                break;
                            }

                            case R.id.menu_stock_indices: {
                                openIndices();
                                break;
                            }

                            case R.id.menu_exchange_rate: {
                                openExchangeRate();
                                break;
                            }

                            case R.id.menu_numeric_format_settings: {
                                showNumberFormatDialog();
                                break;
                            }

                            case R.id.menu_theme_settings: {
                                showThemeDialog();
                                break;
                            }

                            default:
                                break;
                        }
                        return true;
                    }
                });

        menu.show();
    }

    /**
     * This follows the same pattern as the number-format popup, and the dialog layout is picked by
     * the theme in effect. OK stores themeId only when it differs from settings, recolours the
     * screen with applyTheme and passes the theme to the adapter so the rows redraw. Cancel resets
     * themeId from settings.
     */
    private void showThemeDialog() {
        if (themePopup != null && themePopup.isShowing()) {
            return;
        }

        int initialTheme = settings.getTheme();
        LayoutInflater inflater;
        int layoutId;
        if (initialTheme == AppConfig.themeWhite) {
            inflater = getLayoutInflater();
            layoutId = R.layout.theme_settings_dialog;
        } else {
            inflater = getLayoutInflater();
            layoutId = R.layout.theme_settings_dialog_black;
        }

        View popupView = inflater.inflate(layoutId, null);

        Button confirmButton = (Button) popupView.findViewById(R.id.btnOK);
        Button cancelButton = (Button) popupView.findViewById(R.id.btnCancel);
        ((RadioGroup) popupView.findViewById(R.id.rgroup)).setOnCheckedChangeListener(themeListener);

        RadioButton whiteTheme = (RadioButton) popupView.findViewById(R.id.rbWhiteTheme);
        RadioButton blackTheme = (RadioButton) popupView.findViewById(R.id.rbWhiteBlack);
        if (initialTheme == AppConfig.themeWhite) {
            whiteTheme.setChecked(true);
        } else {
            blackTheme.setChecked(true);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (themeId != settings.getTheme()) {
                    settings.setTheme(themeId);

                    applyTheme(themeId);
                    if (listAdapter != null) {
                        listAdapter.setTheme(themeId);
                        listAdapter.notifyDataSetChanged();
                    }
                }

                themePopup.dismiss();
                themePopup = null;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                themeId = settings.getTheme();
                themePopup.dismiss();

                themePopup = null;
            }
        });

        themePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        themePopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        themePopup.setFocusable(true);
        themePopup.setOutsideTouchable(false);
        themePopup.update();
    }


    /**
     * A dialog that cannot be cancelled is created only when none exists; otherwise only its
     * message changes, so a second call while a request runs reuses the same dialog.
     */
    private void showProgress(String title, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, 1);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            return;
        }

        progressDialog.setMessage(message);
    }

    private void openExchangeRate() {
        Intent intent = new Intent();
        intent.setClass(this, ExchangeRateActivity.class);
        startActivity(intent);
    }

    private void openBlog() {
        Intent intent = new Intent();
        intent.setClass(this, BlogActivity.class);
        startActivity(intent);
    }

    /**
     * StockNewsActivity is reused here with the symbol and type "world" and from set to 1, instead
     * of a real stock.
     */
    private void openFinanceNews() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putString("stockNumber", "world");
        data.putString("stockName", getString(R.string.str_finance_news));
        data.putString("stockType", "world");
        data.putInt("from", 1);
        intent.putExtras(data);
        intent.setClass(this, StockNewsActivity.class);
        startActivity(intent);
    }

    /**
     * AppConfig.useInternalWebView chooses between the in-app WebViewActivity, given a fixed
     * pre-market page with ads off and JavaScript on, and an external browser picked through a
     * main selector intent. A failure to start the browser is swallowed, so the tap then does
     * nothing.
     */
    private void openFutures() {
        if (AppConfig.useInternalWebView) {
            Intent intent = new Intent();
            Bundle data = new Bundle();
            data.putString("url", "https://www.cnbc.com/pre-markets/");
            data.putString("company", "CNBC");
            data.putBoolean("enableAdmob", false);
            data.putBoolean("isJavaScript", true);
            intent.putExtras(data);
            intent.setClass(this, WebViewActivity.class);
            startActivity(intent);
        } else {
            try {
                Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                intent.setData(Uri.parse("https://www.cnbc.com/pre-markets/"));
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    private void openIndices() {
        Intent intent = new Intent();
        intent.setClass(this, StockIndicesMainActivity.class);
        startActivity(intent);
    }

    private void openWebNews() {
        Intent intent = new Intent();
        intent.setClass(this, StockWebSiteActivity.class);
        startActivity(intent);
    }

    /**
     * The page is stored before anything else, so settings.getPage returns it on the next launch.
     * An empty page only reloads the now-blank list and updates the page buttons, with no request.
     * A page with stocks goes through refreshAfterPageChange. onClick saves the rows before
     * calling this, while currentPage still names the old page.
     */
    private void selectPage(String pageId) {
        int count = settings.countStockEntries(pageId);
        settings.setPage(pageId);
        currentPage = pageId;
        if (count <= 0) {
            reloadStockRows();
            updatePageButtons();
            return;
        }

        refreshAfterPageChange();
    }

    /**
     * This ends the refreshing state: item clicks are accepted again, the buttons are restored
     * with the current page's button disabled, and every row's uiChange becomes "0". It overwrites
     * the "2" that applyQuoteBundle or markQuotesUnavailable set just before.
     */
    private void resetListState() {
        refreshing = false;
        enableButtons();
        updatePageButtons();

        for (int i = 0; i < AppConfig.maxStocks; i++) {
            if (i >= stockRows.size()) {
                break;
            }
            stockRows.get(i).put("uiChange", "0");
        }

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This is the last step of the CID path and runs after a batch that is not final has been
     * applied. It requests the stocks past the first AppConfig.cidBatchSize. For example, with 20
     * stored stocks and a batch size of 14, rows 14 to 19 are sent, which is six symbols.
     */
    private void fetchNextPage() {
        int count = settings.countStockEntries(currentPage);
        // If count is at most AppConfig.cidBatchSize, nothing is left to fetch and the list is unlocked.
        if (count - AppConfig.cidBatchSize <= 0) {
            dismissProgress();
            resetListState();
            return;
        }

        String symbols = "";
        // Builds symbols only for rows from AppConfig.cidBatchSize up to count-1, capped at
        // AppConfig.maxStocks. The first AppConfig.cidBatchSize rows were already requested by refreshQuotes.
        for (int i = AppConfig.cidBatchSize; i < count; i++) {
            if (i >= AppConfig.maxStocks) {
                break;
            }

            String number = stockTable[i][0];
            String type = stockTypes[i];
            // Symbols are cleaned before sending: text from "/WS" or "~" onward is cut when it
            // does not start the symbol, then "^" becomes "-" and "/" becomes ".". For example,
            // "ABC/WS" becomes "ABC", "AB~1" becomes "AB", "X^A" becomes "X-A" and "B/C" becomes
            // "B.C".
            int index = number.indexOf("/WS");
            if (index > 0) {
                number = number.substring(0, index);
            }

            index = number.indexOf("~");
            if (index > 0) {
                number = number.substring(0, index);
            }

            number = number.replace("^", "-").replace("/", ".");
            symbols = symbols + type + ":" + number;
            // The comma test uses count, not the AppConfig.maxStocks cap. If the loop stops early at
            // AppConfig.maxStocks, the symbol list can end with a trailing comma.
            if (i < count - 1) {
                symbols = symbols + ",";
            }
        }

        String cidUrl = getResString(R.string.str_new_google_get_cid) + symbols + "&output=json";
        // The count passed here is the number of remaining stocks, for example 30 stocks with an
        // AppConfig.cidBatchSize of 14 gives 16. The flag is always true, so this second request is always
        // treated as the final batch.
        new GoogleCidQuoteThread(messageHandler, cidUrl, count - AppConfig.cidBatchSize, true).start();
    }

    /**
     * This is the main entry for a quote request. It rereads the page from settings and, if the
     * page holds stocks, locks the list and builds a symbol list from stockTable and stockTypes
     * for fetchQuotes. An empty page only unlocks. storedCount is taken from settings before the
     * reload, so it can exceed the loaded rows when a record was skipped.
     */
    private void refreshQuotes() {
        int i;
        int storedCount = settings.countStockEntries(currentPage);
        reloadStockRows();
        if (storedCount <= 0) {
            resetListState();
            return;
        }

        markAllRefreshing();
        String symbols = "";
        // In CID mode the first request is capped at AppConfig.cidBatchSize symbols, and fetchNextPage
        // requests the remainder later. In other modes up to AppConfig.maxStocks symbols go in one
        // request.
        for (i = 0; i < storedCount; i++) {
            if (AppConfig.useCid) {
                if (i >= AppConfig.cidBatchSize) {
                    break;
                }
            }

            if (i >= AppConfig.maxStocks) {
                break;
            }

            String number = stockTable[i][0];
            String type = stockTypes[i];

            // When AppConfig.useYahoo is false, symbols get the same "^" to "-" and "/" to "."
            // rewrite as in fetchNextPage, but not the "/WS" and "~" cuts, and they are sent as
            // "type:number". For example, type T with "X^A" gives "T:X-A". In AppConfig.useYahoo
            // mode the raw number is sent alone.
            if (!AppConfig.useYahoo) {
                number = number.replace("^", "-").replace("/", ".");
            }

            if (AppConfig.useYahoo) {
                symbols = symbols + number;
                // The comma test uses the stored count, not the loop bounds. If the loop stops at
                // AppConfig.cidBatchSize or AppConfig.maxStocks, the list can end with a trailing
                // comma.
                if (i < storedCount - 1) {
                    symbols = symbols + ",";
                }
            } else {
                symbols = symbols + type + ":" + number;
                if (i < storedCount - 1) {
                    symbols = symbols + ",";
                }
            }
        }

        // The fixed index entry is added only for the default fetcher path, and the indexOf test
        // keeps it from appearing twice when the page already holds it.
        if (!AppConfig.useYahoo && !AppConfig.useCid) {
            if (symbols.indexOf("INDEXDJX:^DJI") < 0) {
                symbols = "INDEXDJX:^DJI," + symbols;
            }
        }
        fetchQuotes(symbols, storedCount);
    }

    public String getResString(int id) {
        return getString(id);
    }

    /**
     * This recolours the main layout, title bar, button bar, title text and the list divider and
     * selector: white for AppConfig.themeWhite, and the dark set for any other value. It reads
     * stockListView, so onCreate calls it only after that field is assigned.
     */
    public void applyTheme(int whichTheme) {
        LinearLayout root = (LinearLayout) findViewById(R.id.llMain);
        LinearLayout head = (LinearLayout) findViewById(R.id.llHeadTitle);
        LinearLayout buttonBar = (LinearLayout) findViewById(R.id.llButton);
        TextView title = (TextView) findViewById(R.id.tvT00Title);

        ListView list = this.stockListView;
        if (whichTheme == AppConfig.themeWhite) {
            root.setBackgroundColor(Color.WHITE);
            head.setBackgroundColor(0xFF1E90FF);
            buttonBar.setBackgroundResource(R.color.button_bar_background);
            title.setTextColor(Color.WHITE);
            list.setDivider(new ColorDrawable(Color.parseColor("#FFFFCC00")));
            list.setDividerHeight(2);
            list.setSelector(R.drawable.listview_highlight_white_theme);
        } else {
            root.setBackgroundColor(Color.BLACK);
            head.setBackgroundResource(R.color.black_theme_title_background);
            title.setTextColor(Color.WHITE);
            buttonBar.setBackgroundResource(R.color.black_theme_bar_background);
            list.setDivider(new ColorDrawable(Color.parseColor("#FFBDBDBD")));
            list.setDividerHeight(2);
            list.setSelector(R.drawable.listview_highlight_balck_theme);
        }
    }

    /**
     * RateActivity opens only when settings exist and settings.shouldShowRatePrompt agrees.
     * applyQuoteBundle reaches this at most once per activity instance through reminderPending.
     */
    public void showRateDialog() {
        if (settings != null && settings.shouldShowRatePrompt()) {
            Intent intent = new Intent();
            intent.setClass(this, RateActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The counter is set to 86 in memory, and in settings when settings exist, before
     * RemindingActivity opens. Later batches, and launches that read the value back through
     * getNewRemainingNumber, then take the other branch in applyQuoteBundle.
     */
    public void showReminder() {
        reminderCount = 86;
        if (settings != null) {
            settings.setNewRemainingNumber(86);
            Intent intent = new Intent();
            intent.setClass(this, RemindingActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * The edit and page buttons save the rows first, so fetched quotes are written under the page
     * they belong to before the editor opens or currentPage changes. The portfolio and settings
     * buttons leave the list alone.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnGetStockInfo) {
            markAllRefreshing();
            refreshQuotes();
        } else if (v.getId() == R.id.btnPortfolios) {
            openPortfolios();
        } else if (v.getId() == R.id.btnEditStock) {
            saveStockRows();
            openStockEditor();
        } else if (v.getId() == R.id.btnPage1) {
            saveStockRows();
            selectPage("1");
        } else if (v.getId() == R.id.btnPage2) {
            saveStockRows();
            selectPage("2");
        } else if (v.getId() == R.id.btnPage3) {
            saveStockRows();
            selectPage("3");
        } else if (v.getId() == R.id.btnMainSetting) {
            showSettingsMenu(v);
        }
    }

    /**
     * Buttons, settings and stockListView are set up before setupStockList and the first
     * refreshQuotes, which read all of them. Results of that first request arrive as messages on
     * the main looper, so they are handled only after onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });

        // 每次应用启动时都将提醒标志视为尚未消费。
        reminderPending = true;
        paused = false;

        messageHandler = new MessageHandler();
        refreshButton = (Button) findViewById(R.id.btnGetStockInfo);
        refreshButton.setOnClickListener(this);

        editButton = (Button) findViewById(R.id.btnEditStock);
        editButton.setOnClickListener(this);

        portfolioButton = (Button) findViewById(R.id.btnPortfolios);
        portfolioButton.setOnClickListener(this);

        settingButton = (Button) findViewById(R.id.btnMainSetting);
        settingButton.setOnClickListener(this);

        page1Button = (Button) findViewById(R.id.btnPage1);
        page1Button.setOnClickListener(this);
        page2Button = (Button) findViewById(R.id.btnPage2);
        page2Button.setOnClickListener(this);
        page3Button = (Button) findViewById(R.id.btnPage3);
        page3Button.setOnClickListener(this);

        settings = new AppSettings(this);
        // migrateStockData runs while getRemainingNumber is above zero, before any page data is
        // read.
        if (settings.getRemainingNumber() > 0) {
            settings.migrateStockData();
        }

        reminderCount = settings.getNewRemainingNumber();
        themeId = settings.getTheme();
        currentPage = settings.getPage();

        stockListView = (ListView) findViewById(R.id.stockList);
        numberFormatIndex = settings.getNumericFormat();
        yahooDomain = settings.getLocaleTag();
        ((TextView) findViewById(R.id.tvT00Title)).setText(R.string.app_name);
        applyTheme(themeId);

        setupStockList();
        setupItemClick();
        refreshQuotes();

        if (adsEnabled) {
            adManager = new AdManager(this);
            adManager.init();
        }
    }

    /**
     * After releasing ads and closing the dialog, this stops queryThread: cancel is requested, and
     * join is retried after each interruption until it returns, so the thread has ended before the
     * final save. paused is set so that a late message does not start a refresh, saveStockRows
     * writes the current page, and stockRows is cleared afterwards.
     */
    @Override
    public void onDestroy() {
        if (adsEnabled) {
            adManager.release();
        }
        super.onDestroy();
        dismissProgress();

        if (queryThread != null) {
            queryThread.cancel();
            boolean retry = true;
            while (retry) {
                try {
                    queryThread.join();
                    retry = false;
                } catch (InterruptedException ignored) {
                }
            }
        }

        paused = true;
        saveStockRows();
        stockRows.clear();
    }

    /**
     * While paused is set, handleChangeUpdate does not start a refresh when the activity is in the
     * background.
     */
    @Override
    public void onPause() {
        if (adsEnabled) {
            adManager.pause();
        }
        super.onPause();
        paused = true;
    }

    /**
     * paused is cleared only when no refresh is running; during a refresh it stays true until a
     * later resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adsEnabled) {
            adManager.resume();
        }
        if (refreshing) {
            return;
        }

        paused = false;
    }


    /**
     * The handler is bound to the main looper, so messages from worker threads run on the UI
     * thread, and the handler methods may touch views and stockRows directly. msg.what picks the
     * outcome, and for what = 1 the bundle's QueryType picks the method.
     */
    public class MessageHandler extends Handler {
        public MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    int type = data.getInt("QueryType");
                    // A full stock result is applied as a finished batch, and rows missing from it
                    // are reset to "-".
                    if (type == AppConfig.queryTypeStocks) {
                        applyQuoteBundle(data, true, true);
                    } else if (type == AppConfig.queryTypeStamp) {
                        handleChangeUpdate(data);
                    } else if (type == AppConfig.queryTypeIndices) {
                        handleQuoteUpdate(data);
                    }
                    return;
                // Codes 3, 5, 101 and 103 all close the dialog and unlock the list; they differ
                // only in the toast text.
                case 3:
                    pendingQuery = false;
                    dismissProgress();
                    resetListState();
                    showToast(getResString(R.string.str_network_data_streaming_error));
                    return;
                case 5:
                case 101:
                case 103:
                    pendingQuery = false;
                    dismissProgress();
                    resetListState();
                    showToast(getResString(R.string.str_netwrok_error));
                    return;
                case 8:
                    markQuotesUnavailable();
                    pendingQuery = false;
                    resetListState();
                    dismissProgress();
                    return;
                case 100:
                    handleCidBundle(msg.getData());
                    return;
                // When "ending" is set, this is the last batch: it is applied with resetMissing
                // false so rows filled by an earlier batch keep their quotes, and then the rows
                // are saved and the list is unlocked. Otherwise rows missing from this batch are
                // reset to "-", the list stays locked, and fetchNextPage asks for the rest.
                case 102:
                    Bundle batchData = msg.getData();
                    if (batchData.getBoolean("ending")) {
                        applyQuoteBundle(batchData, true, false);
                    } else {
                        applyQuoteBundle(batchData, false, true);
                        fetchNextPage();
                    }
                default:
                    return;
            }
        }
    }
}
