/*
 * Stand-in for android.support.v4.view.animation.LinearOutSlowInInterpolator (support-v4 22.1+,
 * not served by any registry): the framework path interpolator with the same curve.
 */
package android.support.v4.view.animation;

import android.view.animation.PathInterpolator;

/**
 * This needs API 21, unlike the support class.
 */
public class LinearOutSlowInInterpolator extends PathInterpolator {
    public LinearOutSlowInInterpolator() {
        super(0f, 0f, 0.2f, 1f);
    }
}
