/*
 * Stand-in for AChartEngine's GraphicalView (AChartEngine is served nowhere here). It draws a pie:
 * one slice per item, its sweep proportional to the item's value, in the colour of the renderer
 * with the same index, starting at the renderer's start angle and going clockwise. Each slice
 * carries its label outside the pie at the labels' text size and, where the slice's renderer
 * displays values, its value inside at that renderer's size; a legend of the labels follows
 * below at the legend's text size. The content description lists "label: value" per slice.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class GraphicalView extends View {
    private static final int TEXT_COLOR = Color.LTGRAY;
    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < series.getItemCount(); i++) {
            description.append(i == 0 ? "" : "; ").append(series.getCategory(i)).append(": ")
                    .append(format(series.getValue(i)));
        }
        setContentDescription(description.toString());
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = series.getItemCount();
        float legendRow = renderer.getLegendTextSize() * 1.5f;
        float legendHeight = legendRow * count;
        float width = getWidth();
        float height = getHeight() - legendHeight;
        float labelRoom = renderer.getLabelsTextSize() * 2;
        paint.setTextSize(renderer.getLabelsTextSize());
        float labelWidth = 0;
        for (int i = 0; i < count; i++) {
            labelWidth = Math.max(labelWidth, paint.measureText(series.getCategory(i)));
        }
        // Room for the labels beside the pie, though never less than a third of the space.
        float radius = Math.max(Math.min(width / 2 - labelWidth - 8, height / 2 - labelRoom), Math.min(width, height) / 6);
        if (count == 0 || height <= 0) {
            return;
        }
        float cx = width / 2;
        float cy = height / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        double total = 0;
        for (int i = 0; i < count; i++) {
            total += series.getValue(i);
        }
        float angle = renderer.getStartAngle();
        for (int i = 0; i < count; i++) {
            SimpleSeriesRenderer slice = renderer.getSeriesRendererAt(i);
            float sweep = total > 0 ? (float) (series.getValue(i) / total * 360) : 0;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(slice.getColor());
            canvas.drawArc(oval, angle, sweep, true, paint);

            double middle = Math.toRadians(angle + sweep / 2);
            float cos = (float) Math.cos(middle);
            float sin = (float) Math.sin(middle);
            paint.setColor(TEXT_COLOR);
            paint.setTextSize(renderer.getLabelsTextSize());
            paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(series.getCategory(i), cx + cos * (radius + 8), cy + sin * (radius + 8), paint);
            if (slice.isDisplayChartValues()) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(slice.getChartValuesTextSize());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(format(series.getValue(i)), cx + cos * radius * 0.6f, cy + sin * radius * 0.6f, paint);
            }
            angle += sweep;
        }

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(renderer.getLegendTextSize());
        for (int i = 0; i < count; i++) {
            float top = height + i * legendRow;
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawRect(labelRoom, top, labelRoom + renderer.getLegendTextSize(), top + renderer.getLegendTextSize(), paint);
            paint.setColor(TEXT_COLOR);
            canvas.drawText(series.getCategory(i), labelRoom + renderer.getLegendTextSize() * 1.5f,
                    top + renderer.getLegendTextSize() * 0.9f, paint);
        }
    }
}
