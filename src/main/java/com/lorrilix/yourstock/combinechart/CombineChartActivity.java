/*
 * Shows one stock as a price line chart above a volume bar chart, for one of eight time ranges
 * picked with buttons, with the open, high, low, last and volume of a chosen point shown in text
 * views. onCreate reads the stock from the intent, builds both charts and calls requestChart,
 * which starts a ChartFetcher whose reply comes back through ActivityHandler to loadChartData.
 * loadChartData fills several parallel lists that must stay aligned index by index, and
 * showValuesAt later reads them by that index when a point on the line chart is selected.
 * chartMode decides whether x values are minutes since the range start (mode 0) or plain list
 * indices, and buildChartUrl sets the static ChartConfig.defaultStatus that both date formatters
 * read.
 */
package com.lorrilix.yourstock.combinechart;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import ads.AdManager;
import app.chart.ChartConfig;
import app.chart.ChartFetcher;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import app.stock.AppConfig;
import app.stock.AppSettings;

/**
 * 單一圖表, 可包含明細value值.
 * Create and Request data from ChartFetcher
 * Handle/Parse Data and Show it.
 */
public class CombineChartActivity extends Activity {
    /**
     * Replaced on every requestChart; ActivityHandler drops any message whose handler is no longer
     * this field.
     */
    private ActivityHandler handler;
    /**
     * Position in this array is the chart mode: index 0 to 7 maps in buildChartUrl to ranges 1d,
     * 5d, 1mo, 3mo, 6mo, 1y, 3y and 5y.
     */
    private int[] buttonIds = {R.id.btn1d, R.id.btn5d, R.id.btn1mo, R.id.btn3mo,
            R.id.btn6mo, R.id.btn1y, R.id.btn3y, R.id.btn5y};

    /**
     * Line chart of last prices; it is the only chart that takes touches, so point selection comes
     * from it.
     */
    private LineChart lineChart;
    private BarChart barChart;
    /**
     * Index i of this list, timestamps, openPrices, highPrices, lowPrices, volumes and xIndices
     * all describe the same data point, so every list is cleared and filled together.
     */
    private ArrayList<Entry> lineEntries = new ArrayList<>();
    /**
     * In mode 0 this holds one bar per minute, so its size can differ from the other lists; in
     * other modes it holds one bar per point.
     */
    private ArrayList<BarEntry> barEntries = new ArrayList<>();

    // will use to change time string on xAsis.
    private ArrayList<Long> timestamps = new ArrayList<>();
    /**
     * Parallel to lineEntries; read by showValuesAt with the list index that the selected x
     * resolves to.
     */
    private ArrayList<Float> openPrices = new ArrayList<>();
    private ArrayList<Float> highPrices = new ArrayList<>();
    private ArrayList<Float> lowPrices = new ArrayList<>();
    private ArrayList<Long> volumes = new ArrayList<>();
    /**
     * x value given to each point: minutes since startTimestamp in mode 0, or the point's own
     * index otherwise; indexOfTimestamp maps an x back to a list index.
     */
    private ArrayList<Long> xIndices = new ArrayList<>();
    /**
     * In seconds, as the fetched timestamps are; the bar axis formatter adds i * 60 to it to label
     * minute i in mode 0.
     */
    private long startTimestamp;

    private String stockNumber;
    private String stockName;

    /**
     * Also the index of the disabled button in buttonIds; reloaded from chartModeStore by
     * updateButtons and requestChart.
     */
    private int chartMode; // 0: one-day intraday mode.

    /**
     * Holds the chosen mode; setCharMode writes it and the other methods read it back, so the
     * store is the source of the current mode.
     */
    private AppSettings chartModeStore;

    private boolean adsEnabled = AppConfig.adsEnabled;
    private AdManager adManager;

