// Stands in for MPAndroidChart's LineDataSet (not served here): the points of one line and how the chart draws
// them (colour, width, dashes, circles, fill, value text). The legend form settings are kept but not drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final String label;
    private List<Entry> values;
    private float xMin, xMax, yMin, yMax;
    private int color = Color.rgb(140, 234, 255), circleColor = color, fillColor = color;
    private float lineWidth = 2.5f, circleRadius = 8f, valueTextSize = 17f, formLineWidth = 1f, formSize = 8f;
    private boolean drawIcons = true, drawCircleHole = true, drawFilled;
    private DashPathEffect dashPathEffect, highlightDashPathEffect, formLineDashEffect;
    private Drawable fillDrawable;

    public LineDataSet(List<Entry> values, String label) {
        this.label = label;
        setValues(values);
    }

    public String getLabel() { return label; }

    public List<Entry> getValues() { return values; }

    public void setValues(List<Entry> values) {
        this.values = values == null ? new ArrayList<>() : values;
        notifyDataSetChanged();
    }

    /** Recomputes the x and y range of the points. */
    public void notifyDataSetChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (Entry e : values) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    public float getXMin() { return xMin; }

    public float getXMax() { return xMax; }

    public float getYMin() { return yMin; }

    public float getYMax() { return yMax; }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public float getLineWidth() { return lineWidth; }

    /**
     * Keeps any width as given, while MPAndroidChart's LineDataSet clamps it to between 0.2 and 10
     * and turns it into pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getDashPathEffect() { return dashPathEffect; }

    /**
     * Kept only: nothing here highlights a point, while MPAndroidChart draws its highlight line
     * with this dash.
     */
    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        highlightDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setDrawIcons(boolean enabled) { drawIcons = enabled; }

    public int getCircleColor() { return circleColor; }

    public void setCircleColor(int color) { circleColor = color; }

    public float getCircleRadius() { return circleRadius; }

    /**
     * Takes any radius, while MPAndroidChart's ignores a radius below 1 and turns the rest into
     * pixels.
     */
    public void setCircleRadius(float radius) { circleRadius = radius; }

    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }

    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }

    public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }

    public Drawable getFillDrawable() { return fillDrawable; }

    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int color) { fillColor = color; fillDrawable = null; }

    public float getValueTextSize() { return valueTextSize; }

    public void setValueTextSize(float size) { valueTextSize = size; }

    public float getFormLineWidth() { return formLineWidth; }

    public void setFormLineWidth(float width) { formLineWidth = width; }

    public DashPathEffect getFormLineDashEffect() { return formLineDashEffect; }

    public void setFormLineDashEffect(DashPathEffect effect) { formLineDashEffect = effect; }

    public float getFormSize() { return formSize; }

    public void setFormSize(float size) { formSize = size; }
}
