/*
 * Displays exchange rates from the saved base currency to each other configured currency,
 * refreshes them from a remote quote URL and persists the results. Rates live in rateItems, a list
 * of row maps shared by the adapter, RateFetchTask and saveRates. Rows are first filled from the
 * stored "PAIR-rate;..." string so the screen shows the last known values. fetchRates starts a
 * task with rateHandler: message 1 stamps and saves the refresh, and message 2 marks it as failed.
 * Choosing a new base through BaseCurrencyActivity rebuilds the flag, list and URL, then starts a
 * new fetch.
 */
package com.lorrilix.yourstock.currency;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yournsdaqstock.R;

import ads.AdManager;
import currency.CurrencyCodes;
import currency.RateListAdapter;
import app.stock.AppConfig;
import app.stock.AppSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeRateActivity extends AppCompatActivity implements View.OnClickListener {

    private AppSettings settings;
    private Button btnGetInfo, btnNationFlag;
    private ProgressDialog progressDialog;
    private RateHandler rateHandler;
    private RateListAdapter rateAdapter;
    private SimpleDateFormat dateFormat;
    private ListView listView;
    private TextView tvDateTime;
    private AdManager adManager;
    private int theme;
    /**
     * Read once per instance; onCreate, onPause, onResume and onDestroy all test it, and adManager
     * is only created when it is true.
     */
    private boolean adEnabled = AppConfig.adsEnabled;
    private String queryUrl;
    private List<Map<String, Object>> rateItems;
    /**
     * Holds only the most recently started task.
     */
    private RateFetchTask fetchTask;

    /**
     * Clearing the field lets the next showProgress build a new dialog; any exception thrown while
     * dismissing is swallowed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (Exception e) {
            // ignore
        }
    }

    private String countryNameOf(String code) {
        int len = CurrencyCodes.codes.length;
        int nameId = -1;
        for (int i = 0; i < len; i++) {
            if (code.equals(CurrencyCodes.codes[i])) {
                nameId = CurrencyCodes.nameIds[i];
            }
        }
        if (nameId != -1) {
            return getResourceText(nameId);
        }
        return "";
    }

    /**
     * Returns the first index of the base currency in CurrencyCodes.codes, the same index used for
     * flagIds, or -1 when the code is absent.
     */
    private int findCurrencyIndex() {
        String currency = settings.getCurrency();
        int len = CurrencyCodes.codes.length;
        for (int i = 0; i < len; i++) {
            if (currency.equals(CurrencyCodes.codes[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the rows in place on the existing rateItems list, so the adapter created by
     * setupRateList sees the new contents without being replaced. The base currency gets no row:
     * with items [USD, EUR, JPY] and base USD the rows are USD/EUR and USD/JPY.
     */
    private void refreshRates() {
        rateItems.clear();
        String[] codes = settings.getCurrencyItems();
        String baseCurrency = settings.getCurrency();
        int len = codes.length;
        // The stored format is pair-rate entries joined by ';', as saveRates writes them, for
        // example "USD/EUR-0.92;USD/JPY-150.1".
        String[] rateStrings = settings.getRateData().split(";");
        int rateCount = rateStrings.length;
        // Any exception while parsing empties the list rather than leaving a partial set of rows.
        try {
            for (int i = 0; i < len; i++) {
                if (!codes[i].equals(baseCurrency)) {
                    Map<String, Object> item = new HashMap<>();
                    String pair = baseCurrency + "/" + codes[i];
                    // default value
                    item.put("tvRate", "-");
                    item.put("tvName", pair);
                    for (int j = 0; j < rateCount; j++) {
                        String[] parts = rateStrings[j].split("-");
                        // match
                        if (pair.equals(parts[0])) {
                            // A saved placeholder row comes back as "USD/EUR--". split("-") drops
                            // trailing empty strings and yields just ["USD/EUR"], so the row keeps
                            // "-".
                            if (parts.length > 1) {
                                item.put("tvRate", parts[1]);
                            }
                            break;
                        }
                    }
                    item.put("tvCountry", countryNameOf(codes[i]));
                    rateItems.add(item);
                }
            }
        } catch (Exception e) {
            // error loading rates
            rateItems.clear();
        }
    }

    /**
     * Same parsing as refreshRates, but it also allocates a new rateItems list and a new adapter
     * bound to it, so anything still holding the previous list no longer feeds the screen. It must
     * run before applyTheme, which needs listView.
     */
    private void setupRateList() {
        rateItems = new ArrayList<>();
        String[] codes = settings.getCurrencyItems();
        String baseCurrency = settings.getCurrency();
        listView = (ListView) findViewById(R.id.erList);
        int len = codes.length;
        String[] rateStrings = settings.getRateData().split(";");
        int rateCount = rateStrings.length;
        try {
            for (int i = 0; i < len; i++) {
                if (!codes[i].equals(baseCurrency)) {
                    Map<String, Object> item = new HashMap<>();
                    String pair = baseCurrency + "/" + codes[i];
                    item.put("tvName", pair);
                    // default value
                    item.put("tvRate", "-");
                    for (int j = 0; j < rateCount; j++) {
                        String[] parts = rateStrings[j].split("-");
                        if (pair.equals(parts[0])) {
                            if (parts.length > 1) {
                                item.put("tvRate", parts[1]);
                            }
                            break;
                        }
                    }
                    item.put("tvCountry", countryNameOf(codes[i]));
                    rateItems.add(item);
                }
            }
        } catch (Exception e) {
            // error loading rates
            rateItems.clear();
        }
        // bind currency pairs and rates to the list
        rateAdapter = new RateListAdapter(
                this, rateItems, R.layout.exchange_rate_list_item,
                new String[]{"tvName", "tvRate"},
                new int[]{R.id.tvName, R.id.tvRate},
                "1000", theme, 4
        );
        listView.setAdapter(rateAdapter);
    }

    /**
     * Must be registered as a field initializer, before the activity starts, as the Activity
     * Result API requires. The returned position indexes CurrencyCodes.codes, so that list has to
     * be unchanged since the picker was shown.
     */
    ActivityResultLauncher<Intent> pickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    // Falls back to 0 when the extra is missing.
                    int pos = result.getData().getIntExtra("position", 0);
                    String[] codes = settings.getCurrencyItems();
                    // pos indexes settings.getCurrencyItems(), the same array the picker built its
                    // rows from.
                    settings.setCurrency(codes[pos]);
                    updateFlag();
                    // setupRateList replaces rateItems and the adapter, then refreshRates refills
                    // that new list in place; the URL is rebuilt for the new base before fetching.
                    setupRateList();
                    refreshRates();
                    buildQueryUrl();
                    fetchRates(queryUrl);
                }
            });

    private void updateFlag() {
        int currencyIndex = findCurrencyIndex();
        // flagIds is indexed in parallel with CurrencyCodes.codes.
        btnNationFlag.setBackgroundResource(CurrencyCodes.flagIds[currencyIndex]);
    }

    /**
     * A new fetch task is created on every call, and nothing here stops an earlier one that is
     * still running; onDestroy cancels the last one. showProgress reuses the open dialog if there
     * is one.
     */
    private void fetchRates(String url) {
        showProgress(
                getResourceText(R.string.app_name),
                getResourceText(R.string.str_read_stock_quote)
        );
        // The task is handed the shared rateItems list and rateHandler; completion is processed in
        // the handler's cases 1 and 2.
        fetchTask = new RateFetchTask(rateItems, this, rateHandler);
        fetchTask.execute(url);
    }

    /**
     * Writes rows back in the format setupRateList parses. Rows USD/EUR 0.92 and USD/JPY "-"
     * produce "USD/EUR-0.92;USD/JPY--", with no trailing separator, and an empty list stores an
     * empty string.
     */
    private void saveRates() {
        String rateString = "";
        int len = rateItems.size();
        for (int i = 0; i < len; i++) {
            Map<String, Object> item = rateItems.get(i);
            String pair = (String) item.get("tvName");
            String rate = (String) item.get("tvRate");
            if (i < len - 1) {
                rateString += pair + "-" + rate + ";";
            } else {
                rateString += pair + "-" + rate;
            }
        }
        settings.setRateData(rateString);
    }

    private void saveLastUpdate(String date) {
        settings.setRateDateTime(date);
    }

    /**
     * Every configured code is included, the base itself too, unlike the rate list. Base USD with
     * items [EUR, USD] yields "=USDEUR=X,USDUSD=X", which is appended to the string resource
     * prefix.
     */
    private void buildQueryUrl() {
        String symbol = "";
        queryUrl = "";
        String[] codes = settings.getCurrencyItems();
        String baseCurrency = settings.getCurrency();
        int len = codes.length;
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                symbol += "=" + baseCurrency + codes[i] + "=X";
            } else {
                symbol += "," + baseCurrency + codes[i] + "=X";
            }
        }
        queryUrl += getResourceText(R.string.str_yahoo_head_new_json) + symbol;
    }

    private void showProgress(String title, String msg) {

        // Reusing an open dialog only updates its message, so overlapping fetches share one
        // dialog, which dismissProgress closes on the first handled result.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this,
                    ProgressDialog.THEME_TRADITIONAL);
            progressDialog.setMessage(msg);
            // Not cancellable by the user, so it stays until dismissProgress runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog.setMessage(msg);
        }
    }

    private void launchCurrencyPicker() {
        Intent intent = new Intent();
        intent.setClass(this, BaseCurrencyActivity.class);
        pickerLauncher.launch(intent);
    }

    public String getResourceText(int id) {
        return getString(id);
    }

    @Override
    public void onClick(View v) {
        // A manual refresh reuses queryUrl as last built for the current base.
        int viewId = v.getId();
        if (viewId == R.id.btnGetCurrentInfo) {
            fetchRates(queryUrl);
        } else if (viewId == R.id.btnNationFlag) {
            launchCurrencyPicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_rate);
        settings = new AppSettings(this);
        theme = settings.getTheme();

        // set listener
        btnGetInfo = (Button) findViewById(R.id.btnGetCurrentInfo);
        btnGetInfo.setOnClickListener(this);
        btnNationFlag = (Button) findViewById(R.id.btnNationFlag);
        btnNationFlag.setOnClickListener(this);
        // date time label
        tvDateTime = (TextView) findViewById(R.id.tvDateTime);
        tvDateTime.setText(settings.getRateDateTime());
        // handler listener
        rateHandler = new RateHandler();
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // updateFlag needs settings and btnNationFlag, and applyTheme needs the listView found in
        // setupRateList, so this order is required.
        updateFlag();
        setupRateList();
        refreshRates();
        applyTheme(theme);
        buildQueryUrl();
        fetchRates(queryUrl);

        if (adEnabled) {
            adManager = new AdManager(this);
            adManager.load();
        }
    }

    @Override
    public void onDestroy() {
        if (adEnabled) {
            adManager.destroy();
        }
        super.onDestroy();
        dismissProgress();
        // fetchTask is assigned by the fetchRates call in onCreate, so it is set here.
        fetchTask.cancel();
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

    public void applyTheme(int theme) {
        // Uses listView, so this may run only after setupRateList.
        LinearLayout llMain = (LinearLayout) findViewById(R.id.llMain);
        LinearLayout llHead = (LinearLayout) findViewById(R.id.llHeadTitle);
        LinearLayout llBar = (LinearLayout) findViewById(R.id.llDateTimeBar);
        TextView tvT00Title = (TextView) findViewById(R.id.tvT00Title);

        if (theme == AppConfig.themeWhite) {
            llMain.setBackgroundColor(0xFFFFFFFF);
            llHead.setBackgroundColor(0xFF1E90FF);
            llBar.setBackgroundResource(R.color.button_bar_background);
            tvT00Title.setTextColor(Color.WHITE);
            listView.setDivider(new ColorDrawable(Color.parseColor("#FFCC00")));
        } else {
            llMain.setBackgroundColor(0xFF000000);
            llHead.setBackgroundResource(R.color.black_theme_title_background);
            llBar.setBackgroundResource(R.color.black_theme_bar_background);
            tvT00Title.setTextColor(Color.WHITE);
            listView.setDivider(new ColorDrawable(Color.parseColor("#FFC8C7CE")));
        }
        // The white theme here uses a height of 2, while the picker screen uses 3 for the same
        // colour.
        listView.setDividerHeight(2);
    }

    // show a toast when the update failed
    public void showUpdateFailed() {
        String msg = getResourceText(R.string.str_exchange_rate) + ":"
                + getResourceText(R.string.str_update_failed);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public class RateHandler extends Handler {

        public RateHandler() {
            // Bound to the main looper so handleMessage runs on the UI thread and may update
            // views.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success: stamp and persist the current time, redraw, then save rateItems as it
                // now stands.
                case 1:
                    tvDateTime.setTextColor(Color.WHITE);
                    String date = dateFormat.format(new Date());
                    saveLastUpdate(date);
                    tvDateTime.setText(date);
                    rateAdapter.notifyDataSetChanged();
                    saveRates();
                    dismissProgress();
                    break;

                // Failure: rows are redrawn but not saved, and the previous timestamp stays, shown
                // in red.
                case 2:
                    tvDateTime.setTextColor(Color.RED);
                    rateAdapter.notifyDataSetChanged();
                    dismissProgress();
                    showUpdateFailed();
                    break;
            }
        }
    }
}
