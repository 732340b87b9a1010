/*
 * Downloads chart JSON on its own thread and hands the parsed values back through a Handler. run()
 * reads the whole response body, then parseChartResponse copies each usable row into a Bundle
 * under numbered keys. The Bundle rides on one Message whose what is 1 on success and 2 on any
 * failure. Parsing also writes the exchange timezone into the static ChartConfig.timezone, so
 * later readers see the value from the last response parsed. The request only runs off the
 * caller's thread when the fetcher is launched with start().
 */
package app.chart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetching chart data and parse it
 */
public class ChartFetcher extends Thread {
    /**
     * Receives exactly one Message per run, sent after the connection has been disconnected.
     */
    private Handler handler;
    private String url;
    /**
     * Constructor
     *
     * @param handler a handler
     * @param url the url
     */
    public ChartFetcher(Handler handler, String url){
        this.handler = handler;
        this.url = url;
    }

    /**
     * Returns 1 when the close series was read through to the end and 2 otherwise; the bundle keys
     * it fills are the only output besides ChartConfig.timezone.
     */
    private int parseChartResponse(String response, Bundle bundle){

        try{

            JSONObject obj = new JSONObject(response);
            // Only the first element of chart.result is used; a missing key or wrong type throws
            // into the catch, giving 2 with size 0.
            JSONArray results = (JSONArray)((JSONObject) obj.get("chart")).get("result");
            JSONObject chartObj = (JSONObject) results.get(0);
            JSONArray timestamps = (JSONArray) chartObj.get("timestamp");
            JSONObject indicators = (JSONObject) chartObj.get("indicators");
            JSONObject metaObj = (JSONObject) chartObj.get("meta");

            // Falls back to the same zone name ChartConfig starts with when the meta block has no
            // exchangeTimezoneName.
            ChartConfig.timezone = metaObj.has("exchangeTimezoneName") ? metaObj.getString("exchangeTimezoneName") : "America/New_York";

            if(metaObj.has("tradingPeriods")){
                // Only the first period of the first trading-period list sets tsStart and tsEnd;
                // without tradingPeriods those keys are absent.
                JSONArray tradingPeriodsList = (JSONArray) ((JSONArray)metaObj.get("tradingPeriods")).get(0);
                JSONObject tradingObj = (JSONObject)tradingPeriodsList.get(0);

                long s = Long.parseLong(tradingObj.getString("start"));
                long e = Long.parseLong(tradingObj.getString("end"));

                bundle.putLong("tsStart", s);
                bundle.putLong("tsEnd", e);
            }

            JSONObject quote = (JSONObject) ((JSONArray) indicators.get("quote")).get(0);

            if(quote.has("close")){

                JSONArray closes = (JSONArray) quote.get("close");
                JSONArray volumes = (JSONArray) quote.get("volume");
                JSONArray highs = (JSONArray) quote.get("high");
                JSONArray lows = (JSONArray) quote.get("low");
                JSONArray opens = (JSONArray) quote.get("open");

                int len = timestamps.length();

                // A length mismatch returns 2 before any row or the size key is written.
                if(len != closes.length()) return 2;

                // offset counts only kept rows, so keys stay dense: closes [1.5, null, 2.0] are
                // stored as z_0 and z_1, and size becomes 2.
                int offset = 0;
                for(int i = 0; i<len; i++){

                    String z = closes.getString(i);

                    // The other series are read for every index. In a kept row, a non-numeric or
                    // missing volume, high, low or open throws, and the whole parse then ends with
                    // size 0.
                    String vol = volumes.getString(i);
                    String h = highs.getString(i);
                    String l = lows.getString(i);
                    String o = opens.getString(i);

                    // Entries without a close value are skipped
                    if( !"null".equals(z) ) {
                        float zFloat = Float.parseFloat(z);

                        long volLong = Long.parseLong(vol);

                        float hFloat = Float.parseFloat(h);
                        float lFloat = Float.parseFloat(l);
                        float oFloat = Float.parseFloat(o);

                        long t = Long.parseLong(timestamps.getString(i));

                        bundle.putLong("ts_" + offset, t);
                        bundle.putLong("v_" + offset, volLong);
                        bundle.putFloat("z_" + offset, zFloat);
                        bundle.putFloat("o_" + offset, oFloat);
                        bundle.putFloat("h_" + offset, hFloat);
                        bundle.putFloat("l_" + offset, lFloat);

                        offset++;
                    }
                }

                bundle.putInt("size", offset);

                return 1;
            }
            else{
                return 2;
            }

        }
        catch(Exception e){

            // Rows stored before the exception stay in the bundle, but size is reset to 0 and the
            // method returns 2.
            bundle.putInt("size", 0);
        }

        return 2;
    }

    /**
     * Executing a http request with HttpUrlConnection <br>
     *
     * The result is put in a <b>Bundle</b> and this bundle in added into a Message
     *
     * The message is sent when the processing is finished
     */
    @Override
    public void run(){

        BufferedReader reader;
        HttpURLConnection urlConnection = null;
        String response = "";
        int parsedStatus;
        try
        {

            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();

            // Connect and read are each limited to 30 seconds; a timeout ends in the catch with
            // status 2.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);

            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder sbuilder = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Each line gets ";" appended, so a body of "a\nb" becomes "a;b;".
                sbuilder.append(line + ";");
            }
            reader.close();

            response = sbuilder.toString();

            parsedStatus = 1;
        }
        catch(Exception e){
            // On any network or read error, parsing is skipped and the Message carries an empty
            // bundle with what 2.
            parsedStatus = 2;
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        Message m = new Message();
        Bundle bundle = new Bundle();

        if(parsedStatus == 1){
            parsedStatus = parseChartResponse(response, bundle);
        }

        m.setData(bundle);
        m.what = parsedStatus;

        handler.sendMessage(m);
    }
}
