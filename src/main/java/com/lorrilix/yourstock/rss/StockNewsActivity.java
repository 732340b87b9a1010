/*
 * Builds the feed URL from the symbols the extras choose, then downloads and parses it on a
 * background thread. The parsed rows go to the main-thread handler, which appends them to the list
 * the adapter shows. A tap on a headline passes its link and the activity's name to openUrl, which
 * the web sites screen also uses.
 */
package com.lorrilix.yourstock.rss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.stock.AppConfig;
import app.stock.AppSettings;
import yahooquote.QuoteFetcher;

/**
 * Lists the headlines of Yahoo's RSS feed. Extras: stockNumber, stockName, stockType and from
 * (0: the news of one stock, 1: world finance news of the main US indices).
 */
public class StockNewsActivity extends Activity {
    /**
     * %s takes a comma-separated symbol list, either WORLD_SYMBOLS or a single stock number.
     */
    private static final String FEED_URL = "https://feeds.finance.yahoo.com/rss/2.0/headline?s=%s&region=US&lang=en-US";
    private static final String WORLD_SYMBOLS = "^GSPC,^DJI,^IXIC";

    private final List<Map<String, Object>> news = new ArrayList<>();
    private SimpleAdapter adapter;
    private String name;

    /**
     * Runs on the main looper, so news and the adapter change only on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // msg.obj is the list returned by parse. Its rows are appended, and one load runs
                // per onCreate.
                news.addAll((List<Map<String, Object>>) msg.obj);
                adapter.notifyDataSetChanged();
            } else {
                // Any other what, here the 5 sent on failure, shows only the error toast and
                // leaves the list as it was.
                Toast.makeText(StockNewsActivity.this, getString(R.string.str_netwrok_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean white = new AppSettings(this).getTheme() == AppConfig.themeWhite;
        setContentView(white ? R.layout.activity_news_list : R.layout.activity_news_list_black);
        Bundle extras = getIntent().getExtras();
        // The name is the screen title here and the page title of any link opened from it.
        name = extras.getString("stockName");
        // getInt returns 0 when "from" is absent, so a missing extra means one stock's news.
        String symbols = extras.getInt("from") == 1 ? WORLD_SYMBOLS : extras.getString("stockNumber");
        ((TextView) findViewById(R.id.tvNewsTitle)).setText(name);

        ListView list = (ListView) findViewById(R.id.lvNews);
        adapter = new SimpleAdapter(this, news, white ? R.layout.news_list_item : R.layout.news_list_item_black,
                new String[]{"title", "pubDate"}, new int[]{R.id.tvNewsHeadline, R.id.tvNewsDate});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                openUrl(StockNewsActivity.this, (String) news.get(pos).get("link"), name);
            }
        });

        final String url = String.format(FEED_URL, symbols);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Download and parse both run off the main thread. Any exception from either,
                    // including malformed XML, is sent as 5.
                    handler.obtainMessage(1, parse(QuoteFetcher.download(url, AppConfig.timeoutMs))).sendToTarget();
                } catch (Exception e) {
                    handler.sendEmptyMessage(5);
                }
            }
        }.start();
    }

    /** One row per item, holding its title, link and pubDate. */
    static List<Map<String, Object>> parse(String xml) throws Exception {
        List<Map<String, Object>> items = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        Map<String, Object> item = null;
        // Only start tags are looked at. Each <item> starts a new map, which is added to the list
        // at once and filled as its child tags arrive. Title, link and pubDate tags before the
        // first item, such as the channel's own, are skipped because item is still null.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("item")) {
                item = new HashMap<>();
                items.add(item);
            } else if (item != null && (tag.equals("title") || tag.equals("link") || tag.equals("pubDate"))) {
                // nextText reads the element's text. For
                // "<channel><title>C</title><item><title>A</title><link>L</link></item></channel>"
                // the result is one row with title A and link L. A missing tag leaves its key
                // absent.
                item.put(tag, parser.nextText());
            }
        }
        return items;
    }

    /** Opens a link in WebViewActivity, or in the browser when the in-app web view is off. */
    public static void openUrl(Activity activity, String url, String company) {
        // In-app pages open with JavaScript and the button row on and ads off.
        if (AppConfig.useInternalWebView) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("company", company);
            bundle.putBoolean("enableAdmob", false);
            bundle.putBoolean("isJavaScript", true);
            bundle.putBoolean("buttonLayoutVisibility", true);
            intent.putExtras(bundle);
            intent.setClass(activity, WebViewActivity.class);
            activity.startActivity(intent);
        } else {
            try {
                // Builds a selector intent for the browser category with the link as data. If
                // starting it throws, the tap does nothing.
                Intent i2 = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                i2.setData(Uri.parse(url));
                activity.startActivity(i2);
            } catch (Exception e) {
            }
        }
    }
}
