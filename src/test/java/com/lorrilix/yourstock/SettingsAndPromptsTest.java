/*
 * Robolectric tests for the main screen's settings popups, its menu navigation, the rate and
 * reminder prompts, and the one-time conversion of old stored lists. The settings field reads and
 * writes the same "StockInfo" preferences the app uses, so a test can preset state before loaded()
 * builds the main screen and can check what the screens saved. loaded, row and waitFor come from
 * StockMainActivityTest. prompts() presets the reminder number and the rated flag; each test other
 * than the reminder test calls it first.
 */
package com.lorrilix.yourstock;

import static com.lorrilix.yourstock.StockMainActivityTest.loaded;
import static com.lorrilix.yourstock.StockMainActivityTest.row;
import static com.lorrilix.yourstock.StockMainActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.blog.BlogActivity;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import app.stock.AppSettings;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPromptsTest {
    /**
     * It is bound to the application, so it reads the same preferences as the screens under test.
     */
    AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void server() {
        yahoofinance.StandInServer.start();
    }

    View openFromMenu(StockMainActivity a, int item) {
        a.findViewById(R.id.btnMainSetting).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        // The settings dialogs open as popup windows, so the latest one is the dialog for this
        // menu item.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    void prompts(int reminder, boolean rated) {
        // 86 is the value the reminder test reads back after the reminder has opened.
        settings.setNewRemainingNumber(reminder);
        settings.setNbRate(rated);
    }

    @Test
    public void numberFormatOkSavesAndRefreshesCancelKeeps() throws Exception {
        prompts(86, true);
        Locale old = Locale.getDefault();
        // The default locale is German. Even so, the first check expects comma grouping and a dot
        // decimal, so setting 1 does not follow the system language.
        Locale.setDefault(Locale.GERMANY);
        try {
            StockMainActivity a = loaded();
            // The pattern is groups of three digits separated by commas and two decimals after a
            // dot, for example "1,234.56".
            assertTrue(((String) row(a, 0).get("tvStrikePrice")).matches("\\d{1,3}(,\\d{3})*\\.\\d\\d"));
            View p = openFromMenu(a, R.id.menu_numeric_format_settings);
            p.findViewById(R.id.rbSysLanguage).performClick();
            // Cancel must leave the stored setting at 1 and start no reload, so the fetch button
            // stays enabled.
            p.findViewById(R.id.btnCancel).performClick();
            assertEquals(1, settings.getNumericFormat());
            assertTrue(a.findViewById(R.id.btnGetStockInfo).isEnabled());

            p = openFromMenu(a, R.id.menu_numeric_format_settings);
            p.findViewById(R.id.rbSysLanguage).performClick();
            p.findViewById(R.id.btnOK).performClick();
            assertEquals(0, settings.getNumericFormat());
            // OK saves 0 and starts a new request. The test waits until the button is enabled
            // again before reading the row.
            waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
            // With the system language, the German form is expected, for example "1.234,56".
            assertTrue(((String) row(a, 0).get("tvStrikePrice")).matches("\\d{1,3}(\\.\\d{3})*,\\d\\d"));
        } finally {
            // The locale is restored because the default locale is global and would leak into
            // other tests.
            Locale.setDefault(old);
        }
    }

    @Test
    public void themeOkSavesAndRecoloursScreenAndList() throws Exception {
        prompts(86, true);
        StockMainActivity a = loaded();
        View p = openFromMenu(a, R.id.menu_theme_settings);
        p.findViewById(R.id.rbWhiteBlack).performClick();
        p.findViewById(R.id.btnOK).performClick();
        assertEquals(1, settings.getTheme());
        // Theme 1 gives a black background, and the row text below is white so that it shows on
        // it.
        assertEquals(Color.BLACK, ((ColorDrawable) a.findViewById(R.id.llMain).getBackground()).getColor());
        ListView list = a.findViewById(R.id.stockList);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals(Color.WHITE, ((TextView) item.findViewById(R.id.tvStockName)).getCurrentTextColor());
        // A freshly loaded screen also reads the stored theme, not just the screen whose dialog
        // saved it.
        assertEquals(Color.BLACK, ((ColorDrawable) loaded().findViewById(R.id.llMain).getBackground()).getColor());
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        prompts(86, true);
        StockMainActivity a = loaded();
        // This array and screens are parallel: item i must start screen i.
        int[] items = {R.id.menu_exchange_rate, R.id.menu_stock_indices, R.id.menu_stock_futures, R.id.menu_finance_news, R.id.menu_blog, R.id.menu_news};
        Class<?>[] screens = {ExchangeRateActivity.class, StockIndicesMainActivity.class, WebViewActivity.class, StockNewsActivity.class, BlogActivity.class, StockWebSiteActivity.class};
        for (int i = 0; i < items.length; i++) {
            openFromMenu(a, items[i]);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    static View button(Activity a, int index) {
        // The children of the rate screen's root layout, addressed by position. Index 1, 2 and 3
        // are the buttons used below, so the layout order matters.
        return ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void ratePromptOpensOncePerLaunchAndButtonsRecordChoice() throws Exception {
        prompts(86, false);
        // With a launch count of 9 stored and the app not rated, loading the main screen opens the
        // rate prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("StockInfo", 0).edit().putLong("NbLaunchCount", 9).apply();
        StockMainActivity a = loaded();
        assertEquals(RateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btnGetStockInfo).performClick();
        waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
        // A second quote request in the same launch must not open the prompt again.
        assertNull(shadowOf(a).getNextStartedActivity());

        RateActivity r = Robolectric.buildActivity(RateActivity.class).setup().get();
        // Back must not close the prompt; only its buttons do.
        r.onBackPressed();
        assertFalse(r.isFinishing());
        button(r, 3).performClick();
        assertTrue(r.isFinishing());
        // Button 3 raises the launch limit to 15 and stops the prompt from showing.
        assertEquals(15, settings.getMaxLaunchCount());
        assertFalse(settings.shouldShowRatePrompt());

        r = Robolectric.buildActivity(RateActivity.class).setup().get();
        button(r, 1).performClick();
        // Button 1 asks the store app for the details page and records the app as rated.
        assertEquals("market://details?id=com.lorrilix.yournsdaqstock", shadowOf(r).getNextStartedActivity().getDataString());
        assertTrue(settings.isRated());

        // With activity checking on, Robolectric refuses an intent that nothing resolves. The
        // market link then fails, and the screen falls back to the web page in a WebViewActivity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        r = Robolectric.buildActivity(RateActivity.class).setup().get();
        button(r, 1).performClick();
        Intent web = shadowOf(r).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://play.google.com/store/apps/details?id=com.lorrilix.yournsdaqstock", web.getStringExtra("url"));

        settings.setNbRate(false);
        r = Robolectric.buildActivity(RateActivity.class).setup().get();
        button(r, 2).performClick();
        // Button 2 also marks the app as rated and closes the prompt.
        assertTrue(settings.isRated() && r.isFinishing());
    }

    @Test
    public void reminderOpensOnceAndItsButtons() throws Exception {
        // prompts() is not called here, so the stored state lets the reminder open when the main
        // screen loads.
        StockMainActivity a = loaded();
        assertEquals(RemindingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(86, settings.getNewRemainingNumber());
        a.findViewById(R.id.btnGetStockInfo).performClick();
        waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
        // A second request in the same launch must not open the reminder again.
        assertNull(shadowOf(a).getNextStartedActivity());

        RemindingActivity r = Robolectric.buildActivity(RemindingActivity.class).setup().get();
        r.findViewById(R.id.btnOK).performClick();
        assertTrue(r.isFinishing());
        // OK only closes the reminder, without starting anything.
        assertNull(shadowOf(r).getNextStartedActivity());
        r = Robolectric.buildActivity(RemindingActivity.class).setup().get();
        r.findViewById(R.id.btnApp).performClick();
        assertEquals("market://details?id=com.example.xwstock", shadowOf(r).getNextStartedActivity().getDataString());
    }

    @Test
    public void oldExchangeListsAreConvertedOnce() throws Exception {
        prompts(86, true);
        // The old form stores an exchange code and a bare symbol for each record.
        String old = "LON;VOD;Vodafone;-;-@@INDEXDJX;.DJI;Dow Jones;-;-@@";
        // With ReminingNumber set to 3, the next load converts list "2".
        RuntimeEnvironment.getApplication().getSharedPreferences("StockInfo", 0).edit().putInt("ReminingNumber", 3).apply();
        settings.saveStockData("2", old);
        loaded();
        // Each symbol gets its exchange mapping: VOD on LON becomes "VOD.L" and .DJI on INDEXDJX
        // becomes "^DJI".
        assertEquals("LON;VOD.L;Vodafone;-;-@@INDEXDJX;^DJI;Dow Jones;-;-@@", settings.getStockData("2"));
        settings.saveStockData("2", old);
        loaded();
        // The second load must leave the same old text untouched, which shows the conversion runs
        // only once.
        assertEquals(old, settings.getStockData("2"));
    }
}
