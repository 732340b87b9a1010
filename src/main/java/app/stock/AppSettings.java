/*
 * Reads and writes the app's persisted settings in one private SharedPreferences file named
 * StockInfo, with a getter and a setter for each key. Setters save with apply, so the write to
 * disk is asynchronous, but later reads through the same prefs see the new value at once. Each
 * page's stock list is one string of entries, each ending in "@@" and holding semicolon-separated
 * fields, exchange;symbol;name and two more. getStockData supplies a default for page 1, the
 * counting methods and containsStockSymbol parse the list, and migrateStockData rewrites its
 * symbols once. shouldShowRatePrompt, resetLaunchCount and isRated together drive a launch counter
 * for the rating prompt.
 */
package app.stock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class AppSettings {
    /**
     * Created in the constructor and shared by every method. The key strings below must stay
     * spelled exactly as written, or values saved earlier are no longer found.
     */
    SharedPreferences prefs;
    private Context context;

    public AppSettings(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("StockInfo", Context.MODE_PRIVATE);
    }

    public void setRateData(String rateData) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("ErErData", rateData);
        edit.apply();
    }

    public void setRateDateTime(String dateTime) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("ErDateTime", dateTime);
        edit.apply();
    }

    public void setAlphabet(String alphabet) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("Alphabet", alphabet);
        edit.apply();
    }

    public void setLastUpdateStockDate(String date) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("LastUpdateStockDate", date);
        edit.apply();
    }

    public void setNewRemainingNumber(int number) {
        SharedPreferences.Editor edit = this.prefs.edit();
        // getNewRemainingNumber reads this same key; getRemainingNumber reads the different key
        // ReminingNumber.
        edit.putInt("NewReminingNumber", number);
        edit.apply();
    }

    public void setNumericFormat(int format) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("NumericFormat", format);
        edit.apply();
    }

    public void setPage(String page) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("Page", page);
        edit.apply();
    }

    public void setNbRate(boolean rated) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("NbRate", rated);
        edit.apply();
    }

    /**
     * Restarts the rating cycle: the count goes back to 0 and the threshold becomes 15. This
     * replaces the default of 10 that getMaxLaunchCount returns until this method has run.
     */
    public void resetLaunchCount() {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putLong("NbLaunchCount", 0L);
        edit.putLong("MaxLaunchCount", 15L);
        edit.apply();
    }

    // One-time conversion of the stored entries to Yahoo symbols; any malformed page is cleared.
    public void migrateStockData() {
        // The StockDataChange flag makes this run only once; it is set only after all three pages
        // have been processed.
        if (!this.prefs.getBoolean("StockDataChange", false)) {
            for (int i = 1; i <= 3; i++) {
                String page = String.valueOf(i);
                // Only pages 1 to 3 are converted, and a page with no stored or default entries is
                // left untouched.
                if (countStockEntries(page) > 0) {
                    String str = "";
                    try {
                        String stockData = getStockData(page);
                        // The trailing @@ leaves no empty last element, because split drops
                        // trailing empty strings.
                        String[] split = stockData.split("@@");
                        int length = split.length;
                        // An empty string splits into one empty element, so the count is forced to
                        // 0.
                        if (stockData.length() <= 0) {
                            length = 0;
                        }
                        for (int j = 0; j < length; j++) {
                            // Each entry needs at least five fields. A shorter one throws an
                            // out-of-bounds error, the catch below empties the whole page, and
                            // that empty string is then saved.
                            String[] fields = split[j].split(";");
                            String exchange = fields[0];
                            String symbol = fields[1];
                            String name = fields[2];
                            String column4 = fields[3];
                            String column5 = fields[4];
                            // Known index pairs become caret symbols, for example exchange
                            // INDEXDJX with .DJI gives ^DJI; any other pair keeps its symbol.
                            String mapIndexSymbol = ExchangeSuffixes.mapIndexSymbol(exchange, symbol);
                            // A leftover leading dot is turned into a caret, so .XYZ becomes ^XYZ.
                            if (mapIndexSymbol.startsWith(".")) {
                                mapIndexSymbol = "^" + mapIndexSymbol.substring(1);
                            }
                            // Caret symbols get no suffix. Other symbols get their exchange's
                            // Yahoo suffix unless it is already there, so LON;VOD becomes VOD.L,
                            // while VOD.L stays VOD.L.
                            if (!mapIndexSymbol.startsWith("^")) {
                                String yahooSuffix = ExchangeSuffixes.getYahooSuffix(exchange);
                                if (!yahooSuffix.equals("") && !mapIndexSymbol.endsWith(yahooSuffix)) {
                                    mapIndexSymbol = mapIndexSymbol + yahooSuffix;
                                }
                            }
                            // Rebuilds the entry in the same five-field form with its @@
                            // terminator, changing only the symbol.
                            str = str + exchange + ";" + mapIndexSymbol + ";" + name + ";" + column4 + ";" + column5 + "@@";
                        }
                    } catch (Exception unused) {
                        str = "";
                    }
                    // Written even when nothing changed. If page 1 was never saved, this stores
                    // its default list as an explicit value.
                    saveStockData(page, str);
                }
            }
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.putBoolean("StockDataChange", true);
            edit.apply();
        }
    }

    public void setStockDisplayMode(int mode) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("StockDisplayMode", mode);
        edit.apply();
    }

    public void saveStockData(String page, String data) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("Stock_" + page, data);
        edit.apply();
    }

    public void setStockIndex(String indexList) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("StockIndicex5", indexList);
        edit.apply();
    }

    public void setSupportedUsStock(boolean supported) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("isSupportedUsStock", supported);
        edit.apply();
    }

    public void setSyncDbDone(boolean done) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("GetSyncDBDone", done);
        edit.apply();
    }

    public void setTheme(int theme) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("MyTheme", theme);
        edit.apply();
    }

    /**
     * Counts this call as a launch, stores the new count, and returns true once the count reaches
     * the threshold. With the default of 10, calls 1 to 9 return false, and the 10th and every
     * later call return true until isRated or resetLaunchCount changes the outcome. For a rated
     * user it returns false and the count does not move.
     */
    public boolean shouldShowRatePrompt() {
        if (isRated()) {
            return false;
        }
        long launchCount = this.prefs.getLong("NbLaunchCount", 0L) + 1;
        long maxLaunchCount = getMaxLaunchCount();
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putLong("NbLaunchCount", launchCount);
        edit.apply();
        return launchCount >= maxLaunchCount;
    }

    public String getCurrency() {
        return this.prefs.getString("ErCurrency", "USD");
    }

    public int getChartMode() {
        return this.prefs.getInt("ChartMode", 2);
    }

    public int countStockEntries(String page) {
        String stockData = getStockData(page);
        int total = stockData.length();
        int i = 0;
        for (int j = 0; j < total; j++) {
            int index = stockData.indexOf("@@");
            if (index < 0) {
                break;
            }
            i++;
            stockData = stockData.substring(index + 1);
        }
        return i;
    }

    public String[] getCurrencyItems() {
        // Stored as one comma-separated string; the default offers 19 currency codes.
        return this.prefs.getString("ErItems", "USD,AUD,CAD,EUR,GBP,BRL,CHF,CNY,HKD,JPY,KRW,IDR,INR,MYR,NZD,RUB,SGD,THB,TWD").split(",");
    }

    public String getRateData() {
        return this.prefs.getString("ErErData", "");
    }

    /**
     * Builds a hyphenated language-region tag from the device locale when the numeric format is 0,
     * and from defaultLocale otherwise. The stored format defaults to 1, so the device locale is
     * used only after setNumericFormat(0).
     */
    public String getLocaleTag() {
        String[] split;
        try {
            String localeName = getNumericFormat() == 0 ? Locale.getDefault().toString() : AppConfig.defaultLocale;
            // The separator must come after the first character: en_GB gives en-GB and zh_CN_#Hans
            // gives zh-CN, while fr, with no region, falls back to defaultLocale.
            if (localeName.indexOf("_") > 0) {
                split = localeName.split("_");
            } else if (localeName.indexOf("-") > 0) {
                split = localeName.split("-");
            } else {
                return AppConfig.defaultLocale;
            }
            // A locale ending in its separator, such as en_, splits into one element; the
            // resulting index error is caught and defaultLocale is returned.
            return split[0] + "-" + split[1];
        } catch (Exception unused) {
            return AppConfig.defaultLocale;
        }
    }

    public String getRateDateTime() {
        return this.prefs.getString("ErDateTime", "");
    }

    public String getAlphabet() {
        return this.prefs.getString("Alphabet", "");
    }

    public String getLastUpdateStockDate() {
        return this.prefs.getString("LastUpdateStockDate", "");
    }

    public long getMaxLaunchCount() {
        return this.prefs.getLong("MaxLaunchCount", 10L);
    }

    public int getNewRemainingNumber() {
        return this.prefs.getInt("NewReminingNumber", 0);
    }

    public int getNumericFormat() {
        return this.prefs.getInt("NumericFormat", 1);
    }

    public String getPage() {
        return this.prefs.getString("Page", "1");
    }

    public int getRemainingNumber() {
        return this.prefs.getInt("ReminingNumber", 0);
    }

    public int getStockDisplayMode() {
        return AppConfig.useDefaultMode ? AppConfig.defaultDisplayMode : this.prefs.getInt("StockDisplayMode", AppConfig.defaultDisplayMode);
    }

    /**
     * When nothing is stored, page 1 falls back to a six-entry list of three caret symbols and
     * three plain ones, and every other page falls back to empty.
     */
    public String getStockData(String page) {
        String defaultData;
        if (page.equals("1")) {
            defaultData = "DJI;^DJI;Dow Jones Industrial Average;-;-@@NIM;^IXIC;NASDAQ Composite;-;-@@SNP;^GSPC;S&P 500;-;-@@NGM;GOOG;Alphabet Inc.;-;-@@NAS;AAPL;Apple Inc.;-;-@@NAS;FB;Facebook, Inc.;-;-@@";
        } else {
            defaultData = "";
        }
        return this.prefs.getString("Stock_" + page, defaultData);
    }

    public String getStockIndex(String defaultList) {
        String stored = this.prefs.getString("StockIndicex5", defaultList);
        // Returns defaultList when the stored list is missing, empty, or holds a different number
        // of @@ entries, so changing the default's length discards a saved list. For example, 4
        // stored entries against a 5-entry default yields the default.
        return (stored == null || stored.length() <= 0) ? defaultList : countEntries(stored) != countEntries(defaultList) ? defaultList : stored;
    }

    public int countStockIndexEntries(String defaultList) {
        // Counts entries the same way as countStockEntries, applied to whichever list
        // getStockIndex settles on.
        String stockIndex = getStockIndex(defaultList);
        int total = stockIndex.length();
        int i = 0;
        for (int j = 0; j < total; j++) {
            int index = stockIndex.indexOf("@@");
            if (index < 0) {
                break;
            }
            i++;
            stockIndex = stockIndex.substring(index + 1);
        }
        return i;
    }

    public int countEntries(String data) {
        int total = data.length();
        int i = 0;
        for (int j = 0; j < total; j++) {
            int index = data.indexOf("@@");
            if (index < 0) {
                break;
            }
            i++;
            data = data.substring(index + 1);
        }
        return i;
    }

    public int getTheme() {
        return this.prefs.getInt("MyTheme", AppConfig.defaultTheme);
    }

    public boolean isRated() {
        return this.prefs.getBoolean("NbRate", false);
    }

    public boolean containsStockSymbol(String symbol, String page) {
        String stockData = getStockData(page);
        if (stockData.equals("")) {
            return false;
        }
        // The symbol column is matched exactly and case-sensitively, and entries with fewer than
        // two fields are skipped. An empty page has already returned false before this split.
        for (String entry : stockData.split("@@")) {
            String[] split = entry.split(";");
            if (split.length > 1 && split[1].equals(symbol)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupportedUsStock() {
        return this.prefs.getBoolean("isSupportedUsStock", true);
    }

    public void setCurrency(String currency) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("ErCurrency", currency);
        edit.apply();
    }

    public void setChartMode(int mode) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("ChartMode", mode);
        edit.apply();
    }
}
