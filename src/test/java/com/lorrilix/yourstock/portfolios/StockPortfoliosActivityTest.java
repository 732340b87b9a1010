/*
 * Robolectric tests of the portfolio screen and its search screen, run against the StandInServer
 * for the whole class. Holdings are seeded through PortfolioStore as text records that end in
 * "@@", with fields split by ";", and each new screen instance reads them back from there. open
 * and add wait until row 0's price is no longer empty, which marks that the quote request has
 * answered, either with a price or with the dash shown on failure. Tests that stop the server
 * start it again in finally, so later tests still get quotes.
 */
package com.lorrilix.yourstock.portfolios;

import static com.lorrilix.yourstock.StockMainActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.StockMainActivity;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portfolio.PortfolioStore;
import yahoofinance.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StockPortfoliosActivityTest {
    /**
     * Two holdings. The assertions below show the fourth field is the price per unit and the sixth
     * is the units, so AAPL costs 10 × 100 = 1,000.
     */
    static final String TWO = "NMS;AAPL;Apple Inc.;100;;10@@NMS;MSFT;Microsoft Corporation;300;;5@@";

    @BeforeClass public static void up() { StandInServer.start(); }
    @AfterClass public static void down() { StandInServer.stop(); }

    static PortfolioStore store() { return new PortfolioStore(RuntimeEnvironment.getApplication()); }

    static Map<?, ?> row(StockPortfoliosActivity a, int i) {
        return (Map<?, ?>) ((ListView) a.findViewById(R.id.stockPortfoliosList)).getItemAtPosition(i);
    }

    static String text(StockPortfoliosActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Opens the portfolio and waits until its quote request has answered. */
    static ActivityController<StockPortfoliosActivity> open() throws InterruptedException {
        ActivityController<StockPortfoliosActivity> c = Robolectric.buildActivity(StockPortfoliosActivity.class).setup();
        // A failed fetch writes "-" rather than leaving "", so this wait also ends when the server
        // is down.
        waitFor(() -> !"".equals(row(c.get(), 0).get("tvStockPrice")));
        return c;
    }

    /**
     * Drives the real add path: it opens the search screen from the intent the portfolio screen
     * started, searches, picks the result whose symbol matches exactly, fills in units and price,
     * and confirms.
     */
    static void add(ActivityController<StockPortfoliosActivity> c, String symbol, String units, String price) throws InterruptedException {
        c.get().findViewById(R.id.btnAddStockPortfolios).performClick();
        Intent intent = shadowOf(c.get()).getNextStartedActivity();
        StockPortfoliosSearchActivity s = Robolectric.buildActivity(StockPortfoliosSearchActivity.class, intent).setup().get();
        ((EditText) s.findViewById(R.id.etPortfolioSearch)).setText(symbol);
        s.findViewById(R.id.btnPortfolioSearch).performClick();
        ListView results = s.findViewById(R.id.lvPortfolioSearchResult);
        waitFor(() -> results.getCount() > 0);
        int i = 0;
        while (!symbol.equals(((Map<?, ?>) results.getItemAtPosition(i)).get("tvStockNumber"))) i++;
        results.performItemClick(null, i, i);
        ((EditText) s.findViewById(R.id.etPortfolioUnits)).setText(units);
        ((EditText) s.findViewById(R.id.etPortfolioPrice)).setText(price);
        s.findViewById(R.id.btnPortfolioAdd).performClick();
        assertTrue(s.isFinishing());
        // Cycles the portfolio screen through pause and resume, as happens when the search screen
        // closes, then waits for the quote of the updated list.
        c.pause().resume();
        waitFor(() -> !"".equals(row(c.get(), 0).get("tvStockPrice")));
    }

    @Test
    public void addsTwoHoldingsWithProfitsAndTotals() throws Exception {
        StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        main.findViewById(R.id.btnPortfolios).performClick();
        Intent open;
        // The main screen's button may start more than one activity, so intents are drawn until
        // the portfolio one appears.
        do open = shadowOf(main).getNextStartedActivity();
        while (!StockPortfoliosActivity.class.getName().equals(open.getComponent().getClassName()));
        ActivityController<StockPortfoliosActivity> c = Robolectric.buildActivity(StockPortfoliosActivity.class, open).setup();
        add(c, "AAPL", "10", "100.00");
        add(c, "MSFT", "5", "300.00");
        StockPortfoliosActivity a = c.get();
        waitFor(() -> !"".equals(text(a, R.id.tvTotalCost)));
        assertEquals("2/45", text(a, R.id.tvCount));
        Map<?, ?> aapl = row(a, 0), msft = row(a, 1);
        // market-data.csv: AAPL last 247.96 (previous close 248.13), MSFT last 448.99
        assertEquals("AAPL", aapl.get("tvStockNumber"));
        // Worked from those quotes: change 247.96 − 248.13 = −0.17. Ten units are worth 2,479.6
        // against 1,000 paid, a profit of 1,479.6 or 147.96%. Amounts carry thousands separators,
        // drop trailing zeros and show a plus sign on gains.
        assertEquals("247.96", aapl.get("tvStockPrice"));
        assertEquals("-0.17", aapl.get("tvStockChange"));
        assertEquals("1,000", aapl.get("tvTotalBuyValue"));
        assertEquals("2,479.6", aapl.get("tvTotalCurrentValue"));
        assertEquals("+1,479.6", aapl.get("tvTotalProfit"));
        assertEquals("+147.96%", aapl.get("tvProfitChange"));
        // MSFT: 5 × 300 = 1,500 paid and 5 × 448.99 = 2,244.95 now, for a profit of 744.95.
        assertEquals("1,500", msft.get("tvTotalBuyValue"));
        assertEquals("2,244.95", msft.get("tvTotalCurrentValue"));
        assertEquals("+744.95", msft.get("tvTotalProfit"));
        // Totals add both rows: 2,500 paid and 4,724.55 now, a profit of 2,224.55, which is 88.98%
        // of 2,500.
        assertEquals("2,500", text(a, R.id.tvTotalCost));
        assertEquals("4,724.55", text(a, R.id.tvTotalCurrentValue));
        assertEquals("+2,224.55", text(a, R.id.tvAllProfit));
        assertEquals("(88.98%)", text(a, R.id.tvAllProfitChange));
    }

    @Test
    public void editRefusesBadInputAndSavesGoodInput() throws Exception {
        store().setStoredData(TWO);
        StockPortfoliosActivity a = open().get();
        ((ListView) a.findViewById(R.id.stockPortfoliosList)).performItemClick(null, 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText units = popup.getContentView().findViewById(R.id.dialogEditTextQty);
        EditText price = popup.getContentView().findViewById(R.id.dialogEditTextPrice);
        // Each case holds units, price and the expected toast. After every case the popup must
        // still be open, so no bad input closes it.
        String[][] bad = {{"", "100", "Enter the number of units purchased"},
                {"ten", "100", "Enter a correct number of units purchased"},
                {"0", "100", "The number of units purchased is zero"},
                {"10", "", "Enter the purchase price per unit"},
                {"10", "abc", "Enter a correct purchase price per unit"}};
        for (String[] b : bad) {
            units.setText(b[0]);
            price.setText(b[1]);
            popup.getContentView().findViewById(R.id.btnOK).performClick();
            assertEquals(b[2], ShadowToast.getTextOfLatestToast());
            assertTrue(popup.isShowing());
        }
        units.setText("20");
        price.setText("60");
        popup.getContentView().findViewById(R.id.btnOK).performClick();
        assertFalse(popup.isShowing());
        // The saved record keeps its field order, now with price 60 and units 20.
        assertTrue(store().getStoredData().startsWith("NMS;AAPL;Apple Inc.;60;;20@@"));
        waitFor(() -> "1,200".equals(row(a, 0).get("tvTotalBuyValue")) && !"".equals(text(a, R.id.tvTotalCost)));
        // 20 × 60 = 1,200 paid and 20 × 247.96 = 4,959.2 now, so the profit is 3,759.2.
        assertEquals("+3,759.2", row(a, 0).get("tvTotalProfit"));
    }

    @Test
    public void deletesCheckedHoldingAndKeepsTheOtherAfterRestart() throws Exception {
        store().setStoredData(TWO);
        ActivityController<StockPortfoliosActivity> c = open();
        c.get().findViewById(R.id.btnDeleteStockPortfolios).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the first item, the AAPL holding, before confirming with the positive button.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the list is redrawn once the quote of the one left has answered
        ListView list = c.get().findViewById(R.id.stockPortfoliosList);
        waitFor(() -> list.getCount() == 1 && !"".equals(row(c.get(), 0).get("tvStockPrice")));
        // The screen is destroyed and a new one is opened, so the holding that remains must come
        // from the store.
        c.pause().stop().destroy();
        StockPortfoliosActivity again = open().get();
        assertEquals(1, ((ListView) again.findViewById(R.id.stockPortfoliosList)).getCount());
        assertEquals("MSFT", row(again, 0).get("tvStockNumber"));
        // The count is shown against the limit of 45 holdings.
        assertEquals("1/45", text(again, R.id.tvCount));
    }

    @Test
    public void failedQuoteFetchShowsErrorAndDashes() throws Exception {
        store().setStoredData(TWO);
        // The server is stopped before open, so the very first quote request fails.
        StandInServer.stop();
        try {
            StockPortfoliosActivity a = open().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(a.getString(R.string.str_netwrok_error), shadowOf(dialog).getMessage());
            for (int i = 0; i < 2; i++) {
                assertEquals("-", row(a, i).get("tvStockPrice"));
                assertEquals("-", row(a, i).get("tvTotalCurrentValue"));
                assertEquals("-", row(a, i).get("tvTotalProfit"));
            }
            // The amount paid needs no quote and is still computed: 10 × 100 = 1,000.
            assertEquals("1,000", row(a, 0).get("tvTotalBuyValue"));
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void addingPastMaxItemsIsRefused() throws Exception {
        String full = "";
        // Forty-five copies of one record fill the portfolio to its limit.
        for (int i = 0; i < 45; i++) full += "NMS;AAPL;Apple Inc.;100;;1@@";
        store().setStoredData(full);
        StockPortfoliosActivity a = open().get();
        a.findViewById(R.id.btnAddStockPortfolios).performClick();
        assertEquals("The portfolio holds at most 45", ShadowToast.getTextOfLatestToast());
        // The add is refused before anything starts, so no search screen is launched.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The search screen keeps the same limit when it is reached while it is open.
        StockPortfoliosSearchActivity s = Robolectric.buildActivity(StockPortfoliosSearchActivity.class).setup().get();
        ShadowToast.reset();
        s.findViewById(R.id.btnPortfolioAdd).performClick();
        assertEquals("The portfolio holds at most 45", ShadowToast.getTextOfLatestToast());
        assertEquals(45, store().getCount());
    }
}
