package yahooquote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.stock.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Searches the Yahoo symbol service for a text and sends one message to the handler: 1 with
 * "StockSize" and result i under "i_" + each key of AppConfig.searchColumns (symbol, exchange
 * code, company, exchange name), 3 when the answer can't be read, 5 on a network error.
 */
public class StockSearchThread extends Thread {
    private final Handler handler;
    private final String text;

    public StockSearchThread(Handler handler, String text) {
        this.handler = handler;
        this.text = text;
    }

    @Override
    public void run() {
        // Starts as 5, so a download or encoding failure is sent as a network error.
        Message msg = handler.obtainMessage(5);
        try {
            // The text is URL-encoded, so "AT&T" goes as "AT%26T" and stays one query value.
            String body = QuoteFetcher.download(AppConfig.stockQueryUrl + URLEncoder.encode(text, "UTF-8") + AppConfig.stockQuerySuffix, AppConfig.timeoutMs);
            msg.what = 3;
            msg.setData(parse(body));
            // Set only after parse returned, so a partial result never goes out as 1.
            msg.what = 1;
        } catch (IOException e) {
            // what stays 5 for a network error, or 3 once the answer has arrived
        } catch (Exception e) {
            msg.what = 3;
        }
        handler.sendMessage(msg);
    }

    public static Bundle parse(String json) throws Exception {
        JSONArray quotes = new JSONObject(json).getJSONArray("quotes");
        int key = AppConfig.keyColumn;
        Bundle data = new Bundle();
        for (int i = 0; i < quotes.length(); i++) {
            JSONObject q = quotes.getJSONObject(i);
            // The order must match the rows of AppConfig.searchColumns; the company falls back
            // from shortname to longname to "".
            String[] values = {q.getString("symbol"), q.optString("exchange"), q.optString("shortname", q.optString("longname")), q.optString("exchDisp")};
            for (int row = 0; row < AppConfig.searchColumns.length; row++) {
                data.putString(i + "_" + AppConfig.searchColumns[row][key], values[row]);
            }
        }
        // No hits still sends 1, with StockSize 0.
        data.putInt("StockSize", quotes.length());
        return data;
    }
}
