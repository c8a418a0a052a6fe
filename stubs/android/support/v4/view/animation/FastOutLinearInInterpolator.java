/*
 * Stand-in for android.support.v4.view.animation.FastOutLinearInInterpolator (support-v4 22.1+,
 * not served by any registry): the framework path interpolator with the same curve.
 */
package android.support.v4.view.animation;

import android.view.animation.PathInterpolator;

/**
 * This needs API 21, unlike the support class.
 */
public class FastOutLinearInInterpolator extends PathInterpolator {
    public FastOutLinearInInterpolator() {
        super(0.4f, 0f, 1f, 1f);
    }
}
