/*
 * Fades out and enlarges the outgoing page: the view passed as `from` goes from opaque to
 * transparent while scaling from 1 to 1.5 about its centre, and the incoming page stays still
 * beneath it. The end listener and cancel both go through fireCallbackOnce, so the callback runs
 * at most once per animate call. The duration and interpolator come from the inherited fields.
 */
package com.priberix.garouter.navigator;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * 淡出(fade_out)
 */
public class PageAnimateFadeOut extends PageAnimateBase {
  /**
   * Pending completion callback; set to null after it runs so it fires only once.
   */
  private Runnable callback;
  private View from;
  private View to;

  /**
   * Detaches the animations from both views and then completes the transition straight away.
   */
  @Override public void cancel() {
    if (from != null) {
      from.clearAnimation();
      from.setAnimation(null);
    }
    if (to != null) {
      to.clearAnimation();
      to.setAnimation(null);
    }
    fireCallbackOnce();
  }

  private void fireCallbackOnce() {
    if (callback != null) {
      callback.run();
      callback = null;
    }
  }

  @Override public void animate(View activity_from, View activity_to, Runnable callback) {
    this.callback = callback;
    this.from = activity_from;
    this.to = activity_to;

    // The set shares its interpolator with both child animations, so the fade and the scale stay
    // in step.
    AnimationSet animationSet = new AnimationSet(true);
    animationSet.setDuration(duration);
    animationSet.setInterpolator(interpolator);

    animationSet.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation animation) {
        Log.e("PageAni", "PushLeft end callback");
        fireCallbackOnce();
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });
    // 渐变动画
    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
    // 缩放动画
    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    animationSet.addAnimation(alphaAnimation);
    animationSet.addAnimation(scaleAnimation);

    // Only the outgoing view is animated; it carries the listener that completes the transition.
    from.startAnimation(animationSet);
  }
}
