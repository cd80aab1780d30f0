/*
 * Runs a ValueAnimator from one height to another, writes each value into the view's layout
 * params, then tells the listener whether the run was an opening. Sizes and duration are fixed at
 * construction. The interpolator and listener can change and apply from the next run.
 */
package com.tordabex.sandbox.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Animates a view's height between a closed and an open size.
 */
public class StretchAnimation {

    public interface AnimationListener {
        void animationEnd(boolean isOpen);
    }

    private final int openSize;
    private final int closedSize;
    private final long duration;
    private Interpolator interpolator;
    private AnimationListener animationListener;

    public StretchAnimation(int openSize, int closedSize, long duration) {
        this.openSize = openSize;
        this.closedSize = closedSize;
        this.duration = duration;
    }

    public void setOnAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void open(View view) {
        // Always starts at closedSize, so opening a half-open view snaps down first; with closed 0
        // and open 300 it runs 0 to 300.
        stretch(view, closedSize, openSize, true);
    }

    /**
     * Starts from the view's current height, so closing a half-open panel does not jump.
     */
    public void close(View view) {
        stretch(view, view.getHeight(), closedSize, false);
    }

    private void stretch(final View view, int from, int to, final boolean isOpen) {
        if (view == null) {
            return;
        }
        // Animated values are whole pixels between from and to.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        // Without one, ValueAnimator's default interpolator applies.
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // A frame is skipped when the view has no layout params.
                if (params != null) {
                    params.height = (Integer) animation.getAnimatedValue();
                    // Setting the params again makes the view lay out at the new height.
                    view.setLayoutParams(params);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationListener != null) {
                    // Reports the intended direction, not the height actually reached.
                    animationListener.animationEnd(isOpen);
                }
            }
        });
        animator.start();
    }
}
