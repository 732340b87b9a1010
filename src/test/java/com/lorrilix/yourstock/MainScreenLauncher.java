package com.lorrilix.yourstock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): opens StockMainActivity on the Robolectric host with the quote
 * service stand-in, lets its quote request finish and prints what the main screen shows.
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenLauncher {
    @Test
    public void start() throws Exception {
        // Started before the screen so its first quote request is answered.
        yahoofinance.StandInServer.start();
        StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.stockList);
        // The button is enabled again once the request finishes; this waits at most 200 × 50 ms,
        // or 10 s.
        for (int i = 0; i < 200 && !main.findViewById(R.id.btnGetStockInfo).isEnabled(); i++) {
            Thread.sleep(50);
            // Runs the handler messages the fetch thread posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + ((TextView) main.findViewById(R.id.tvT00Title)).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            System.out.printf("%-8s %-32s %10s %8s %8s  %s%n", row.get("tvStockNumber"), row.get("tvStockName"),
                    row.get("tvStrikePrice"), row.get("tvChange"), row.get("tvChangePercent"), row.get("tvTime"));
        }
    }
}
