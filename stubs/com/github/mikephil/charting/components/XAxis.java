// Stands in for MPAndroidChart's XAxis (not served here): the labels of the x values and where they are drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class XAxis {
    /**
     * Only BOTTOM, unlike MPAndroidChart, which also has TOP and inside positions.
     */
    public enum XAxisPosition { BOTTOM }

    private IndexAxisValueFormatter valueFormatter;
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public IndexAxisValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(IndexAxisValueFormatter valueFormatter) { this.valueFormatter = valueFormatter; }

    public XAxisPosition getPosition() { return position; }

    public void setPosition(XAxisPosition position) { this.position = position; }
}
