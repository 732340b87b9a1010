/*
 * Shows a fixed list of news sites from two string arrays paired by index, in the theme's news
 * list layout. A tap opens the chosen site through StockNewsActivity.openUrl.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.rss.StockNewsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.stock.AppConfig;
import app.stock.AppSettings;

/** Lists the financial news web sites of the news_site_names and news_site_urls arrays. */
public class StockWebSiteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean white = new AppSettings(this).getTheme() == AppConfig.themeWhite;
        setContentView(white ? R.layout.activity_news_list : R.layout.activity_news_list_black);
        ((TextView) findViewById(R.id.tvNewsTitle)).setText(R.string.str_news_web_sites);

        // names and urls must be in the same order. The loop runs over names.length, so urls needs
        // at least as many entries.
        final String[] names = getResources().getStringArray(R.array.news_site_names);
        final String[] urls = getResources().getStringArray(R.array.news_site_urls);
        List<Map<String, Object>> sites = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> site = new HashMap<>();
            site.put("name", names[i]);
            site.put("url", urls[i]);
            sites.add(site);
        }
        ListView list = (ListView) findViewById(R.id.lvNews);
        // The site name fills the headline view and its URL fills the date view of the shared news
        // row layout.
        list.setAdapter(new SimpleAdapter(this, sites, white ? R.layout.news_list_item : R.layout.news_list_item_black,
                new String[]{"name", "url"}, new int[]{R.id.tvNewsHeadline, R.id.tvNewsDate}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The site name goes along as the page title. Whether the page opens in the app or
                // in a browser is decided inside openUrl.
                StockNewsActivity.openUrl(StockWebSiteActivity.this, urls[pos], names[pos]);
            }
        });
    }
}
