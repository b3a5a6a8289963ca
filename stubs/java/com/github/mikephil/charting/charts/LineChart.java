/*
 * Stand-in for MPAndroidChart (no registry reachable here serves it): only what this app calls.
 * A view that keeps its data and axis settings and draws the line of its entries.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    /**
     * The flag is only stored: this stub handles no touch, while the library lets the x axis be
     * pinch-scaled.
     */
    private boolean scaleXEnabled;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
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

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, this stub draws nothing, whereas the library draws a no-data message.
        if (data == null)
            return;
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = new ArrayList<>(set.getEntries());
            if (entries.isEmpty())
                continue;
            float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (Entry e : entries) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
            float x0 = xAxis.getAxisMinimum(minX), x1 = xAxis.getAxisMaximum(maxX);
            float y0 = axisLeft.getAxisMinimum(minY), y1 = axisLeft.getAxisMaximum(maxY);
            float w = getWidth(), h = getHeight();
            float sx = x1 > x0 ? w / (x1 - x0) : 0, sy = y1 > y0 ? h / (y1 - y0) : 0;
            // Points are joined by straight segments whatever the set's mode, so cubic mode, cubic
            // intensity and circles have no effect, and no axes, grid, labels, legend or
            // description are drawn as the library would.
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float px = (entries.get(i).getX() - x0) * sx;
                float py = h - (entries.get(i).getY() - y0) * sy;
                if (i == 0)
                    line.moveTo(px, py);
                else
                    line.lineTo(px, py);
            }
            if (set.isDrawFilled()) {
                Drawable fill = set.getFillDrawable();
                Path area = new Path(line);
                area.lineTo((entries.get(entries.size() - 1).getX() - x0) * sx, h);
                area.lineTo((entries.get(0).getX() - x0) * sx, h);
                area.close();
                canvas.save();
                canvas.clipPath(area);
                if (fill != null) {
                    fill.setBounds(0, 0, (int) w, (int) h);
                    fill.draw(canvas);
                } else {
                    canvas.drawColor(set.getFillColor());
                }
                canvas.restore();
            }
            linePaint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            // The line is drawn in the fill colour, unlike the library, which uses the data set's
            // own colour.
            linePaint.setColor(set.getFillColor());
            canvas.drawPath(line, linePaint);
        }
    }
}
