/*
 * Polls a single index quote in a loop on its own thread. It reuses the inherited download and the
 * inherited "//"-stripping array reader. It reports only when the stamp field changes, and each
 * report becomes the baseline for the next comparison. cancel() must be called from another thread
 * to end the loop. Any failure other than an interrupt sends 5 once and ends the thread for good.
 */
package googlequote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.stock.AppConfig;

import com.lorrilix.yournsdaqstock.R;

import org.json.JSONObject;

import yahooquote.QuoteFetcher;

/**
 * Watches the market stamp: once a minute until cancel(), reads the Dow Jones quote and, when its
 * stamp differs from the last one seen, sends 1 (QueryType queryTypeStamp) with the AppConfig.stockFields.
 */
public class GoogleQuoteThread extends GoogleQuoteFetcher {
    /**
     * Volatile so that a cancel() made on another thread is seen by the polling loop.
     */
    private volatile boolean cancelled;
    /**
     * Starts as the caller's last known stamp, so the first poll only reports if the market has
     * moved since then.
     */
    private String stamp;

    public GoogleQuoteThread(Context context, Handler handler, String stamp) {
        super(handler, context.getString(R.string.str_google_stock_quote_head) + "&q=INDEXDJX:.DJI");
        this.stamp = stamp;
    }

    public void cancel() {
        cancelled = true;
        // The interrupt is needed because the loop spends almost all its time in the 60-second
        // sleep. The flag alone would be noticed only after that sleep ended.
        interrupt();
    }

    @Override
    public void run() {
        while (!cancelled) {
            try {
                // An empty array makes getJSONObject(0) throw, which lands in the general catch
                // and ends the thread with 5.
                JSONObject quote = array(QuoteFetcher.download(url, AppConfig.timeoutMs)).getJSONObject(0);
                Bundle data = new Bundle();
                for (String field : AppConfig.stockFields) {
                    data.putString(field, quote.optString(field, "-"));
                }
                // Missing fields were stored as "-", so current is never null and equals() cannot
                // fail.
                String current = data.getString(AppConfig.stockFields[3]);
                if (!current.equals(stamp)) {
                    stamp = current;
                    data.putInt("QueryType", AppConfig.queryTypeStamp);
                    send(1, data);
                }
                Thread.sleep(60000L);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                send(5, null);
                return;
            }
        }
    }
}
