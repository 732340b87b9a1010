package googlequote;

import android.os.Bundle;
import android.os.Handler;

import app.stock.AppConfig;

import yahooquote.QuoteFetcher;

/**
 * Reads the quotes of a batch of Google ids: 102 with "StockSize", the quotes and "ending", or 103
 * on failure.
 */
public class GoogleBatchQuoteThread extends GoogleQuoteFetcher {
    private final boolean ending;

    public GoogleBatchQuoteThread(Handler handler, String url, boolean ending) {
        super(handler, url);
        this.ending = ending;
    }

    @Override
    public void run() {
        try {
            // A failed download and a failed parse both give 103 with no data, so a failure
            // carries no "ending".
            Bundle data = parse(QuoteFetcher.download(url, AppConfig.timeoutMs));
            data.putBoolean("ending", ending);
            send(102, data);
        } catch (Exception e) {
            send(103, null);
        }
    }
}
