/*
 * Shows the configured currency codes as a single-choice list and returns the chosen row to the
 * caller. onCreate reads the theme from AppSettings and picks the matching layout. It then builds
 * the list, attaches the click listener and styles the dividers, in that order, because the last
 * two use listView, which populateCurrencyList looks up. Tapping a row highlights it, puts its
 * index in the "position" extra with RESULT_OK and closes the screen.
 */
package com.lorrilix.yourstock.currency;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrilix.yournsdaqstock.R;

import currency.CurrencyCodes;
import currency.CurrencyListAdapter;
import app.stock.AppConfig;
import app.stock.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseCurrencyActivity extends Activity {

    private List<Map<String, Object>> currencies;
    private CurrencyListAdapter adapter;
    private ListView listView;
    private AppSettings settings;
    private int theme;

    /**
     * Scans every entry without breaking, so if a code appears twice the last match's name wins. A
     * code absent from CurrencyCodes.codes keeps the -1 sentinel and yields an empty string
     * instead of a resource lookup.
     */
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
     * The row index equals the index into CurrencyCodes.codes, which lets the caller map the
     * returned position straight back to a code. If the base currency is not in the list, row 0 is
     * preselected.
     */
    private void populateCurrencyList() {
        currencies = new ArrayList<>();
        String[] codes = settings.getCurrencyItems();
        String currency = settings.getCurrency();
        listView = (ListView) findViewById(R.id.erList);
        int selectedIndex = 0;

        for (int i = 0, len = codes.length; i < len; i++) {
            Map<String, Object> item = new HashMap<>();
            String code = codes[i];
            // Rows follow settings.getCurrencyItems(), so with items [USD, EUR, JPY] and base EUR,
            // selectedIndex becomes 1; that value is passed to the adapter as well as to
            // setSelection.
            if (currency.equals(code)) {
                selectedIndex = i;
            }
            item.put("tvName", code);
            item.put("tvCountry", countryNameOf(codes[i]));
            currencies.add(item);
        }
        adapter = new CurrencyListAdapter(
                this, currencies, R.layout.exchange_rate_base_currency_list,
                new String[]{"tvName", "tvRate"}, new int[]{R.id.tvName, R.id.tvRate},
                theme, selectedIndex
        );
        listView.setAdapter(adapter);
        listView.setSelection(selectedIndex);
    }

    private void setListClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The colour is set on the tapped row only; the activity finishes right after, so
                // it is never reset.
                int highlightColor = (theme == AppConfig.themeWhite) ? 0xFF81DAF5 : 0xFF04B4AE;
                view.setBackgroundColor(highlightColor);
                Intent i = new Intent();
                // The caller reads this index back against the same settings.getCurrencyItems()
                // array.
                i.putExtra("position", pos);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    public String getResourceText(int id) {
        return getString(id);
    }

    public void applyDividerTheme(int theme) {
        if (theme == AppConfig.themeWhite) {
            listView.setDivider(new ColorDrawable(Color.parseColor("#FFCC00")));
            listView.setDividerHeight(3);
        } else {
            listView.setDivider(new ColorDrawable(Color.parseColor("#FFC8C7CE")));
            listView.setDividerHeight(2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AppSettings(this);
        theme = settings.getTheme();
        setContentView(
                (theme == AppConfig.themeWhite)
                        ? R.layout.activity_base_currency
                        : R.layout.activity_base_currency_black
        );
        populateCurrencyList();
        setListClickListener();
        applyDividerTheme(theme);
    }
}
