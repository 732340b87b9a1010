package com.lorrilix.yourstock.currency;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.StockMainActivity;

import app.stock.AppSettings;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import yahoofinance.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRateActivityTest {
    /**
     * The 19 configured codes in list order; the rate list shows every code but the base, and the
     * picker shows all of them.
     */
    private static final String CODES = "USD,AUD,CAD,EUR,GBP,BRL,CHF,CNY,HKD,JPY,KRW,IDR,INR,MYR,NZD,RUB,SGD,THB,TWD";

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * Polls the latest dialog for up to about ten seconds, idling the looper each time, then fails
     * if it is still showing.
     */
    private static void waitFetched() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static ExchangeRateActivity open() throws InterruptedException {
        ExchangeRateActivity a = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get();
        waitFetched();
        return a;
    }

    private static Map<String, Object> row(ListView list, int i) {
        return (Map<String, Object>) list.getAdapter().getItem(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // every configured currency but the base, in order, with a rate of base/code
    private static void assertRates(ListView list, String base, double eurPerBase) {
        // Wrapping CODES in commas lets one replace drop exactly the base code wherever it sits.
        // For USD, ",USD,AUD,..." becomes ",AUD,...", and substring(1) plus split then give the 18
        // other codes.
        String others = ("," + CODES + ",").replace("," + base + ",", ",");
        String[] codes = others.substring(1).split(",");
        assertEquals(18, list.getCount());
        for (int i = 0; i < 18; i++) {
            assertEquals(base + "/" + codes[i], row(list, i).get("tvName"));
            assertTrue(Double.parseDouble((String) row(list, i).get("tvRate")) > 0);
        }
        // Each entry in others takes four characters (a comma plus a three-letter code), so
        // dividing the index by 4 gives the row. For USD, ",EUR," is at 8, giving row 2. For an
        // EUR base indexOf returns -1, and -1 / 4 is 0 in Java, so row 0 (EUR/USD) is checked.
        int eur = others.indexOf(",EUR,") / 4;
        assertEquals(eurPerBase, Double.parseDouble((String) row(list, eur).get("tvRate")), 1e-6);
    }

    @Test
    public void openFromSettingsMenuShowsAndSavesStandInRates() throws Exception {
        StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        main.findViewById(R.id.btnMainSetting).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is called directly with the exchange-rate item, and the intent it
        // starts opens the screen.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_exchange_rate));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ExchangeRateActivity a = Robolectric.buildActivity(ExchangeRateActivity.class, intent).setup().get();
        waitFetched();
        ListView list = a.findViewById(R.id.erList);
        assertRates(list, "USD", 0.9512);
        // below 1000 with 4 decimals, from 1000 up whole; the quote currency's name under the pair
        View jpy = list.getAdapter().getView(8, null, list);
        assertEquals("USD/JPY", text(jpy, R.id.tvName));
        assertEquals("153.6200", text(jpy, R.id.tvRate));
        assertEquals("Japanese Yen", text(jpy, R.id.tvCountry));
        // IDR's rate is at least 1000, so it is shown whole with grouping.
        assertEquals("15,987", text(list.getAdapter().getView(10, null, list), R.id.tvRate));
        AppSettings settings = new AppSettings(a);
        String time = text(a.getWindow().getDecorView(), R.id.tvDateTime);
        assertTrue(time.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(time, settings.getRateDateTime());
        // Rates are saved as "pair-rate" entries, each ended by ";", in list order.
        assertTrue(settings.getRateData().startsWith("USD/AUD-1.5712;USD/CAD-1.4231;USD/EUR-0.9512;"));

        // a second open shows the saved rates and time before its own fetch answers
        settings.setRateData("USD/AUD-1.5;USD/EUR-0.9");
        // Only create is run, so the list and time are read before this screen's own fetch can
        // answer.
        ExchangeRateActivity again = Robolectric.buildActivity(ExchangeRateActivity.class, intent).create().get();
        ListView list2 = again.findViewById(R.id.erList);
        assertEquals("1.5", row(list2, 0).get("tvRate"));
        // Row 1 (USD/CAD) has no saved entry, so it shows "-".
        assertEquals("-", row(list2, 1).get("tvRate"));
        assertEquals("0.9", row(list2, 2).get("tvRate"));
        assertEquals(time, text(again.getWindow().getDecorView(), R.id.tvDateTime));
        waitFetched();
        assertRates(list2, "USD", 0.9512);
    }

    @Test
    public void pickEurFromFlagRefetchesAsEurBase() throws Exception {
        ExchangeRateActivity a = open();
        a.findViewById(R.id.btnNationFlag).performClick();
        // The flag button starts the picker for a result, which is fed back by hand further down.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        BaseCurrencyActivity picker = Robolectric.buildActivity(BaseCurrencyActivity.class, pick.intent).setup().get();
        ListView list = picker.findViewById(R.id.erList);
        // The picker lists all 19 codes, including the current base.
        assertEquals(19, list.getCount());
        View usd = list.getAdapter().getView(0, null, list);
        // The current base, USD at row 0, gets a coloured background, and the other rows stay
        // transparent.
        assertEquals(0xFF81DAF5, ((ColorDrawable) usd.getBackground()).getColor());
        View eur = list.getAdapter().getView(3, null, list);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) eur.getBackground()).getColor());
        assertEquals("EUR", text(eur, R.id.tvName));
        assertEquals("Euro", text(eur, R.id.tvCountry));
        list.performItemClick(eur, 3, 3);
        assertTrue(picker.isFinishing());
        // Hands the picker's result to the rate screen, which saves EUR as the base and fetches
        // again.
        shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFetched();
        assertEquals("EUR", new AppSettings(a).getCurrency());
        // With EUR as the base, the EUR/USD rate is the inverse of the USD/EUR rate.
        assertRates(a.findViewById(R.id.erList), "EUR", 1.0 / 0.9512);
        assertEquals(R.drawable.flag_eur, shadowOf(a.findViewById(R.id.btnNationFlag).getBackground()).getCreatedFromResId());
    }

    @Test
    public void failedRefreshKeepsRatesShowsTimeInRedAndToast() throws Exception {
        ExchangeRateActivity a = open();
        String time = new AppSettings(a).getRateDateTime();
        StandInServer.stop();
        try {
            // The refresh fails because the server is stopped; the finally block starts it again
            // before the checks.
            a.findViewById(R.id.btnGetCurrentInfo).performClick();
            waitFetched();
        } finally {
            StandInServer.start();
        }
        // The failed refresh keeps the previous rates and the time of the last good fetch, turns
        // that time red, and shows a toast.
        assertRates(a.findViewById(R.id.erList), "USD", 0.9512);
        TextView tvTime = a.findViewById(R.id.tvDateTime);
        assertEquals(Color.RED, tvTime.getCurrentTextColor());
        assertEquals(time, tvTime.getText().toString());
        assertEquals("Exchange Rates:Update failed", ShadowToast.getTextOfLatestToast());
    }
}
