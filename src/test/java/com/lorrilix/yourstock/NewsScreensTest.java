/*
 * Robolectric tests for the screens reached from the main screen's settings menu and from a single
 * stock screen. Helpers build the started activity from the intent that was actually sent. They
 * also poll the main looper until a feed has loaded, and read the URL a web view loaded.
 * StandInServer is started once for the class and answers the feed requests. The test that stops
 * it starts it again in finally, so later tests still reach it.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.blog.BlogActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import yahoofinance.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Picks the item from the main screen's settings menu and returns the screen it started. */
    private static Activity fromMenu(int itemId, Class<? extends Activity> expected) {
        // Setup may start other screens, such as prompts. The empty loop drains those so that
        // next() sees only the screen opened by the menu.
        Activity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.btnMainSetting).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly; the popup does not have to be shown for the item to
        // act.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        return next(main, expected);
    }

    private static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The screen's class is checked before it is built, so a wrong target fails here rather
        // than later.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The activity is built with the intent that was actually sent, so its extras reach the
        // new screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static String loadedUrl(Activity a) {
        return shadowOf((android.webkit.WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Taps row pos and returns the URL the opened web view loads. */
    private static String tap(Activity a, int pos) {
        ListView list = a.findViewById(R.id.lvNews);
        // performItemClick needs a row view; getView builds a fresh one because the list has not
        // been laid out.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return loadedUrl(next(a, WebViewActivity.class));
    }

    private static ListView awaitNews(Activity a) throws InterruptedException {
        ListView list = a.findViewById(R.id.lvNews);
        // The loop waits at most 200 × 50 ms, which is 10 seconds. It stops early once rows arrive
        // or once any toast appears, which is the error path.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0 && ShadowToast.getLatestToast() == null; i++) {
            // The feed is read off the main thread, and its result is delivered only when the main
            // looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return list;
    }

    private static String row(ListView list, int pos, int id) {
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void blogShowsItsPage() {
        Activity blog = fromMenu(R.id.menu_blog, BlogActivity.class);
        assertEquals(blog.getString(R.string.str_blog_url), loadedUrl(blog));
    }

    @Test
    public void newsListsTheSitesAndATapOpensOne() {
        Activity sites = fromMenu(R.id.menu_news, StockWebSiteActivity.class);
        String[] names = sites.getResources().getStringArray(R.array.news_site_names);
        ListView list = sites.findViewById(R.id.lvNews);
        // One row is expected for each configured site name, and row 1 shows name 1.
        assertEquals(names.length, list.getAdapter().getCount());
        assertEquals(names[1], row(list, 1, R.id.tvNewsHeadline));
        // Tapping row 1 must open the URL at the same index in the parallel urls array.
        assertEquals(sites.getResources().getStringArray(R.array.news_site_urls)[1], tap(sites, 1));
    }

    @Test
    public void financeNewsListsWorldHeadlinesAndATapOpensTheArticle() throws Exception {
        Activity news = fromMenu(R.id.menu_finance_news, StockNewsActivity.class);
        ListView list = awaitNews(news);
        assertEquals(news.getString(R.string.str_finance_news), ((TextView) news.findViewById(R.id.tvNewsTitle)).getText().toString());
        // The counts, headline, date and link below are the content the server returns for the
        // world finance feed.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("S&P 500 ends week higher as rate-cut hopes build", row(list, 0, R.id.tvNewsHeadline));
        assertEquals("Fri, 11 Dec 2026 21:10:00 +0000", row(list, 1, R.id.tvNewsDate));
        assertEquals("https://finance.yahoo.com/news/nasdaq-dips-chip-stocks-211500.html", tap(news, 2));
    }

    @Test
    public void stockFuturesOpensThePreMarketPage() {
        assertEquals("https://www.cnbc.com/pre-markets/", loadedUrl(fromMenu(R.id.menu_stock_futures, WebViewActivity.class)));
    }

    @Test
    public void singleStockNewsListsThatSymbolsHeadlines() throws Exception {
        // These extras describe the stock the single stock screen shows. Its news button then asks
        // for that symbol's feed only.
        Intent intent = new Intent().putExtra("stockNumber", "AAPL").putExtra("stockName", "Apple Inc.").putExtra("stockType", "NASDAQ").putExtra("page", "1");
        Activity single = Robolectric.buildActivity(SingleStockActivity.class, intent).setup().get();
        single.findViewById(R.id.btnNews).performClick();
        ListView list = awaitNews(next(single, StockNewsActivity.class));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Apple slips as holiday-quarter iPhone orders cool", row(list, 0, R.id.tvNewsHeadline));
    }

    @Test
    public void failedFeedShowsTheNetworkError() throws Exception {
        // Stopping the server makes the feed download fail, so the screen must toast the network
        // error and list nothing.
        StandInServer.stop();
        try {
            // Built directly: the quote screens would toast the same error when the service is down.
            Activity news = Robolectric.buildActivity(StockNewsActivity.class, new Intent().putExtra("stockNumber", "AAPL")).setup().get();
            ListView list = awaitNews(news);
            assertEquals(news.getString(R.string.str_netwrok_error), ShadowToast.getTextOfLatestToast());
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            // The restart runs in finally so that a failed assertion does not leave later tests
            // without the server.
            StandInServer.start();
        }
    }
}
