package com.lorrilix.yourstock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.lorrilix.yournsdaqstock.R;

import app.stock.AppSettings;

import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import yahooquote.QuoteFetcher;

@RunWith(RobolectricTestRunner.class)
public class StockMainActivityTest {
    @BeforeClass
    public static void server() {
        yahoofinance.StandInServer.start();
    }

    /**
     * Runs before each test, so every test starts with these values whatever an earlier test
     * changed. The 86 is the same value the editor test uses to skip the reminder screen after the
     * first refresh.
     */
    @Before
    public void noPrompts() {
        AppSettings s = new AppSettings(RuntimeEnvironment.getApplication());
        s.setNewRemainingNumber(86);
        s.setNbRate(true);
    }

    /**
     * Like the detail test's await, it polls for up to about ten seconds, idling the main looper
     * between tries, but it asserts at the end, so a timeout fails the test right here.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns a main screen whose first load has finished, which is marked by the refresh button
     * being enabled again.
     */
    static StockMainActivity loaded() throws InterruptedException {
        StockMainActivity a = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
        return a;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> row(StockMainActivity a, int i) {
        return (Map<String, Object>) ((ListView) a.findViewById(R.id.stockList)).getAdapter().getItem(i);
    }

    @Test
    public void launchShowsQuotesAndNextLaunchShowsSavedPricesFirst() throws Exception {
        ActivityController<StockMainActivity> c = Robolectric.buildActivity(StockMainActivity.class).setup();
        StockMainActivity a = c.get();
        waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
        assertEquals(6, ((ListView) a.findViewById(R.id.stockList)).getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            Map<String, Object> r = row(a, i);
            // The regexes accept only filled-in values, so a "-" placeholder left by a failed row
            // would fail here; the row's map is printed as the message.
            assertTrue(r.toString(), ((String) r.get("tvStrikePrice")).matches("[0-9,.]+"));
            assertTrue(r.toString(), ((String) r.get("tvChange")).matches("[+-]?[0-9,.]+"));
            assertTrue(r.toString(), ((String) r.get("tvChangePercent")).matches("[+-]?[0-9,.]+"));
            assertTrue(r.toString(), ((String) r.get("tvTime")).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        }
        assertEquals("DJI", row(a, 0).get("tvStockNumber"));
        String price = (String) row(a, 0).get("tvStrikePrice");
        // Destroying the first screen before building the second checks that the prices outlive
        // the activity through saved settings.
        c.pause().stop().destroy();

        // Only create is run, so the row is read before any fetch of the new screen can answer:
        // the price comes from what the last run saved.
        StockMainActivity b = Robolectric.buildActivity(StockMainActivity.class).create().get();
        assertEquals(price, row(b, 0).get("tvStrikePrice"));
        // The "1" marker is set while a refresh is running and turns "0" once it ends, as the
        // refresh test below also shows.
        assertEquals("1", row(b, 0).get("uiChange"));
        waitFor(() -> "0".equals(row(b, 0).get("uiChange")));
    }

    @Test
    public void refreshDisablesButtonsUntilLoaded() throws Exception {
        StockMainActivity a = loaded();
        a.findViewById(R.id.btnGetStockInfo).performClick();
        // Right after the click the buttons are already off, before the looper runs any posted
        // result.
        assertFalse(a.findViewById(R.id.btnGetStockInfo).isEnabled());
        assertFalse(a.findViewById(R.id.btnPage2).isEnabled());
        assertEquals("1", row(a, 0).get("uiChange"));
        waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
        assertEquals("0", row(a, 0).get("uiChange"));
        assertTrue(a.findViewById(R.id.btnPage2).isEnabled());
        // The current page's button is the one left disabled after a load.
        assertFalse(a.findViewById(R.id.btnPage1).isEnabled());
    }

    @Test
    public void pagesShowTheirRowsAndAreRemembered() throws Exception {
        StockMainActivity a = loaded();
        a.findViewById(R.id.btnPage2).performClick();
        // Page 2 starts empty, so switching to it fetches nothing and leaves refresh enabled.
        assertEquals(0, ((ListView) a.findViewById(R.id.stockList)).getAdapter().getCount());
        assertTrue(a.findViewById(R.id.btnGetStockInfo).isEnabled());
        assertFalse(a.findViewById(R.id.btnPage2).isEnabled());

        new AppSettings(a).saveStockData("3", "NMS;AAPL;Apple Inc.;-;-@@");
        a.findViewById(R.id.btnPage3).performClick();
        // Page 3 has one saved stock, so switching to it starts a fetch that turns refresh off
        // until the fetch ends.
        assertFalse(a.findViewById(R.id.btnGetStockInfo).isEnabled());
        waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
        assertEquals(1, ((ListView) a.findViewById(R.id.stockList)).getAdapter().getCount());
        assertTrue(((String) row(a, 0).get("tvStrikePrice")).matches("[0-9,.]+"));

        // A freshly launched main screen opens on the last chosen page, page 3, whose only stock
        // is AAPL.
        assertEquals("AAPL", row(loaded(), 0).get("tvStockNumber"));
    }

    @Test
    public void failedFetchShowsNetworkErrorAndEnablesButtons() throws Exception {
        StockMainActivity a = loaded();
        new AppSettings(a).saveStockData("2", "NMS;NVDA;NVIDIA Corporation;-;-@@");
        yahoofinance.StandInServer.stop();
        try {
            a.findViewById(R.id.btnPage2).performClick();
            waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
            // A failed fetch still turns the buttons back on and shows the network-error string.
            assertEquals(a.getString(R.string.str_netwrok_error), ShadowToast.getTextOfLatestToast());
            assertTrue(a.findViewById(R.id.btnEditStock).isEnabled());
            // the reused row shows none of page 1's quote
            assertEquals("NVDA", row(a, 0).get("tvStockNumber"));
            assertEquals("-", row(a, 0).get("tvChangePercent"));
            assertEquals("-", row(a, 0).get("tvTime"));
        } finally {
            yahoofinance.StandInServer.start();
        }
    }

    @Test
    public void rowTapOpensStockUnlessRefreshing() throws Exception {
        StockMainActivity a = loaded();
        ListView list = a.findViewById(R.id.stockList);
        // Row 4 of page 1 is AAPL; its symbol, name, type and page are all passed as string
        // extras.
        list.performItemClick(null, 4, 4);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SingleStockActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("AAPL", i.getStringExtra("stockNumber"));
        assertEquals("Apple Inc.", i.getStringExtra("stockName"));
        assertEquals("NAS", i.getStringExtra("stockType"));
        assertEquals("1", i.getStringExtra("page"));

        a.findViewById(R.id.btnGetStockInfo).performClick();
        // The tap comes while the refresh is running, so no activity is started.
        list.performItemClick(null, 4, 4);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Waits for the refresh to end, so no fetch is still running after the test.
        waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
    }

    @Test
    public void backTwiceExits() throws Exception {
        StockMainActivity a = loaded();
        // The first back only shows the exit toast; the second one finishes the activity.
        a.onBackPressed();
        assertEquals(a.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void quoteFetcherParsesResultsAndRejectsErrors() throws Exception {
        // Parsing with the German locale shows that numbers are formatted by the given locale:
        // 1234.5 becomes "1.234,50" and 9.876 rounds to "9,88". Results are stored under
        // "index_field" keys, and StockSize holds the count.
        Bundle b = QuoteFetcher.parse("{\"quoteResponse\":{\"result\":["
                + "{\"symbol\":\"AAPL\",\"shortName\":\"Apple\",\"regularMarketPrice\":1234.5,\"regularMarketChange\":1.2,\"regularMarketChangePercent\":0.1},"
                + "{\"symbol\":\"^DJI\",\"regularMarketPrice\":9.876,\"regularMarketChange\":-0.5}]}}", Locale.GERMANY);
        assertEquals(2, b.getInt("StockSize"));
        assertEquals("AAPL", b.getString("0_t"));
        assertEquals("Apple", b.getString("0_name"));
        assertEquals("1.234,50", b.getString("0_l"));
        // Changes get an explicit sign, so 1.2 becomes "+1,20" and -0.5 becomes "-0,50".
        assertEquals("+1,20", b.getString("0_c"));
        assertEquals("+0,10", b.getString("0_cp"));
        // A result with no time field gets an empty "0_lt" rather than a missing key.
        assertEquals("", b.getString("0_lt"));
        assertEquals("^DJI", b.getString("1_t"));
        assertEquals("9,88", b.getString("1_l"));
        assertEquals("-0,50", b.getString("1_c"));
        // An empty result array gives a count of 0, not an error.
        assertEquals(0, QuoteFetcher.parse("{\"quoteResponse\":{\"result\":[],\"error\":null}}", Locale.US).getInt("StockSize"));
        try {
            // A response without "quoteResponse" makes parse throw JSONException.
            QuoteFetcher.parse("{\"finance\":{\"result\":null,\"error\":{\"code\":\"Not Found\"}}}", Locale.US);
            fail();
        } catch (org.json.JSONException expected) {
        }
    }
}
