package googlequote;

import android.os.Bundle;
import android.os.Handler;

import app.stock.AppConfig;

import org.json.JSONArray;

import yahooquote.QuoteFetcher;

/**
 * Looks up the Google ids of a batch of symbols: 100 with "CidSize", the ids under "0".."n-1" and
 * "ending", or 101 on failure.
 */
public class GoogleCidQuoteThread extends GoogleQuoteFetcher {
    private final boolean ending;

    public GoogleCidQuoteThread(Handler handler, String url, int count, boolean ending) {
        super(handler, url);
        this.ending = ending;
    }

    @Override
    public void run() {
        try {
            JSONArray results = array(QuoteFetcher.download(url, AppConfig.timeoutMs));
            Bundle data = new Bundle();
            for (int i = 0; i < results.length(); i++) {
                // The i-th id goes under the key "i". A result without "id" fails the whole batch
                // with 101.
                data.putString(String.valueOf(i), results.getJSONObject(i).getString("id"));
            }
            // The count comes from the answer, so it can differ from the number of symbols asked
            // for.
            data.putInt("CidSize", results.length());
            data.putBoolean("ending", ending);
            send(100, data);
        } catch (Exception e) {
            send(101, null);
        }
    }
}
