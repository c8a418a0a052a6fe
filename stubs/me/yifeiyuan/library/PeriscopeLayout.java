/*
 * Stand-in for me.yifeiyuan.library.PeriscopeLayout (the heart-animation layout library, in the
 * fork the app uses, with hearts chosen by index; not served by any registry): addHeart(index)
 * adds a small heart at the bottom centre that floats up, sways and fades, and is then removed.
 * The hearts are plain solid shapes, one colour per index.
 */
package me.yifeiyuan.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

public class PeriscopeLayout extends RelativeLayout {
    private static final int[] HEART_COLORS = {
            Color.rgb(0xF0, 0x30, 0x40), Color.rgb(0xF8, 0x90, 0x20), Color.rgb(0xF0, 0xD0, 0x20),
            Color.rgb(0x40, 0xC0, 0x50), Color.rgb(0x30, 0xC0, 0xD0), Color.rgb(0x30, 0x70, 0xE0),
            Color.rgb(0xA0, 0x40, 0xD0)};
    private static final String[] HEART_NAMES = {
            "red", "orange", "yellow", "green", "cyan", "blue", "purple"};

    private final Random random = new Random();

    public PeriscopeLayout(Context context) {
        super(context);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getRandomDrawableIndex() {
        return random.nextInt(HEART_COLORS.length);
    }

    /** Name of the heart of this index (its colour), for the chat line announcing it. */
    public String getHeartName(int index) {
        return HEART_NAMES[index];
    }

    public void addHeart(int index) {
        final int size = (int) (30 * getResources().getDisplayMetrics().density);
        final ImageView heart = new ImageView(getContext());
        heart.setImageDrawable(createHeart(HEART_COLORS[index], size));
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(heart, params);

        final float sway = (random.nextFloat() - 0.5f) * 2 * size;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                float scale = Math.min(1f, 0.4f + fraction * 4);
                heart.setScaleX(scale);
                heart.setScaleY(scale);
                heart.setTranslationY(-fraction * (getHeight() - size));
                heart.setTranslationX((float) Math.sin(fraction * Math.PI * 2) * sway);
                heart.setAlpha(1f - fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        animator.start();
    }

    private static ShapeDrawable createHeart(int color, int size) {
        Path path = new Path();
        path.moveTo(12f, 21f);
        path.cubicTo(5f, 16f, 1f, 12f, 1f, 7.5f);
        path.cubicTo(1f, 4.4f, 3.4f, 2f, 6.5f, 2f);
        path.cubicTo(8.7f, 2f, 10.8f, 3.2f, 12f, 5f);
        path.cubicTo(13.2f, 3.2f, 15.3f, 2f, 17.5f, 2f);
        path.cubicTo(20.6f, 2f, 23f, 4.4f, 23f, 7.5f);
        path.cubicTo(23f, 12f, 19f, 16f, 12f, 21f);
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 24f, 24f));
        drawable.getPaint().setColor(color);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        return drawable;
    }
}
