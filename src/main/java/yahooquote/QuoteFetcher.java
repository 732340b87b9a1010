/*
 * Runs one quote request on its own thread. Download and parsing sit in separate try blocks, so an
 * I/O failure reports 5 and a bad body reports 3. The number locale comes from the url's lang tag,
 * for example "lang=de-DE" gives German grouping, and otherwise the device default is used. The
 * static download is also used by the other fetchers and by the symbol search. Every message
 * carries the constructor's queryType, but only when a Bundle is sent.
 */
package yahooquote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.stock.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the Yahoo quote answer for the symbols in the url and sends one message to the handler:
 * 1 with the quotes, 8 when none came back, 3 when the answer can't be read, 5 on a network error.
 * Result i is stored under "i_" + each key of AppConfig.summaryColumns, as the text shown.
 */
public class QuoteFetcher extends Thread {
    private final Handler handler;
    private final String url;
    private final int timeoutMs;
    /**
     * Echoed back as "QueryType" so one handler can tell which request an answer belongs to.
     */
    private final int queryType;

    public QuoteFetcher(Handler handler, String url, int timeoutMs, int queryType) {
        this.handler = handler;
        this.url = url;
        this.timeoutMs = timeoutMs;
        this.queryType = queryType;
    }

    @Override
    public void run() {
        String body;
        try {
            body = download(url, timeoutMs);
        } catch (IOException e) {
            send(5, null);
            return;
        }
        try {
            // Both the language and the region must be letters. A bare "lang=en" does not match
            // and falls back to Locale.getDefault().
            Matcher lang = Pattern.compile("[?&]lang=([a-zA-Z]+)-([a-zA-Z]+)").matcher(url);
            Bundle data = parse(body, lang.find() ? new Locale(lang.group(1), lang.group(2)) : Locale.getDefault());
            send(data.getInt("StockSize") > 0 ? 1 : 8, data);
        } catch (Exception e) {
            send(3, null);
        }
    }

    private void send(int what, Bundle data) {
        Message msg = handler.obtainMessage(what);
        if (data != null) {
            // Messages 5 and 3 carry no Bundle, so they also carry no QueryType.
            data.putInt("QueryType", queryType);
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }

    /**
     * The answer's body; a status other than 200 counts as a network error.
     */
    public static String download(String address, int timeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Both timeouts must be set before getResponseCode(), which opens the connection. A
            // connect or read timeout surfaces as an IOException and is reported as 5.
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // read() returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 regardless of any charset the server declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including a non-200 status.
            conn.disconnect();
        }
    }

    /**
     * Numbers are written in the locale of the url's "lang=" tag (the number format setting), so the
     * portfolio can parse them back with the same locale.
     */
    public static Bundle parse(String json, Locale locale) throws Exception {
        JSONArray results = new JSONObject(json).getJSONObject("quoteResponse").getJSONArray("result");
        NumberFormat price = NumberFormat.getInstance(locale);
        // Prices always show two decimals: 1234.5 gives "1,234.50" in Locale.US and "1.234,50" in
        // Locale.GERMANY.
        price.setMinimumFractionDigits(2);
        price.setMaximumFractionDigits(2);
        NumberFormat whole = NumberFormat.getInstance(locale);
        // Volume and market cap show no decimals: 1234567.8 gives "1,234,568" in Locale.US.
        whole.setMaximumFractionDigits(0);
        Bundle data = new Bundle();
        // keyColumn picks which column of each summaryColumns row holds the Bundle key name.
        int key = AppConfig.keyColumn;
        for (int i = 0; i < results.length(); i++) {
            JSONObject q = results.getJSONObject(i);
            // The order of this array must follow the rows of summaryColumns. If there are more
            // rows than values, the loop throws and the request is reported as 3.
            String[] values = {
                    q.getString("symbol"),
                    number(q, "regularMarketPrice", price),
                    signed(q, "regularMarketChange", price),
                    signed(q, "regularMarketChangePercent", price),
                    time(q),
                    number(q, "regularMarketVolume", whole),
                    number(q, "regularMarketOpen", price),
                    number(q, "regularMarketDayHigh", price),
                    number(q, "regularMarketDayLow", price),
                    number(q, "fiftyTwoWeekHigh", price),
                    number(q, "fiftyTwoWeekLow", price),
                    number(q, "trailingPE", price),
                    number(q, "epsTrailingTwelveMonths", price),
                    number(q, "marketCap", whole),
                    number(q, "beta", price)};
            for (int row = 0; row < AppConfig.summaryColumns.length; row++) {
                data.putString(i + "_" + AppConfig.summaryColumns[row][key], values[row]);
            }
            // The name is stored outside the column table: shortName is used first, then longName,
            // then an empty string.
            data.putString(i + "_name", q.optString("shortName", q.optString("longName", "")));
        }
        data.putInt("StockSize", results.length());
        return data;
    }

    private static String number(JSONObject q, String field, NumberFormat format) {
        // An absent field gives "" rather than a formatted zero, so the screen shows a blank.
        return q.has(field) ? format.format(q.optDouble(field)) : "";
    }

    private static String signed(JSONObject q, String field, NumberFormat format) {
        String text = number(q, field, format);
        // Only a positive value gets "+": 1.5 gives "+1.50", zero stays "0.00", and a negative
        // value keeps the "-" from the formatter. An absent field reads as NaN here, so its ""
        // stays empty.
        return q.optDouble(field) > 0 ? "+" + text : text;
    }

    private static String time(JSONObject q) {
        if (!q.has("regularMarketTime")) {
            return "";
        }
        // Locale.US keeps the digits and separators fixed whatever the number format setting is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        // The time is shown in the exchange's own zone, with New York used when the answer names
        // none.
        format.setTimeZone(TimeZone.getTimeZone(q.optString("exchangeTimezoneName", "America/New_York")));
        // regularMarketTime is in seconds, while Date expects milliseconds.
        return format.format(new Date(q.optLong("regularMarketTime") * 1000L));
    }
}