    /**
     * initial data and views.
     * @param savedInstanceState state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combine_chart);

        Bundle bundle = getIntent().getExtras();
        // The stock number is trimmed because it goes straight into the chart URL; the extras
        // bundle and this key must be present or this line throws.
        stockNumber = bundle.getString("stockNumber").trim();
        stockName = bundle.getString("stockName");
        bundle.getString("stockType");

        TextView tvChartTitle = (TextView) findViewById(R.id.tvChartTitle);
        tvChartTitle.setText(stockName);
        
        // Created here so a handler exists at once; requestChart then replaces it with a fresh
        // one.
        handler = new ActivityHandler(this);
        chartModeStore = new AppSettings(this);

        // Sets chartMode from storage and disables the matching button before the first request.
        updateButtons(true);
        // Both charts must exist before requestChart, since any reply calls loadChartData or
        // clearData, which use lineChart and barChart.
        setupLineChart();
        setupBarChart();

        requestChart();

        // adManager exists only when ads are enabled. Every lifecycle call below checks the
        // same flag before using it.
        if (adsEnabled) {
            adManager = new AdManager(this);
            adManager.start();
        }
    }

    @Override
    public void onDestroy() {
        if (adsEnabled) {
            adManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adsEnabled) {
            adManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // On resume the superclass runs first. On pause and destroy the adManager is handled
        // before the superclass.
        super.onResume();
        if (adsEnabled) {
            adManager.resume();
        }
    }

    /**
     * Clean data for refresh.
     */
    private void clearData() {
        // Called at the start of every load, on a failed load and on message 2, so a bad reply
        // never leaves old data on screen.
        lineChart.clear();
        barChart.clear();

        timestamps.clear();
        lineEntries.clear();
        barEntries.clear();
        openPrices.clear();
        highPrices.clear();
        lowPrices.clear();
        volumes.clear();
        xIndices.clear();

        // Unlike showPlaceholders, this blanks every field to an empty string.
        TextView tvDateTime = (TextView) findViewById(R.id.tvDateTime);
        TextView tvLast = (TextView) findViewById(R.id.tvLast);
        TextView tvVolume = (TextView) findViewById(R.id.tvVolume);
        TextView tvOpen = (TextView) findViewById(R.id.tvOpen);
        TextView tvHigh = (TextView) findViewById(R.id.tvHigh);
        TextView tvLow = (TextView) findViewById(R.id.tvLow);

        tvDateTime.setText("");
        tvLast.setText("");
        tvVolume.setText("");
        tvOpen.setText("");
        tvHigh.setText("");
        tvLow.setText("");
    }

    /**
     * Show default placeholder in expected view.
     */
    private void showPlaceholders() {
        // Used when a point has neither volume nor price, so the fields show a dash instead of
        // zeros.
        TextView tvDateTime = (TextView) findViewById(R.id.tvDateTime);
        TextView tvLast = (TextView) findViewById(R.id.tvLast);
        TextView tvVolume = (TextView) findViewById(R.id.tvVolume);
        TextView tvOpen = (TextView) findViewById(R.id.tvOpen);
        TextView tvHigh = (TextView) findViewById(R.id.tvHigh);
        TextView tvLow = (TextView) findViewById(R.id.tvLow);

        tvDateTime.setText("");
        tvLast.setText("-");
        tvVolume.setText("-");
        tvOpen.setText("-");
        tvHigh.setText("-");
        tvLow.setText("-");
    }

