/*
 * Scrolls queued messages across one line, one at a time. Each text starts at the right edge and
 * moves left until it has passed its own measured width. Then the view is hidden and the next
 * queued text is shown. setMarqueeText queues text and posts a delayed check, and both handlers
 * take from the shared queue only while the scroller is idle. onDraw starts a scroll, and
 * MarqueeHandler moves the offset every 10 ms and invalidates the view.
 */
package com.welvidor.natives.zcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

/**
 *
 * 走马灯
 */
public class MarqueeTextView extends TextView {
    /**
     * The default text colour is captured at construction. onDraw paints the layout with it and
     * then restores the paint's previous colour.
     */
    private int textColor = 0;
    private Paint paint = null;
    private Queue<SpannableString> messageQueue = new LinkedList<SpannableString>();
    /**
     * This is the delayed check posted by setMarqueeText. It shows the head of the queue only when
     * no scroll is active, so a message queued during a scroll waits for the end-of-scroll
     * message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (marqueeHandler.isIdle() && !messageQueue.isEmpty()) {
                MarqueeTextView.super.setText(messageQueue.poll());
                setVisibility(View.VISIBLE);
            }
        }
    };
    private MarqueeHandler marqueeHandler = new MarqueeHandler(this);

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = this.getPaint();
        textColor = this.getTextColors().getDefaultColor();
    }

    public void release() {
        messageQueue.clear();
        messageQueue = null;
        if (marqueeHandler != null) {
            marqueeHandler.removeCallbacksAndMessages(null);
            marqueeHandler = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (marqueeHandler != null && !marqueeHandler.isRunning()) {
            marqueeHandler.start();
        }
        int drawColor = paint.getColor();
        paint.setColor(textColor);
        canvas.save();
        // super.onDraw is never called, so the text is visible only through this translated draw,
        // and only while running.
        if (marqueeHandler != null) {
            if (marqueeHandler.isRunning()) {
                // The offset starts at minus the view width. With a width of 300, the text is
                // first drawn at x = 300 and moves left as the offset grows.
                canvas.translate(-marqueeHandler.offset, -1f);
                getLayout().draw(canvas, null, paint, 0);
            }
        }
        paint.setColor(drawColor);
        canvas.restore();
    }

    public void setMarqueeText(SpannableString text) {
        messageQueue.offer(text);
        Message message = handler.obtainMessage(0);
        handler.sendMessageDelayed(message, 100);
    }

    class MarqueeHandler extends Handler {
        final static byte STATE_IDLE = 0;
        final static byte STATE_START = 1;
        final static byte STATE_RUNNING = 2;
        private float textWidth;
        float offset;
        private float speed;
        private byte state = STATE_IDLE;
        private final WeakReference<TextView> viewRef;

        MarqueeHandler(TextView textView) {
            float density = textView.getContext().getResources().getDisplayMetrics().density;
            speed = 2;
            viewRef = new WeakReference<TextView>(textView);
        }

        private void scroll() {
            if (state == STATE_RUNNING) {
                removeMessages(STATE_RUNNING);
                TextView textView = viewRef.get();
                if (textView == null)
                    return;
                // Example: width 300, line width 200 and speed 2 take about (200 + 300) / 2 = 250
                // steps before reset.
                offset += speed;
                if (offset > textWidth) {
                    reset();
                    // Message code 3 tells handleMessage to show the next queued text, if there is
                    // one, after the view has been hidden.
                    sendEmptyMessageDelayed(STATE_IDLE + 3, 10);
                } else {
                    sendEmptyMessageDelayed(STATE_RUNNING, 10);
                    textView.invalidate();
                }
            }
        }

        private void reset() {
            state = STATE_IDLE;
            removeMessages(STATE_START);
            removeMessages(STATE_RUNNING);
            viewRef.get().setVisibility(View.GONE);
        }

        private void start() {
            TextView textView = viewRef.get();
            // Without a layout the line width can't be measured, so no scroll starts and the next
            // onDraw tries again.
            if (textView == null || textView.getLayout() == null)
                return;
            state = STATE_START;
            int verifyWidth = textView.getWidth();
            float measureWidth = textView.getLayout().getLineWidth(0);
            offset = -verifyWidth;
            textWidth = measureWidth;
            sendEmptyMessage(STATE_START);
        }

        private boolean isRunning() {
            return state == STATE_RUNNING;
        }

        private boolean isIdle() {
            return state == STATE_IDLE;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_START:
                    state = STATE_RUNNING;
                    scroll();
                    break;
                case STATE_RUNNING:
                    scroll();
                    break;
                case STATE_IDLE + 3:
                    if (marqueeHandler.isIdle() && !messageQueue.isEmpty()) {
                        MarqueeTextView.super.setText(messageQueue.poll());
                        setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }
}
