/*
 * Robolectric tests of the international indices screen, run against the StandInServer, which the
 * class starts once before any test. Each test opens the screen and waits until the refresh button
 * is enabled again, which marks the end of a quote fetch. cell reads what a row view would
 * display, and row reads the map behind that row. Tests that stop the server to force a failed
 * fetch start it again in finally, because nothing else restarts it for the tests that follow.
 */
package com.lorrilix.yourstock.internationalindices;

import static com.lorrilix.yourstock.StockMainActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.StockMainActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import app.stock.AppConfig;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import yahoofinance.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StockIndicesMainActivityTest {
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * Builds and resumes the screen with the given intent, which may be null, and returns only
     * after the first fetch has re-enabled the refresh button.
     */
    private static StockIndicesMainActivity open(Intent intent) throws InterruptedException {
        StockIndicesMainActivity a = Robolectric.buildActivity(StockIndicesMainActivity.class, intent).setup().get();
        waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
        return a;
    }

    private static String cell(Activity a, int row, int id) {
        ListView list = a.findViewById(R.id.stockList);
        // Asks the adapter for a fresh view of the row, with no view to reuse, so the text can be
        // read for any position, whether or not the list has laid that row out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static Map<String, Object> row(Activity a, int i) {
        // The adapter's items are maps keyed by names such as tvStockNumber, tvTime and uiChange,
        // and this cast is unchecked.
        return (Map<String, Object>) ((ListView) a.findViewById(R.id.stockList)).getAdapter().getItem(i);
    }

    @Test
    public void openFromSettingsMenuShowsAll27QuotesAndKeepsThem() throws Exception {
        StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        main.findViewById(R.id.btnMainSetting).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never clicked on screen. Its listener is called directly with the indices
        // item, and the intent the main screen then started is reused below.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_stock_indices));
        Intent intent = shadowOf(main).getNextStartedActivity();
        StockIndicesMainActivity a = open(intent);
        ListView list = a.findViewById(R.id.stockList);
        assertEquals(27, list.getCount());
        for (int i = 0; i < 27; i++) {
            // The first argument is only the failure message. Price, change, percent and time in
            // all 27 rows must each differ from the dash placeholder.
            for (int id : new int[]{R.id.tvStrikePrice, R.id.tvChange, R.id.tvChangePercent, R.id.tvTime}) {
                assertNotEquals(cell(a, i, id), "-", cell(a, i, id));
            }
        }
        String price = cell(a, 26, R.id.tvStrikePrice);
        // With the server down, the second instance's fetch cannot succeed, so the ^MERV row must
        // still show the price read above from the first instance.
        StandInServer.stop();
        try {
            StockIndicesMainActivity again = Robolectric.buildActivity(StockIndicesMainActivity.class, intent).setup().get();
            waitFor(() -> again.findViewById(R.id.btnGetStockInfo).isEnabled());
            assertEquals("^MERV", cell(again, 26, R.id.tvStockNumber));
            assertEquals(price, cell(again, 26, R.id.tvStrikePrice));
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void refreshFetchesAgain() throws Exception {
        StockIndicesMainActivity a = open(null);
        // Blanking every time first means the check after the wait passes only for rows the
        // refresh wrote again.
        for (int i = 0; i < 27; i++) row(a, i).put("tvTime", "");
        a.findViewById(R.id.btnGetStockInfo).performClick();
        // These checks run straight after the click, while the fetch is still running: the button
        // is locked and row 0 holds uiChange "1".
        assertFalse(a.findViewById(R.id.btnGetStockInfo).isEnabled());
        assertEquals("1", row(a, 0).get("uiChange"));
        waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
        for (int i = 0; i < 27; i++) assertNotEquals("", row(a, i).get("tvTime"));
    }

    @Test
    public void failedFetchShowsErrorAndUnlocksButton() throws Exception {
        StockIndicesMainActivity a = open(null);
        // The server is stopped after open, so the first fetch succeeds and only the clicked
        // refresh fails.
        StandInServer.stop();
        try {
            a.findViewById(R.id.btnGetStockInfo).performClick();
            assertFalse(a.findViewById(R.id.btnGetStockInfo).isEnabled());
            waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
        } finally {
            StandInServer.start();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.str_netwrok_error), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void fetchFailingAfterTheScreenClosedShowsNoError() throws Exception {
        ActivityController<StockIndicesMainActivity> c = Robolectric.buildActivity(StockIndicesMainActivity.class).setup();
        StockIndicesMainActivity a = c.get();
        waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
        StandInServer.stop();
        try {
            a.findViewById(R.id.btnGetStockInfo).performClick();
            a.finish();
            c.pause().stop().destroy();
            // The button still comes back on after destroy, which shows the failure path ran; the
            // check below requires it to have shown no dialog.
            waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
        } finally {
            StandInServer.start();
        }
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void tapFtseOpensItsYahooPageInAppOrBrowser() throws Exception {
        StockIndicesMainActivity a = open(null);
        ListView list = a.findViewById(R.id.stockList);
        int ftse = 0;
        while (!"^FTSE".equals(row(a, ftse).get("tvStockNumber"))) ftse++;
        list.performItemClick(null, ftse, ftse);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://finance.yahoo.com/quote/^FTSE", web.getStringExtra("url"));
        // The flag is static, so it is set back to true in finally. The first click above ran with
        // it true and opened WebViewActivity.
        AppConfig.useInternalWebView = false;
        try {
            list.performItemClick(null, ftse, ftse);
        } finally {
            AppConfig.useInternalWebView = true;
        }
        Intent browser = shadowOf(a).getNextStartedActivity();
        // With the flag off, the screen starts an intent that carries ACTION_MAIN and has the
        // quote URL as its data.
        assertEquals(Intent.ACTION_MAIN, browser.getAction());
        assertEquals("https://finance.yahoo.com/quote/^FTSE", browser.getDataString());
    }
}
