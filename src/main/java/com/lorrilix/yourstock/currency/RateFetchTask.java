package com.lorrilix.yourstock.currency;

import android.content.Context;
import android.os.Handler;

import app.stock.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yahooquote.QuoteFetcher;

/**
 * Fetches the Yahoo quotes of the currency pairs ("USDEUR=X") in the background, then on the
 * handler's thread writes each quoted pair's price as the "tvRate" of its row ("USD/EUR") in the
 * rows the caller holds, and sends what 1; a failed fetch or unreadable answer leaves the rows
 * and sends what 2.
 */
public class RateFetchTask {
    private final List<Map<String, Object>> rows;
    private final Handler handler;
    private volatile boolean cancelled;

    public RateFetchTask(List<Map<String, Object>> rows, Context context, Handler handler) {
        // The rows are read and written only on the handler's thread, inside the posted runnables.
        this.rows = rows;
        this.handler = handler;
    }

    /** Called on the handler's thread: from then on the rows stay as they are and nothing is sent. */
    public void cancel() {
        cancelled = true;
        // This drops results already queued. Runnables still waiting check the cancelled flag
        // themselves.
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    public void execute(final String url) {
        new Thread(() -> {
            final Map<String, String> rates = new HashMap<>();
            try {
                // The answer is expected as quoteResponse.result[], each with "symbol" and
                // "regularMarketPrice". Any missing field fails the whole fetch with what 2.
                JSONArray results = new JSONObject(QuoteFetcher.download(url, AppConfig.timeoutMs))
                        .getJSONObject("quoteResponse").getJSONArray("result");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject q = results.getJSONObject(i);
                    // plain digits: an exponent's "-" would break the saved "pair-rate" string
                    rates.put(q.getString("symbol"),
                            BigDecimal.valueOf(q.getDouble("regularMarketPrice")).toPlainString());
                }
            } catch (Exception e) {
                // The failure is posted rather than sent directly, so the cancelled check runs on
                // the handler's thread after any cancel.
                handler.post(() -> {
                    if (!cancelled) {
                        handler.sendEmptyMessage(2);
                    }
                });
                return;
            }
            handler.post(() -> {
                if (cancelled) {
                    return;
                }
                for (Map<String, Object> row : rows) {
                    // A row "USD/EUR" looks up "USDEUR=X". A row with no quote in the answer keeps
                    // its old tvRate.
                    String rate = rates.get(((String) row.get("tvName")).replace("/", "") + "=X");
                    if (rate != null) {
                        row.put("tvRate", rate);
                    }
                }
                handler.sendEmptyMessage(1);
            });
        }).start();
    }
}
