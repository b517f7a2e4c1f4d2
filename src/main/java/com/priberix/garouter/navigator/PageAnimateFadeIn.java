/*
 * Fades and grows the incoming page: the page passed as `to` goes from transparent to opaque while
 * scaling from half size to full size about its centre, and the outgoing page is not animated. The
 * end listener and cancel both go through fireCallbackOnce, so the caller's callback runs at most
 * once per animate call. The duration and interpolator are inherited fields.
 */
package com.priberix.garouter.navigator;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * 淡入(fade_in)
 */
public class PageAnimateFadeIn extends PageAnimateBase {
  /**
   * Pending completion callback; set to null once it has run.
   */
  private Runnable callback;
  private View from;
  private View to;

  public PageAnimateFadeIn() {
  }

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

  /**
   * Clearing the callback after it runs lets the end listener and cancel both call this without
   * running the callback twice.
   */
  private void fireCallbackOnce() {
    if (callback != null) {
      callback.run();
      callback = null;
    }
  }

  /**
   * Stores the callback and both views before starting, so cancel can reach them at any time.
   */
  @Override public void animate(View activity_from, View activity_to, Runnable callback) {
    this.callback = callback;
    this.from = activity_from;
    this.to = activity_to;

    // True makes the children use the set's interpolator.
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
    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
    // 缩放动画
    ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    animationSet.addAnimation(alphaAnimation);
    animationSet.addAnimation(scaleAnimation);

    // Only the incoming view is animated, and its set's end is the only signal that completes the
    // transition.
    to.startAnimation(animationSet);
  }
}