    /**
     * Show Values surround xIndex data point.
     * @param xIndex index of xAsis
     */
    private void showValuesAt(int xIndex) {
        // Any exception in this method is caught and ignored, leaving the text views as they were.
        try {
            TimeZone timezone = TimeZone.getTimeZone(ChartConfig.timezone);
            float last;
            float volumeReal;
            long volume;

            // default method is split to 3 points. ex: 999, 999, 999
            NumberFormat numberformatter = NumberFormat.getInstance();
            // Two fixed decimals, with grouping, for prices and for volume in thousands.
            numberformatter.setMinimumFractionDigits(2);
            numberformatter.setMaximumFractionDigits(2);

            // Use xAis val as index.
            if (chartMode == 0) {
                // In mode 0 the x value is a minute offset, not a list index. For example, with
                // points at minutes 0, 2 and 5, a selected x of 5 resolves to index 2, and an x
                // with no point gives -1 and nothing is shown.
                xIndex = indexOfTimestamp(xIndex);
                if (xIndex == -1) {
                    return;
                }
            } else {
                // In the other modes x was set to the list index, so it can be used directly after
                // a bounds check.
                if (xIndex < 0 || xIndex >= timestamps.size()) {
                    return;
                }

                if (timestamps.size() <= 0) {
                    return;
                }
            }

            SimpleDateFormat dateformatter;
            // defaultStatus equals the mode last passed to buildChartUrl: modes 0 and 1 (one and
            // five days) show the time of day, longer ranges only the date.
            switch (ChartConfig.defaultStatus) {
                case 0:
                case 1:
                    dateformatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    dateformatter = new SimpleDateFormat("yyyy/MM/dd");
                    break;
                case 6:
                case 7:
                    dateformatter = new SimpleDateFormat("yyyy/MM/dd");
                    break;
                default:
                    dateformatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    break;
            }

            // Dates are shown in the configured chart time zone, not the device's.
            dateformatter.setTimeZone(timezone);

            TextView tvDateTime = (TextView) findViewById(R.id.tvDateTime);
            TextView tvLast = (TextView) findViewById(R.id.tvLast);
            TextView tvVolume = (TextView) findViewById(R.id.tvVolume);
            TextView tvOpen = (TextView) findViewById(R.id.tvOpen);
            TextView tvHigh = (TextView) findViewById(R.id.tvHigh);
            TextView tvLow = (TextView) findViewById(R.id.tvLow);

            // Stored timestamps are in seconds; Timestamp needs milliseconds.
            long timestamp = timestamps.get(xIndex) * 1000;
            Timestamp timestampObj = new Timestamp(timestamp);

            tvDateTime.setText(dateformatter.format(timestampObj));

            volume = volumes.get(xIndex);
            last = lineEntries.get(xIndex).getY();

            // Volume is shown in thousands, e.g. 1234567 shows as 1,234.57.
            volumeReal = volume / 1000f;

            // Only when volume and price are both zero or less do all fields fall back to dashes;
            // a point with price but no volume shows a dash for volume alone.
            if (volume <= 0 && last <= 0) {
                showPlaceholders();
            } else {
                // Open, high and low come from the same index, which is valid because all lists
                // were filled in one loop.
                tvVolume.setText(volume <= 0 ? "-" : numberformatter.format(volumeReal));
                tvLast.setText(numberformatter.format(last));
                tvOpen.setText(numberformatter.format(openPrices.get(xIndex)));
                tvHigh.setText(numberformatter.format(highPrices.get(xIndex)));
                tvLow.setText(numberformatter.format(lowPrices.get(xIndex)));
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Return first index of ts from xIndices.
     * @param ts x value of the data point
     * @return index of ts.
     */
    private int indexOfTimestamp(long ts) {
        // Linear scan returning the first match, so one selection costs time in proportion to the
        // number of points.
        int size = xIndices.size();
        for (int i = 0; i < size; i++) {
            if (ts == xIndices.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get Url for chart downloading.
     * @param mode Chart mode /range/interval
     * @param stockNum stockNumber
     * @return chart url
     */
    private String buildChartUrl(int mode, String stockNum) {
        // The resource template is filled by String.format with stock number, range and interval
        // as its three arguments, in that order.
        String urlTemplate = this.getString(R.string.str_yahoo_stock_chart);
        String range;
        String interval;

        // Side effect: this static value drives the date formats in showValuesAt and in the bar
        // chart's axis labels, so those follow the last URL built.
        ChartConfig.defaultStatus = mode;
        // Modes 0 and 1 use minute intervals, 2 to 5 daily, 6 and 7 weekly; any mode outside 1 to
        // 7 falls to one day at two minutes.
        switch (mode) {
            case 1:
                range = "5d";
                interval = "15m";
                break;
            case 2:
                range = "1mo";
                interval = "1d";
                break;
            case 3:
                range = "3mo";
                interval = "1d";
                break;
            case 4:
                range = "6mo";
                interval = "1d";
                break;
            case 5:
                range = "1y";
                interval = "1d";
                break;
            case 6:
                range = "3y";
                interval = "1wk";
                break;
            case 7:
                range = "5y";
                interval = "1wk";
                break;
            case 0:
            default:
                range = "1d";
                interval = "2m";
                break;
        }

        return String.format(urlTemplate, stockNum, range, interval);
    }

    /**
     * Init bar chart.
     */
    private void setupBarChart() {
        final NumberFormat numberformatter;

        // Touch is off, so the bar chart only displays; its x axis labels serve both charts, since
        // the line chart's x axis is hidden.
        barChart = (BarChart) findViewById(R.id.barChart);
        barChart.setNoDataText("");
        barChart.animateXY(1500, 1500);
        barChart.getDescription().setEnabled(false);

        barChart.setPinchZoom(true);
        barChart.setDragEnabled(false);
        barChart.setTouchEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Forcing five evenly spaced labels means a label value v can fall between entries, so it
        // is truncated to an int below.
        xAxis.setLabelCount(5, true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                int i;
                Timestamp timestampObj;

                try {
                    // In mode 0, i is a minute offset: i = 30 labels the time 30 minutes after
                    // startTimestamp, even where no point exists.
                    i = (int) v;
                    if (chartMode == 0) {
                        long timestamp = startTimestamp + (i * 60);
                        timestampObj = new Timestamp(timestamp * 1000);
                    } else {
                        // In other modes i is a list index, so out-of-range labels come back empty
                        // instead of throwing.
                        if (i >= timestamps.size() || timestamps.size() <= 0) {
                            return "";
                        }

                        timestampObj = new Timestamp(timestamps.get(i) * 1000);
                    }

                    String format = "HH:mm";
                    // Label format from the last mode: 0 gives hour and minute, 1 to 5 month and
                    // day, 6 and 7 only the year.
                    switch (ChartConfig.defaultStatus) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            format = "MM/dd";
                            break;
                        case 6:
                        case 7:
                            format = "yyyy";
                            break;
                        default:
                            format = "HH:mm";
                            break;
                    }

                    SimpleDateFormat dateformatter = new SimpleDateFormat(format);
                    dateformatter.setTimeZone(TimeZone.getTimeZone(ChartConfig.timezone));
                    return dateformatter.format(timestampObj);
                } catch (Exception ex) {

                }

                return "";
            }
        });

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setLabelCount(4, true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // A floor of zero makes bar heights start at the axis base.
        leftAxis.setAxisMinimum(0f);

        // This later call replaces the OUTSIDE_CHART position set above, so labels are drawn
        // inside the chart.
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);


        // default method is split to 3 points. ex: 999, 999, 999
        numberformatter = NumberFormat.getInstance();
        numberformatter.setMinimumFractionDigits(2);
        numberformatter.setMaximumFractionDigits(2);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                long volume;
                float volumeReal;

                // Axis values are cut to whole units, then shown in thousands like tvVolume: 25000
                // shows as 25.00.
                volume = (long) v;
                volumeReal = volume / 1000f;

                return numberformatter.format(volumeReal);
            }
        });

        Legend lg = barChart.getLegend();
        lg.setEnabled(false);

    }

