/*
 * Slide-in helpers: each method animates a view's translation from an offset back to 0, so the
 * view ends at its laid-out position, and starts at once. Offsets are in pixels, and the boolean
 * picks the side the view enters from. A positive translationY starts the view below its slot, and
 * a negative translationX starts it to the left.
 */
package com.draranor.dotbnc.Utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class AnimationUtil {

    /**
     * With up true the item starts 400 px below its slot and rises over 1000 ms; with false it
     * drops in from 400 px above.
     */
    public static void animateY(RecyclerView.ViewHolder holder, boolean up) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView, "translationY", up ? 400 : -400, 0);
        animator.setDuration(1000);
        set.playTogether(animator);
        set.start();
    }

    public static void animateYImage(ImageView view, boolean up) {
        AnimatorSet set = new AnimatorSet();
        // Uses a 50 px offset over 200 ms, a short nudge compared with the 1000 ms row animations.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", up ? 50 : -50, 0);
        animator.setDuration(200);
        set.playTogether(animator);
        set.start();
    }

    public static void animateX(RecyclerView.ViewHolder holder, boolean left) {
        AnimatorSet set = new AnimatorSet();
        // Rows travel 600 px horizontally, farther than the 400 px of animateXList; left true
        // makes the row enter from the left.
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView, "translationX", left ? -600 : 600, 0);
        animator.setDuration(1000);
        set.playTogether(animator);
        set.start();
    }

    public static void animateYList(View view, boolean yup) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", yup ? 400 : -400, 0);
        animator.setDuration(1000);
        set.playTogether(animator);
        set.start();
    }

    public static void animateXList(View view, boolean xleft) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", xleft ? -400 : 400, 0);
        animator.setDuration(1000);
        set.playTogether(animator);
        set.start();
    }

    public static void animateBoth(RecyclerView.ViewHolder holder) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(holder.itemView, "translationY", 400, 0);
        animatorY.setDuration(1000);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(holder.itemView, "translationX", 400, 0);
        animatorX.setDuration(1000);
        // Both axes run together from (400, 400), so the item slides in diagonally from the lower
        // right.
        set.playTogether(animatorY,animatorX);
        set.start();
    }
}
