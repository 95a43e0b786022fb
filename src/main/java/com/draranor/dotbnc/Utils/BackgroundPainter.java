package com.draranor.dotbnc.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.Random;

/**
 * Cross-fades a view's background between two colors while the view is attached; each finished
 * leg starts the reverse leg.
 */
public class BackgroundPainter {

    private final Random random = new Random();

    /**
     * Each leg lasts a random 800 to 1500 ms, both ends included.
     */
    private static final int MIN = 800;

    private static final int MAX = 1500;

    public void animate(@NonNull final View target, final @ColorInt int color1, final @ColorInt int color2) {
        ValueAnimator backgroundAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), color1, color2);
        backgroundAnimator.setDuration(randInt(MIN, MAX));
        backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                target.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        // Restarting with swapped colors loops; once the target is detached from its window (its
        // screen closed) the chain ends, releasing the view and its context.
        backgroundAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (target.isAttachedToWindow()) {
                    animate(target, color2, color1);
                }
            }

        });

        backgroundAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        backgroundAnimator.start();
    }

    private int randInt(int min, int max) {
        // nextInt is exclusive of its bound, hence the +1: (1500-800)+1 = 701 values, giving
        // 800..1500.
        return random.nextInt((max - min) + 1) + min;
    }

}
