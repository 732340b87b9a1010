package com.lorrilix.yourstock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.combinechart.CombineChartActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import app.stock.AppConfig;
import app.stock.AppSettings;
import yahoofinance.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SingleStockActivityTest {
    /**
     * Runs once before any test of the class, so every test shares the same server; tests that
     * stop it restart it in a finally block.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /**
     * Polls up to 200 times, 50 ms apart, so it gives up after about ten seconds. It does not fail
     * on timeout, so the caller's next assertion is what reports a fetch that never finished.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Idling runs the tasks that background fetches have posted to the main thread;
            // without it their results would never reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the background fetch threads time to answer before the next check.
            Thread.sleep(50);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps row pos of the main list and opens the detail screen it starts, quote loaded. */
    private static SingleStockActivity openRow(int pos) throws InterruptedException {
        StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        // Waits for the first load of the main list, because a row tap during a refresh starts no
        // activity.
        await(() -> main.findViewById(R.id.btnGetStockInfo).isEnabled());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        ListView list = main.findViewById(R.id.stockList);
        // A real row view is built for the click, and position and id are both pos, so the
        // listener sees the same arguments as a user tap.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // The detail screen is built from the very intent the main screen started, so it carries
        // that row's symbol, name, type and page extras.
        SingleStockActivity s = Robolectric.buildActivity(SingleStockActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        awaitQuote(s);
        return s;
    }

    private static void awaitQuote(SingleStockActivity s) throws InterruptedException {
        await(() -> s.findViewById(R.id.btnGetStockInfo).isEnabled());
    }

    /**
     * Builds the detail screen straight from an intent, with page 1 and fixed name and type,
     * without going through the main list; it does not wait for the quote.
     */
    private static SingleStockActivity open(String symbol) {
        Intent intent = new Intent().putExtra("stockNumber", symbol).putExtra("stockName", "Name")
                .putExtra("stockType", "NYQ").putExtra("page", "1");
        return Robolectric.buildActivity(SingleStockActivity.class, intent).setup().get();
    }

    /** Picks a menu item of the mode button and returns the intent it starts. */
    private static Intent pick(SingleStockActivity s, int itemId) {
        // The popup is shown by the click and fetched as the latest one; its listener is called
        // directly, because Robolectric does not draw the menu for tapping.
        s.findViewById(R.id.btnSwitchMode).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        return shadowOf(s).getNextStartedActivity();
    }

    /**
     * Returns the chart screen only once the last-price field is non-empty, which marks the first
     * chart fetch as done.
     */
    private static CombineChartActivity openChart(String symbol) throws InterruptedException {
        SingleStockActivity s = open(symbol);
        awaitQuote(s);
        Intent intent = pick(s, R.id.menu_app_chart);
        assertEquals(CombineChartActivity.class.getName(), intent.getComponent().getClassName());
        CombineChartActivity c = Robolectric.buildActivity(CombineChartActivity.class, intent).setup().get();
        // A non-empty last price is the sign that the first chart fetch has finished.
        await(() -> text(c, R.id.tvLast).length() > 0);
        return c;
    }

    /**
     * Joins the six panel fields with "|", so an all-empty panel reads as five bars.
     */
    private static String panel(Activity c) {
        return text(c, R.id.tvDateTime) + "|" + text(c, R.id.tvLast) + "|" + text(c, R.id.tvVolume) + "|"
                + text(c, R.id.tvOpen) + "|" + text(c, R.id.tvHigh) + "|" + text(c, R.id.tvLow);
    }

    @Test
    public void rowTapShowsQuoteDetails() throws Exception {
        // Row 4 of page 1's built-in list is AAPL, as the symbol check below shows.
        SingleStockActivity s = openRow(4);
        assertEquals("AAPL", text(s, R.id.tvStockSymbol));
        assertEquals("247.96", text(s, R.id.tvStockPrice));
        assertEquals("-0.17", text(s, R.id.tvStockChange));
        assertEquals("-0.07%", text(s, R.id.tvStockChangePercent));
        // A negative change colours the price red.
        assertEquals(Color.RED, ((TextView) s.findViewById(R.id.tvStockPrice)).getCurrentTextColor());
        assertEquals("38,172,400", text(s, R.id.tvStockVolumn));
        assertEquals("248.08", text(s, R.id.tvStockOpen));
        assertEquals("246.97~249.12", text(s, R.id.tvStockDayRange));
        assertEquals("182.76~279.02", text(s, R.id.tvStockWeekRange));
        assertEquals("2026/12/11 16:00", text(s, R.id.tvStockDateTime));
        assertEquals("6.08", text(s, R.id.tvStockEps));
        assertEquals("40.78", text(s, R.id.tvStockPeRatio));
        assertEquals("1.24", text(s, R.id.tvStockBeta));
        assertEquals("3,748,120,000,000", text(s, R.id.tvStockＭarketCap));
        // refresh clears the views and reads the quote again
        s.findViewById(R.id.btnGetStockInfo).performClick();
        // The cleared price is checked right after the click, before the looper runs, so this
        // proves the views are emptied synchronously.
        assertEquals("", text(s, R.id.tvStockPrice));
        awaitQuote(s);
        assertEquals("247.96", text(s, R.id.tvStockPrice));
    }

    @Test
    public void nextAndPreviousWrapAround() throws Exception {
        // black theme: its layout, and a rise in plain green
        new AppSettings(RuntimeEnvironment.getApplication()).setTheme(AppConfig.themeBlack);
        // Row 5 is the last of page 1's six rows. Next wraps to row 0, which is DJI, and previous
        // from row 0 wraps back to row 5, which is FB.
        SingleStockActivity s = openRow(5);
        s.findViewById(R.id.btnNextStock).performClick();
        awaitQuote(s);
        assertEquals("DJI", text(s, R.id.tvStockSymbol));
        assertEquals("Dow Jones Industrial Average", text(s, R.id.tvStockCompany));
        assertEquals("44,210.35", text(s, R.id.tvStockPrice));
        s.findViewById(R.id.btnLastStock).performClick();
        awaitQuote(s);
        assertEquals("FB", text(s, R.id.tvStockSymbol));
        assertEquals("+6.69", text(s, R.id.tvStockChange));
        // Under the black theme set above, a positive change is drawn in plain green.
        assertEquals(Color.GREEN, ((TextView) s.findViewById(R.id.tvStockChange)).getCurrentTextColor());
    }

    @Test
    public void earlierStocksQuoteIsNotShownUnderTheNextHeader() throws Exception {
        SingleStockActivity s = openRow(4);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        s.findViewById(R.id.btnNextStock).performClick();
        // Idling starts FB's background fetch; the loop then sleeps until that fetch posts its
        // result, that is, until the main looper is no longer idle.
        looper.idle();
        for (int i = 0; i < 200 && looper.isIdle(); i++) Thread.sleep(50);
        // FB's quote waits in the queue while previous goes back to AAPL
        s.findViewById(R.id.btnLastStock).performClick();
        // Runs only the queued FB result, after the header has already switched back to AAPL; the
        // empty price shows that this result was not written under AAPL's header.
        looper.runOneTask();
        assertEquals("AAPL", text(s, R.id.tvStockSymbol));
        assertEquals("", text(s, R.id.tvStockPrice));
        // AAPL's own fetch then fills the price as usual.
        awaitQuote(s);
        assertEquals("247.96", text(s, R.id.tvStockPrice));
    }

    @Test
    public void chartLoadsAndRangeButtonReloads() throws Exception {
        CombineChartActivity c = openChart("AAPL");
        // the stored mode starts at 2, one month of daily points; the panel shows the last one
        assertEquals("Name", text(c, R.id.tvChartTitle));
        assertEquals("2026/12/11|247.96|52,296.19|245.82|248.04|245.74", panel(c));
        // The button of the range being shown is the disabled one.
        assertFalse(c.findViewById(R.id.btn1mo).isEnabled());
        c.findViewById(R.id.btn1d).performClick();
        String oneDay = "2026/12/11 16:00:00|247.96|196.70|247.97|247.99|247.95";
        // The wait is on the full panel string, because the old one-month panel stays non-empty
        // while the one-day fetch runs.
        await(() -> panel(c).equals(oneDay));
        assertEquals(oneDay, panel(c));
        assertFalse(c.findViewById(R.id.btn1d).isEnabled());
        assertTrue(c.findViewById(R.id.btn1mo).isEnabled());
        // the choice is remembered by the next chart screen
        CombineChartActivity again = Robolectric.buildActivity(CombineChartActivity.class, c.getIntent()).setup().get();
        assertFalse(again.findViewById(R.id.btn1d).isEnabled());
        await(() -> panel(again).equals(oneDay));
        assertEquals(oneDay, panel(again));
    }

    @Test
    public void chartTapShowsNearestPoint() throws Exception {
        CombineChartActivity c = openChart("MSFT");
        c.findViewById(R.id.btn1d).performClick();
        // Intraday points show seconds, so a time ending in ":00" means the one-day data has
        // replaced the monthly panel.
        await(() -> text(c, R.id.tvDateTime).endsWith(":00"));
        View chart = c.findViewById(R.id.lineChart);
        // A tap at the left edge selects the first point of the day, and one at width - 1 selects
        // the last.
        tap(chart, 0);
        assertEquals("2026/12/11 09:30:00", text(c, R.id.tvDateTime));
        assertEquals("447.60", text(c, R.id.tvOpen));
        tap(chart, chart.getWidth() - 1);
        assertEquals("2026/12/11 16:00:00", text(c, R.id.tvDateTime));
        assertEquals("448.99", text(c, R.id.tvLast));
    }

    private static void tap(View v, float x) {
        // A touch-down then touch-up at a fixed height of 10 px; only x decides which point the
        // chart picks.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void failedChartFetchClearsPanel() throws Exception {
        CombineChartActivity c = openChart("AAPL");
        // Stopping the server makes the five-year fetch fail; the finally block restarts it so
        // that later tests still get answers.
        StandInServer.stop();
        try {
            c.findViewById(R.id.btn5y).performClick();
            await(() -> text(c, R.id.tvLast).isEmpty());
        } finally {
            StandInServer.start();
        }
        // Every one of the six fields is emptied, not only the last price that the wait checked.
        assertEquals("|||||", panel(c));
    }

    @Test
    public void modeMenuOpensQuotePages() {
        // Each quote-page menu item builds its own form of the same symbol, with the hyphen kept,
        // dropped or turned into a slash, as the expected strings show.
        SingleStockActivity s = open("BRK-B");
        Intent yahoo = pick(s, R.id.menu_yahoo_chart);
        assertEquals(WebViewActivity.class.getName(), yahoo.getComponent().getClassName());
        assertEquals("https://finance.yahoo.com/quote/BRK-B", yahoo.getStringExtra("url"));
        assertEquals("https://money.cnn.com/quote/quote.html?symb=BRKB", pick(s, R.id.menu_stock_cnn_business).getStringExtra("url"));
        Intent bloomberg = pick(s, R.id.menu_bloomberg_finance);
        assertEquals("https://www.bloomberg.com/quote/BRK/B:US", bloomberg.getStringExtra("url"));
        // Opening the web screen with the started intent checks that its title and loaded page
        // come from that intent's url extra.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, bloomberg).setup().get();
        assertEquals("Bloomberg", text(web, R.id.tvWebTitle));
        assertEquals("https://www.bloomberg.com/quote/BRK/B:US", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void newsButtonOpensNewsOfSymbol() {
        // The news intent carries the symbol with the slash turned into a dot, and a "from" extra
        // of 0.
        SingleStockActivity s = open("BRK/B");
        s.findViewById(R.id.btnNews).performClick();
        Intent news = shadowOf(s).getNextStartedActivity();
        assertEquals(StockNewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("BRK.B", news.getStringExtra("stockNumber"));
        assertEquals("Name", news.getStringExtra("stockName"));
        assertEquals(0, news.getIntExtra("from", -1));
    }
}
