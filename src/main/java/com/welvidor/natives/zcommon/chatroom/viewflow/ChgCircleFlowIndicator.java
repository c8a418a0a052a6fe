package com.welvidor.natives.zcommon.chatroom.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator of a ViewFlow: one circle per page in a centred row, the current page filled.
 * The owner sets pageCount; the ViewFlow it is given to reports the page changes.
 */
public class ChgCircleFlowIndicator extends View {

    /** Number of circles drawn, one per page. */
    public int pageCount = 0;

    private int currentPage = 0;
    private Paint currentPaint;
    private Paint otherPaint;
    private float radius;
    private float gap;

    public ChgCircleFlowIndicator(Context context) {
        super(context);
        init();
    }

    public ChgCircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets the colours and the circle size and goes back to the first page.
     */
    public void init() {
        // Sizes are in dp. At density 2 the radius is 6 px and the gap is 12 px, so 4 pages give a
        // row 4*12 + 3*12 = 84 px wide.
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setStyle(Paint.Style.FILL);
        currentPaint.setColor(0xFFFF6F00);
        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setColor(0xFFC8C8C8);
        currentPage = 0;
        invalidate();
    }

    /**
     * Called by the ViewFlow when page becomes the current page.
     */
    void onSwitched(int page) {
        currentPage = page;
        // pageCount is a plain field with no setter, so changing it triggers no layout. The
        // requestLayout here is what gets a new count measured.
        requestLayout();
        invalidate();
    }

    private float getRowWidth() {
        return pageCount <= 0 ? 0 : pageCount * 2 * radius + (pageCount - 1) * gap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedWidth = (int) Math.ceil(getRowWidth()) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pages nothing is drawn. A currentPage outside 0..pageCount-1 leaves every circle
        // unfilled.
        if (pageCount <= 0) {
            return;
        }
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the row within the padding. x is the centre of the first circle, which is why
        // radius is added.
        float x = getPaddingLeft() + (innerWidth - getRowWidth()) / 2 + radius;
        float y = getPaddingTop() + innerHeight / 2f;
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? currentPaint : otherPaint);
            x += 2 * radius + gap;
        }
    }
}
