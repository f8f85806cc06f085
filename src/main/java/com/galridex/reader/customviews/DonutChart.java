/*
 * Draws a ring from two sweep angles in degrees: green from the top, red straight after it, and
 * grey for whatever remains of 360. setDonutChartIndexes stores both angles and calls invalidate
 * so that onDraw repaints with them. Until it runs, both angles are 0 and the ring is all grey.
 */
package com.galridex.reader.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring in three arcs: correct (green), incorrect (red), and the rest of 360 degrees skipped (grey). */
public class DonutChart extends View {
    private int correctAngle;
    private int incorrectAngle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public DonutChart(Context context) {
        super(context);
    }

    public DonutChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDonutChartIndexes(int correctAngle, int incorrectAngle) {
        this.correctAngle = correctAngle;
        this.incorrectAngle = incorrectAngle;
        invalidate();
    }

    public int getCorrectAngle() { return correctAngle; }

    public int getIncorrectAngle() { return incorrectAngle; }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a sixth of the shorter side, and the arc box is inset by that same amount:
        // a 300×300 view gives a 50 px stroke on a box from 50 to 250.
        float stroke = Math.min(getWidth(), getHeight()) / 6f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        box.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0xff2e7d32);
        // Angle -90 is twelve o'clock, and each arc starts where the previous one ends.
        canvas.drawArc(box, -90, correctAngle, false, paint);
        paint.setColor(0xffc62828);
        canvas.drawArc(box, -90 + correctAngle, incorrectAngle, false, paint);
        paint.setColor(0xffbdbdbd);
        canvas.drawArc(box, -90 + correctAngle + incorrectAngle, 360 - correctAngle - incorrectAngle, false, paint);
    }
}
