package portfolio;

import android.content.Context;
import android.content.SharedPreferences;

import app.stock.AppConfig;
import app.stock.AppSettings;

/**
 * The portfolio's records, "type;symbol;name;buyPrice;currentPrice;units@@" each, and the locale
 * tag their prices were written in, kept under their own keys of the app's "StockInfo"
 * preferences. Every call reads the preferences, so a record another screen appended shows at
 * the next read.
 */
public class PortfolioStore {
    private final SharedPreferences prefs;
    private final AppSettings settings;

    public PortfolioStore(Context context) {
        // Mode 0 is MODE_PRIVATE.
        prefs = context.getSharedPreferences("StockInfo", 0);
        settings = new AppSettings(context);
    }

    /**
     * Nothing is held apart from the preferences, so there is nothing to read ahead.
     */
    public void load() {
    }

    public int getCount() {
        return settings.countEntries(getStoredData());
    }

    public String getStoredData() {
        return prefs.getString("Portfolio", "");
    }

    public void setStoredData(String data) {
        // apply() updates the in-memory preferences at once and writes to disk later, so the next
        // get sees the new value.
        prefs.edit().putString("Portfolio", data).apply();
    }

    public String getStoredLocale() {
        // AppConfig.defaultLocale is returned until a locale has been stored.
        return prefs.getString("PortfolioLocale", AppConfig.defaultLocale);
    }

    public void setStoredLocale(String locale) {
        prefs.edit().putString("PortfolioLocale", locale).apply();
    }
}
