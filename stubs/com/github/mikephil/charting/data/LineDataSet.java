// Stands in for the MPAndroidChart library, which is not served here.
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private boolean drawIcons, drawCircles, drawCircleHole, drawFilled;
    private int circleColor, fillColor;
    private float lineWidth, formLineWidth, formSize;
    private float[] dashedLine, dashedHighlightLine;
    private DashPathEffect formLineDashEffect;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setDrawIcons(boolean b) {
        drawIcons = b;
    }

    public void enableDashedLine(float length, float space, float phase) {
        dashedLine = new float[]{length, space, phase};
    }

    public void setCircleColor(int c) {
        circleColor = c;
    }

    /**
     * Kept as given, while the library clamps the width to 0 to 10 and converts it from dp to
     * pixels.
     */
    public void setLineWidth(float w) {
        lineWidth = w;
    }

    public void setDrawCircles(boolean b) {
        drawCircles = b;
    }

    public void setDrawCircleHole(boolean b) {
        drawCircleHole = b;
    }

    public void setFormLineWidth(float w) {
        formLineWidth = w;
    }

    public void setFormLineDashEffect(DashPathEffect e) {
        formLineDashEffect = e;
    }

    public void setFormSize(float s) {
        formSize = s;
    }

    public void enableDashedHighlightLine(float length, float space, float phase) {
        dashedHighlightLine = new float[]{length, space, phase};
    }

    public void setDrawFilled(boolean b) {
        drawFilled = b;
    }

    public void setFillColor(int c) {
        fillColor = c;
    }
}
