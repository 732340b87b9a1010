package googlequote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.stock.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import yahooquote.QuoteFetcher;

/**
 * One Google quote request: the answer is a JSON array (after a leading "//") of objects whose
 * fields are the keys of AppConfig.summaryColumns. Sends 1 with result i under "i_" + key, 8 when
 * none came back, 3 when the answer can't be read and 5 on a network error.
 */
public class GoogleQuoteFetcher extends Thread {
    protected final Handler handler;
    protected final String url;
    private final int timeoutMs;
    private final int queryType;

    public GoogleQuoteFetcher(Handler handler, String url, int timeoutMs, int queryType) {
        this.handler = handler;
        this.url = url;
        this.timeoutMs = timeoutMs;
        this.queryType = queryType;
    }

    public GoogleQuoteFetcher(Handler handler, String url) {
        this(handler, url, AppConfig.timeoutMs, 0);
    }

    @Override
    public void run() {
        try {
            // Download failures arrive as IOException and reach the first catch; anything parse
            // throws reaches the second.
            Bundle data = parse(QuoteFetcher.download(url, timeoutMs));
            data.putInt("QueryType", queryType);
            // An empty array still sends a Bundle, with StockSize 0 and code 8.
            send(data.getInt("StockSize") > 0 ? 1 : 8, data);
        } catch (java.io.IOException e) {
            // This catch must stay above the general one, or network errors would be sent as 3.
            send(5, null);
        } catch (Exception e) {
            send(3, null);
        }
    }

    protected void send(int what, Bundle data) {
        Message msg = handler.obtainMessage(what);
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }

    static JSONArray array(String body) throws Exception {
        String text = body.trim();
        // Trimming first keeps leading whitespace from hiding the prefix: " //[{...}]" reads as
        // "[{...}]".
        return new JSONArray(text.startsWith("//") ? text.substring(2) : text);
    }

    static Bundle parse(String body) throws Exception {
        JSONArray results = array(body);
        Bundle data = new Bundle();
        for (int i = 0; i < results.length(); i++) {
            JSONObject quote = results.getJSONObject(i);
            for (Iterator<String> keys = quote.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.putString(i + "_" + key, quote.optString(key));
            }
        }
        data.putInt("StockSize", results.length());
        return data;
    }
}
