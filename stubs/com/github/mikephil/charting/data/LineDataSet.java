// Stands in for the MPAndroidChart library, which is not served here.
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private boolean drawIcons, drawCircles, drawCircleHole, drawFilled;
    private int circleColor, highlightColor, fillColor;
    private float lineWidth, formLineWidth, formSize;
    private float[] dashedLine, dashedHighlightLine;
    private DashPathEffect formLineDashEffect;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void q0(boolean b) {
        drawIcons = b;
    }

    public void J0(float length, float space, float phase) {
        dashedLine = new float[]{length, space, phase};
    }

    public void L0(int c) {
        circleColor = c;
    }

    public void E0(int c) {
        highlightColor = c;
    }

    public void I0(float w) {
        lineWidth = w;
    }

    public void O0(boolean b) {
        drawCircles = b;
    }

    public void N0(boolean b) {
        drawCircleHole = b;
    }

    public void t0(float w) {
        formLineWidth = w;
    }

    public void s0(DashPathEffect e) {
        formLineDashEffect = e;
    }

    public void u0(float s) {
        formSize = s;
    }

    public void F0(float length, float space, float phase) {
        dashedHighlightLine = new float[]{length, space, phase};
    }

    public void G0(boolean b) {
        drawFilled = b;
    }

    public void H0(int c) {
        fillColor = c;
    }
}
