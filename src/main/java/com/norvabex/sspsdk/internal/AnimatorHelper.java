/*
 * Static factories for view animations driven through ObjectAnimator property names. The pulse,
 * wobble and scale-and-fade factories return unstarted AnimatorSets that repeat forever, so the
 * caller must start them and also cancel them. animateProperty and fadeIn build single animators
 * and start them immediately.
 */
package com.norvabex.sspsdk.internal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public abstract class AnimatorHelper {
   /**
    * Each cycle runs 1 → scale → 1 over 1000 ms. Since the path is symmetric, REVERSE repeats look
    * identical. For example, a scaleX of 1.2 grows the view to 120% and back every second.
    */
   public static AnimatorSet createPulseAnimator(final View targetView, final float scaleX, final float scaleY) {
      final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(targetView, "scaleX", 1.0f, scaleX, 1.0f);
      scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
      scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
      scaleXAnimator.setDuration(1000L);

      final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(targetView, "scaleY", 1.0f, scaleY, 1.0f);
      scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);
      scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
      scaleYAnimator.setDuration(1000L);

      final AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
      return animatorSet;
   }

   public static AnimatorSet createRotateAnimator(final View targetView) {
      // Swings the view between 0 and 5 degrees of rotation, 300 ms each way, with easing at both
      // ends. The attached RotationAnimatorListener receives this animator's lifecycle events.
      final ObjectAnimator rotation = ObjectAnimator.ofFloat(targetView, View.ROTATION, 0f, 5f);
      rotation.setDuration(300L);
      rotation.setInterpolator(new AccelerateDecelerateInterpolator());
      rotation.setRepeatCount(ValueAnimator.INFINITE);
      rotation.setRepeatMode(ValueAnimator.REVERSE);

      rotation.addListener(new RotationAnimatorListener(targetView));

      final AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.play(rotation);
      return animatorSet;
   }

   /**
    * RESTART repeats jump back to the start values each second. For example, scale 1.5 and alpha 0
    * make the view grow to 150% while fading out, then snap back to full size and opacity.
    */
   public static AnimatorSet createScaleFadeAnimator(final View targetView, final float scale, final float scaleY, final float alpha) {
      final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(targetView, "scaleX", 1.0f, scale);
      scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
      scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
      scaleXAnimator.setDuration(1000L);

      final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(targetView, "scaleY", 1.0f, scaleY);
      scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);
      scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
      scaleYAnimator.setDuration(1000L);

      final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 1.0f, alpha);
      alphaAnimator.setDuration(1000L);
      alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
      alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
      alphaAnimator.setTarget(targetView);

      final AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
      return animatorSet;
   }

   /**
    * The property name is resolved to the view's matching setter, so it must name a float property
    * such as "alpha" or "translationY".
    */
   public static void animateProperty(final View targetView, final String propertyName, final float fromValue, final float toValue, final long duration) {
      final ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, propertyName, fromValue, toValue);
      animator.setDuration(duration);
      animator.setTarget(targetView);
      animator.start();
   }

   /**
    * Sets alpha to 0 at once and brings it to fully opaque over 500 ms.
    */
   public static void fadeIn(final View targetView) {
      final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 0.0f, 1.0f);
      alphaAnimator.setDuration(500L);
      alphaAnimator.setTarget(targetView);
      alphaAnimator.start();
   }
}
