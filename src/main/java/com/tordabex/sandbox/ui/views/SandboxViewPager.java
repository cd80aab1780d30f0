/*
 * Swaps ViewPager's private scroller through reflection at construction for one that multiplies
 * every scroll duration by a factor. If the swap fails, the error is logged and the pager keeps
 * its own scroller, so setScrollDurationFactor then has no visible effect.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.caltevan.utils.MLog;

import java.lang.reflect.Field;

/**
 * A ViewPager whose animated page changes can be slowed down: setScrollDurationFactor(5) makes
 * them five times longer.
 */
public class SandboxViewPager extends ViewPager {

    private DurationScroller scroller;

    public SandboxViewPager(Context context) {
        this(context, null);
    }

    public SandboxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new DurationScroller(context);
        // ViewPager offers no setter for its scroller
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // Must happen before any page change starts, since ViewPager uses this field for each
            // animated scroll.
            field.set(this, scroller);
        } catch (Exception e) {
            MLog.e("SandboxViewPager", e);
        }
    }

    public void setScrollDurationFactor(double factor) {
        scroller.factor = factor;
    }

    private static class DurationScroller extends Scroller {
        private static final Interpolator INTERPOLATOR = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                // the interpolator ViewPager uses
                t -= 1.0f;
                // Eases out: at t=0.5 the shifted value is -0.5, giving -0.03125 + 1 = 0.96875, so
                // most of the distance is covered early.
                return t * t * t * t * t + 1.0f;
            }
        };

        private double factor = 1;

        DurationScroller(Context context) {
            super(context, INTERPOLATOR);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // A factor of 1 keeps the given time. For example, 600 ms with factor 5 becomes 3000
            // ms, with any fraction truncated.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
