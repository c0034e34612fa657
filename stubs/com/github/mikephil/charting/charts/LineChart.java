// Stands in for MPAndroidChart's LineChart (com.github.PhilJay:MPAndroidChart, not served here): a view that keeps
// its LineData and draws it as a line chart: each data set's points joined by a line, with its circles, fill and
// values, and the x axis labels at the bottom. The touch, drag and zoom settings are kept, not acted on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.List;

public class LineChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean pinchZoom, touchEnabled = true, drawGridBackground = true, dragEnabled = true, scaleEnabled = true;
    private float left, top, right, bottom, xMin, xSpan, yMin, ySpan;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() { return description; }

    public XAxis getXAxis() { return xAxis; }

    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Takes in changed data: recomputes its range and redraws. */
    public void notifyDataSetChanged() {
        if (data != null) data.notifyDataChanged();
        invalidate();
    }

    /**
     * The pinch zoom, touch, drag and scale flags are only stored here, while in MPAndroidChart
     * they switch the chart's gestures on or off.
     */
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; invalidate(); }

    public boolean isDragEnabled() { return dragEnabled; }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    /**
     * Draws no legend, description text or y axis labels, all of which MPAndroidChart's chart
     * draws by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        left = 24 * d;
        top = 24 * d;
        right = getWidth() - 24 * d;
        bottom = getHeight() - 24 * d;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (data == null || data.getXMax() < data.getXMin()) return;
        xMin = data.getXMin();
        xSpan = data.getXMax() > xMin ? data.getXMax() - xMin : 1;
        yMin = Math.min(0, data.getYMin());
        ySpan = data.getYMax() > yMin ? data.getYMax() - yMin : 1;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(12 * d);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int x = (int) Math.ceil(xMin); x <= data.getXMax(); x++) {
            String label = xAxis.getValueFormatter() != null ? xAxis.getValueFormatter().getFormattedValue(x) : String.valueOf(x);
            canvas.drawText(label, px(x), bottom + 16 * d, paint);
        }
        for (int i = 0; i < data.getDataSetCount(); i++) draw(canvas, data.getDataSetByIndex(i), d);
    }

    private void draw(Canvas canvas, ILineDataSet set, float d) {
        List<Entry> values = set.getValues();
        if (values.isEmpty()) return;
        Path line = new Path();
        for (Entry e : values) {
            if (line.isEmpty()) line.moveTo(px(e.getX()), py(e.getY()));
            else line.lineTo(px(e.getX()), py(e.getY()));
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(px(values.get(values.size() - 1).getX()), py(yMin));
            fill.lineTo(px(values.get(0).getX()), py(yMin));
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * d);
        paint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(line, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(set.getValueTextSize() * d);
        DecimalFormat format = new DecimalFormat("0.##");
        for (Entry e : values) {
            float x = px(e.getX()), y = py(e.getY()), r = set.getCircleRadius() * d;
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, r, paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, r / 2, paint);
            }
            paint.setColor(set.getColor());
            canvas.drawText(format.format(e.getY()), x, y - r - 4 * d, paint);
        }
    }

    private float px(float x) { return left + (x - xMin) / xSpan * (right - left); }

    private float py(float y) { return bottom - (y - yMin) / ySpan * (bottom - top); }
}