    /**
     * Init line chart.
     */
    private void setupLineChart() {
        lineChart = (LineChart) findViewById(R.id.lineChart);
        lineChart.setNoDataText("");
        // Touch must stay on for the value-selected listener below to fire; scaling is turned off
        // further down.
        lineChart.setTouchEnabled(true);

        // no description text
        lineChart.getDescription().setEnabled(false);

        lineChart.setBorderColor(0xFFADADAD);
        lineChart.animateXY(1500, 1500);

        // enable touch gestures
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(true);

        Legend lg = lineChart.getLegend();
        lg.setEnabled(false);

        lineChart.setDrawBorders(true);

        TextView tvDateTime = (TextView) findViewById(R.id.tvDateTime);
        TextView tvLast = (TextView) findViewById(R.id.tvLast);
        TextView tvVolume = (TextView) findViewById(R.id.tvVolume);

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight h) {
                // Entry x is a minute offset in mode 0 and a list index otherwise; showValuesAt
                // resolves either case.
                int xIndex = (int) entry.getX();

                showValuesAt(xIndex);
            }

            @Override
            public void onNothingSelected() {
            }
        });

        XAxis xAxis = lineChart.getXAxis();

        // Clears any fixed bounds; loadChartData sets bounds again only in mode 0.
        xAxis.resetAxisMinimum();
        xAxis.resetAxisMaximum();

        xAxis.setDrawGridLines(false);
        // The line chart's x axis is hidden; time labels appear only on the bar chart below.
        xAxis.setEnabled(false);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setLabelCount(6, true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Read the chart mode from storage and update buttons enable/disabled status.
     * @param refresh not used; the chart mode is always read from storage.
     */
    private void updateButtons(boolean refresh) {
        int lastButtonId;
        int btnSize = this.buttonIds.length;

        // read default chart mode from storage.
        chartMode = chartModeStore.getChartMode();
        // Any stored value outside 0 to 7 falls back to mode 2, the one-month range.
        if (chartMode < 0 || chartMode >= buttonIds.length) {
            chartMode = 2;
        }

        for (int i = 0; i < btnSize; i++) {
            lastButtonId = buttonIds[i];
            Button btn = (Button) findViewById(lastButtonId);
            // The button of the current mode is disabled so it cannot be clicked again; every
            // other button is enabled.
            if (this.chartMode == i) {
                btn.setEnabled(false);
            } else {
                btn.setEnabled(true);
            }
        }
    }

    /**
     * Show data in Chart.
     * @param data data
     */
    private void loadChartData(Bundle data) {
        // Reads a Bundle with size, tsStart and tsEnd plus, for each point i, the keys ts_i, z_i
        // (last), v_i, o_i, h_i and l_i.
        long timestamp;
        float last;
        long volume;
        float open, high, low;
        long xCurrent;

        try {
            // Clearing first means an empty reply (size zero or less) leaves blank charts and
            // returns.
            clearData();
            int size = data.getInt("size");
            if (size <= 0) {
                return;
            }

            startTimestamp = data.getLong("tsStart");
            long endTimestamp = data.getLong("tsEnd");
            long timeframe = endTimestamp - startTimestamp;

            // number of minutes in the range.
            long xCnt = timeframe / 60;

            // Mode 0 places points by minute so gaps in time stay visible as gaps along the axis.
            if (chartMode == 0) {
                for (int i = 0; i < size; i++) {
                    timestamp = data.getLong("ts_" + i);
                    last = data.getFloat("z_" + i);
                    volume = data.getLong("v_" + i);
                    open = data.getFloat("o_" + i);
                    high = data.getFloat("h_" + i);
                    low = data.getFloat("l_" + i);

                    // fill xIndices as ((timestamp-startTimestamp)/60)
                    xCurrent = (timestamp - startTimestamp) / 60;

                    // timestamp will use to change time string on xAsis.
                    timestamps.add(timestamp);

                    // value must input by xCurrent manually
                    lineEntries.add(new Entry(xCurrent, last));

                    xIndices.add(xCurrent);

                    openPrices.add(open);
                    highPrices.add(high);
                    lowPrices.add(low);
                    volumes.add(volume);
                }

                // search each minute from timestamps list and fill barEntries
                long startMinute = 0;
                long endMinute = xCnt;
                for (; startMinute < endMinute; startMinute++) {
                    boolean hasMatched = false;
                    long xIndex;

                    for (int i = 0; i < size; i++) {
                        timestamp = data.getLong("ts_" + i);
                        xIndex = (timestamp - startTimestamp) / 60;

                        if (startMinute == xIndex) {
                            volume = data.getLong("v_" + i);
                            // xIndex as bar's x and counter.
                            barEntries.add(new BarEntry(startMinute, volume));
                            hasMatched = true;
                        }
                    }

                    if (!hasMatched) {
                        barEntries.add(new BarEntry(startMinute, 0));
                    }
                }
            } else {
                // Other modes space points evenly by index, ignoring time gaps, with one bar per
                // point.
                for (int i = 0; i < size; i++) {
                    timestamp = data.getLong("ts_" + i);
                    last = data.getFloat("z_" + i);
                    volume = data.getLong("v_" + i);
                    open = data.getFloat("o_" + i);
                    high = data.getFloat("h_" + i);
                    low = data.getFloat("l_" + i);

                    xCurrent = i;

                    // timestamp will use to change time string on xAsis.
                    timestamps.add(timestamp);

                    // xCurrent or i all OK. but use xCurrent
                    lineEntries.add(new Entry(xCurrent, last));
                    xIndices.add(xCurrent);

                    // xCurrent or i all OK
                    barEntries.add(new BarEntry(xCurrent, volume));

                    volumes.add(volume);
                    openPrices.add(open);
                    highPrices.add(high);
                    lowPrices.add(low);
                }
            }

            AxisBase xAxis = lineChart.getXAxis();

            xAxis.resetAxisMinimum();
            xAxis.resetAxisMaximum();
            // In mode 0 the axis spans the whole range, so a partly filled day leaves empty space
            // on the right; other modes fit the data.
            if (chartMode == 0) {
                xAxis.setAxisMinimum(0f);
                xAxis.setAxisMaximum(xCnt);
            }

            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(lineEntries, "");
            set1.setDrawIcons(false);
            set1.enableDashedLine(0f, 0f, 0f);
            set1.setColor(0xFF16D7FF);
            set1.setCircleColor(0xFF58FA58);

            set1.setDrawValues(false);
            set1.setHighLightColor(0xFFFF00FF);
            set1.setLineWidth(1.0f);
            set1.setDrawCircles(false);
            set1.setDrawCircleHole(false);
            set1.setFormLineWidth(1f);

            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));

            set1.setFormSize(15f);
            set1.setValueTextSize(12f);

            // The highlight line for a selected point is drawn dashed, 10 on and 5 off.
            set1.enableDashedHighlightLine(10.0f, 5.0f, 0.0f);
            set1.setDrawFilled(true);
            set1.setFillColor(0xFFA5EFFF);

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1);

            // create a data object with the datasets
            LineData lineData = new LineData(dataSets);

            /*************************************************************************************
             * bar chart.
             */
            AxisBase barXAxis = barChart.getXAxis();
            barXAxis.resetAxisMinimum();
            barXAxis.resetAxisMaximum();

            BarDataSet barDataSet = new BarDataSet(barEntries, "Bar 1");

            barDataSet.setColor(Color.rgb(60, 220, 78));
            barDataSet.setHighLightColor(Color.rgb(60, 220, 78));
            barDataSet.setValueTextSize(10f);
            barDataSet.setDrawValues(false);
            barDataSet.setHighlightEnabled(false);
            barDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

            // green when the volume rises, red when it does not, white for no volume.
            float previous = 0;
            float tmpFloat = 0;
            int colorCnt = barEntries.size();
            int[] colors1 = new int[colorCnt];
            for (int i = 0; i < colorCnt; i++) {
                tmpFloat = barEntries.get(i).getY();
                if (tmpFloat <= 0) {
                    colors1[i] = Color.WHITE;
                } else {
                    if (tmpFloat > previous) {
                        colors1[i] = Color.GREEN;
                    } else {
                        colors1[i] = Color.RED;
                    }

                    previous = tmpFloat;
                }
            }
            barDataSet.setColors(colors1);

            BarData barData = new BarData(barDataSet);

            // Shows the details of the newest point at once; the list is not empty here because
            // size was checked above.
            showValuesAt((int) lineEntries.get(lineEntries.size() - 1).getX());

            /*************************************************************************************
             * two data charts.
             */
            lineChart.setData(lineData);
            lineChart.invalidate();

            barChart.setData(barData);
            barChart.invalidate();
        } catch (Exception ex) {
            // Any failure while building the data leaves both charts and all fields blank.
            clearData();
        }
    }

    private void requestChart() {
        String url;
        // updateButtons reads and checks the stored mode and sets the buttons before the URL is
        // built.
        updateButtons(false);

        chartMode = chartModeStore.getChartMode();
        // buildChartUrl also records this mode in ChartConfig.defaultStatus for the date
        // formatters.
        url = buildChartUrl(this.chartMode, stockNumber);

        // The fetch runs on its own thread. Results come back through handler as message 1 (data
        // bundle) or 2 (clear); each fetch gets its own handler, so an earlier mode's late answer
        // is dropped.
        handler = new ActivityHandler(this);
        new ChartFetcher(handler, url).start();
    }

    /**
     * Change chart mode to reload chart clicked.
     * @param v View
     */
    public void setCharMode(View v) {
        // Maps the clicked view's id to its position in buttonIds; that position becomes the new
        // mode.
        int clickedButtonId;
        int btnSize = buttonIds.length;
        int tmpBtnId;
        int i;

        clickedButtonId = v.getId();
        for(i = 0; i < btnSize; i++) {
            tmpBtnId = buttonIds[i];
            if (clickedButtonId == tmpBtnId) {
                break;
            }
        }

        // An id not found in buttonIds leaves i equal to the array length, so it falls back to
        // mode 2.
        if (i >= btnSize) {
            i = 2;
            // index 2 as default.
        }

        // Stored before the next two calls, since both read the mode back from the store.
        chartModeStore.setChartMode(i);
        updateButtons(true);
        requestChart();
    }

    /**
     * Handle Message from ChartFetcher.
     */
    private class ActivityHandler extends Handler {
        /**
         * A weak reference, so a pending message does not by itself keep a closed activity alive.
         */
        private final WeakReference<CombineChartActivity> activity;

        public ActivityHandler(CombineChartActivity act) {
            activity = new WeakReference<CombineChartActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            CombineChartActivity curActivity = activity.get();
            // Drops the message if the activity is gone or if a newer requestChart has replaced
            // this handler.
            if (curActivity == null || curActivity.handler != this) {
                return;
            }

            // Built without a Looper argument, the handler runs these calls on the thread that
            // created it, which is the UI thread here, so the chart and view updates run there.
            switch (msg.what) {
                case 1:
                    loadChartData(msg.getData());
                    break;
                case 2:
                    clearData();
                    break;
            }
        }
    }
}
