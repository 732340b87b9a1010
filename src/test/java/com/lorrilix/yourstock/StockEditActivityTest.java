package com.lorrilix.yourstock;

import static com.lorrilix.yourstock.StockMainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrilix.yournsdaqstock.R;

import app.stock.AppSettings;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import yahoofinance.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StockEditActivityTest {
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /**
     * Opens the editor for the given page number, passed as a string extra, just as the main
     * screen does.
     */
    private static StockEditActivity editor(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockEditActivity.class).putExtra("page", page);
        return Robolectric.buildActivity(StockEditActivity.class, intent).setup().get();
    }

    /**
     * Typing and then clicking mirrors the user's order; the search reads the text box only when
     * the button is clicked.
     */
    private static void search(Activity editor, String text) {
        ((EditText) editor.findViewById(R.id.etSearchStock)).setText(text);
        editor.findViewById(R.id.btnSearchStock).performClick();
    }

    /**
     * Adapter items are maps keyed by the id names of the row views, so a row's symbol is read
     * without inflating the view.
     */
    @SuppressWarnings("unchecked")
    private static String cell(ListView list, int position, String key) {
        return (String) ((Map<String, Object>) list.getAdapter().getItem(position)).get(key);
    }

    @Test
    public void editJobFromMainScreenAddsAndRemovesAndRefreshes() throws Exception {
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        settings.setNewRemainingNumber(86); // no reminder screen after the first refresh
        StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        // The edit button stays disabled until the first load has finished.
        waitFor(() -> main.findViewById(R.id.btnEditStock).isEnabled());
        main.findViewById(R.id.btnEditStock).performClick();
        // The main screen starts the editor for a result, and the returned record keeps the intent
        // that is needed to pass the result back later.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StockEditActivity.class.getName(), started.intent.getComponent().getClassName());

        StockEditActivity editor = Robolectric.buildActivity(StockEditActivity.class, started.intent).setup().get();
        ListView results = editor.findViewById(R.id.lvSearchResult);
        ListView saved = editor.findViewById(R.id.lvEditStock);
        assertEquals(6, saved.getCount()); // page 1's built-in list
        // Needs at least two results: the first is added and then removed, and the second is kept.
        search(editor, "micro");
        waitFor(() -> results.getCount() >= 2);
        String removed = cell(results, 0, "tvEditSymbol");
        String kept = cell(results, 1, "tvEditSymbol");
        String type = cell(results, 1, "tvEditType");
        results.performItemClick(null, 0, 0);
        results.performItemClick(null, 1, 1);
        // The two added results come after page 1's six stocks, at positions 6 and 7.
        assertEquals(8, saved.getCount());
        // Tapping a saved row removes it, so the stock that was at 7 moves up to 6.
        saved.performItemClick(null, 6, 6);
        assertEquals(kept, cell(saved, 6, "tvEditSymbol"));
        String data = settings.getStockData("1");
        // The kept stock is the last entry of page 1's saved string, in the type;symbol;name;-;-@@
        // form.
        assertTrue(data.endsWith("@@" + type + ";" + kept + ";" + cell(results, 1, "tvEditName") + ";-;-@@"));
        assertFalse(settings.containsStockSymbol(removed, "1"));

        editor.findViewById(R.id.btnEditDone).performClick();
        assertTrue(editor.isFinishing());
        // Robolectric does not hand the editor's result back by itself, so the test feeds the
        // result code and data to the main screen.
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ListView list = main.findViewById(R.id.stockList);
        // The main screen reloads page 1 with seven rows and fetches a real price for the new
        // seventh row, replacing the "-" placeholder; the edit button comes back on when the load
        // ends.
        waitFor(() -> list.getCount() == 7 && kept.equals(cell(list, 6, "tvStockNumber"))
                && !"-".equals(cell(list, 6, "tvStrikePrice")) && main.findViewById(R.id.btnEditStock).isEnabled());
    }

    @Test
    public void addingIsRefusedForAStockOnThePageAndForAFullPage() throws Exception {
        StockEditActivity editor = editor("2");
        ListView results = editor.findViewById(R.id.lvSearchResult);
        ListView saved = editor.findViewById(R.id.lvEditStock);
        search(editor, "micro");
        waitFor(() -> results.getCount() >= 2);
        results.performItemClick(null, 0, 0);
        // The second tap on the same result is refused, leaving a single saved stock and the toast
        // naming that symbol.
        results.performItemClick(null, 0, 0);
        assertEquals(1, saved.getCount());
        assertEquals(cell(results, 0, "tvEditSymbol") + " is already on this page", ShadowToast.getTextOfLatestToast());

        StringBuilder full = new StringBuilder();
        // Writes exactly 45 entries to page 3, the most a page may hold, so any further add must
        // be refused.
        for (int i = 0; i < 45; i++) {
            full.append("NAS;S").append(i).append(";Stock ").append(i).append(";-;-@@");
        }
        AppSettings settings = new AppSettings(editor);
        settings.saveStockData("3", full.toString());
        StockEditActivity fullEditor = editor("3");
        ListView fullResults = fullEditor.findViewById(R.id.lvSearchResult);
        search(fullEditor, "micro");
        waitFor(() -> fullResults.getCount() >= 1);
        fullResults.performItemClick(null, 0, 0);
        assertEquals("A page holds at most 45 stocks", ShadowToast.getTextOfLatestToast());
        // The refused add leaves page 3's saved string exactly as it was written.
        assertEquals(full.toString(), settings.getStockData("3"));
    }

    @Test
    public void emptySearchDoesNothingAndAFailedSearchSaysSo() throws Exception {
        StockEditActivity editor = editor("2");
        // A search of only spaces is checked after idling the looper: it must start no request and
        // show no toast.
        search(editor, "  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        // With the server stopped the search fails; the finally block restarts the server for the
        // other tests.
        StandInServer.stop();
        try {
            search(editor, "micro");
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("The search failed", ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((ListView) editor.findViewById(R.id.lvSearchResult)).getCount());
        } finally {
            StandInServer.start();
        }
    }
}
