/*
 * Draws a square gauge sized by the view's shorter side: a grey full ring, an orange arc sweeping
 * clockwise from the top in proportion to the progress, and the number with a percent sign centred
 * inside; setProgress stores the value and asks for a redraw.
 */
package com.welvidor.natives.zcommon.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the progress (0-100) and shows the number in the
 * middle; used for the free gift countdown.
 */
public class NumberCircleProgressBar extends View {

    private int progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    public NumberCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Values above 100 draw a full ring.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        ringPaint.setStrokeWidth(stroke);
        // The half-stroke inset keeps the centred stroke inside the view: size 100 and stroke 10
        // give a rect from 5 to 95.
        ringRect.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        ringPaint.setColor(Color.GRAY);
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(255, 160, 0));
        // Progress 25 sweeps 90 degrees; above 100 the sweep is clamped to 360, while the text
        // still shows the raw value.
        canvas.drawArc(ringRect, -90, 360 * Math.min(progress, 100) / 100f, false, ringPaint);
        textPaint.setTextSize(size / 3);
        // Offsetting by half of descent plus ascent centres the glyphs vertically.
        canvas.drawText(progress + "%", size / 2, size / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
