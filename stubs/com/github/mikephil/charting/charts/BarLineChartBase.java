// Stands in for the MPAndroidChart library, which is not served here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A plain View that keeps the chart's data and settings; it draws nothing. A tap (touch down,
 * then up) hands the listener the entry of the first data set nearest the tap's x, the entries
 * spread evenly from the left edge (first entry) to the right edge (last entry); with no data it
 * calls onNothingSelected.
 */
public class BarLineChartBase<T extends ChartData<?>> extends View {
    private final ComponentBase description = new ComponentBase();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private T data;
    private String noDataText;
    private OnChartValueSelectedListener listener;
    private boolean pinchZoom, dragEnabled, scaleEnabled, drawBorders;
    private int borderColor, animateX, animateY;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setData(T data) {
        this.data = data;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The library ignores touches while it has no data. Here the listener gets
        // onNothingSelected.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            List<? extends Entry> entries = data == null ? List.of() : data.firstSetEntries();
            if (entries.isEmpty()) {
                listener.onNothingSelected();
            } else {
                int last = entries.size() - 1;
                // For 5 entries on a width of 101, x 50 gives round(50·4/100) = 2.
                int index = getWidth() > 1 ? Math.round(event.getX() * last / (getWidth() - 1)) : 0;
                listener.onValueSelected(entries.get(Math.max(0, Math.min(last, index))), new Highlight());
            }
        }
        return true;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void animateXY(int x, int y) {
        animateX = x;
        animateY = y;
    }

    public void setPinchZoom(boolean b) {
        pinchZoom = b;
    }

    public void setDragEnabled(boolean b) {
        dragEnabled = b;
    }

    public void setScaleEnabled(boolean b) {
        scaleEnabled = b;
    }

    /**
     * This only sets clickable, so taps still select. The library ignores touch when disabled.
     */
    public void setTouchEnabled(boolean b) {
        setClickable(b);
    }

    public void setDrawBorders(boolean b) {
        drawBorders = b;
    }

    public void setBorderColor(int c) {
        borderColor = c;
    }
}
