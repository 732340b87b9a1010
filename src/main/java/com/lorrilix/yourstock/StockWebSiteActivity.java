package com.lorrilix.yourstock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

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
        list.setAdapter(new SimpleAdapter(this, sites, white ? R.layout.news_list_item : R.layout.news_list_item_black,
                new String[]{"name", "url"}, new int[]{R.id.tvNewsHeadline, R.id.tvNewsDate}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                openUrl(urls[pos], names[pos]);
            }
        });
    }

    private void openUrl(String url, String company) {
        if (AppConfig.useInternalWebView) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("company", company);
            bundle.putBoolean("enableAdmob", false);
            bundle.putBoolean("isJavaScript", true);
            bundle.putBoolean("buttonLayoutVisibility", true);
            intent.putExtras(bundle);
            intent.setClass(this, WebViewActivity.class);
            startActivity(intent);
        } else {
            try {
                Intent i2 = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                i2.setData(Uri.parse(url));
                startActivity(i2);
            } catch (Exception e) {
            }
        }
    }
}
