/*
 * Builds and runs a slide animation between an exiting view and an entering view, then reports
 * completion through the supplied callback. The navigation type picks the axis and the offsets: a
 * horizontal slide for GO, a vertical slide for SHOW, and a zero-distance animation for anything
 * else.
 */
package com.wealthfront.magellan.transitions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

import com.wealthfront.magellan.Direction;
import com.wealthfront.magellan.NavigationType;

public class DefaultTransition implements Transition {

  @Override public final void animate(final View exiting, final View entering,
      NavigationType navigationType, Direction direction, final Callback onAnimationEnd) {
    Animator animator = createAnimator(exiting, entering, navigationType, direction);
    // The callback fires from the animator's end event, so navigation waiting on it resumes only
    // once both views have stopped, even in the zero-distance case.
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        onAnimationEnd.onAnimationEnd();
      }
    });
    animator.start();
  }

  private AnimatorSet createAnimator(View exiting, View entering,
      NavigationType navigationType, Direction direction) {
    Property<View, Float> animatedProperty;
    int exitingStartValue;
    int exitingEndValue;
    int enteringStartValue;
    int enteringEndValue;
    // For GO with a sign of 1 and 1080-pixel-wide views, the exiting view ends at -1080 and the
    // entering view starts at 1080, so both slide left by one width; a sign of -1 mirrors this.
    int sign = direction.sign();
    switch (navigationType) {
      case GO:
        animatedProperty = View.TRANSLATION_X;
        exitingStartValue = 0;
        exitingEndValue = -exiting.getWidth() * sign;
        enteringStartValue = entering.getWidth() * sign;
        enteringEndValue = 0;
        break;
      case SHOW:
        animatedProperty = View.TRANSLATION_Y;
        exitingStartValue = 0;
        // Going forward the exiting view stays put while the entering view rises from one height
        // below; going backward the entering view stays put while the exiting view drops by its
        // own height.
        exitingEndValue = direction == Direction.FORWARD ? 0 : exiting.getHeight();
        enteringStartValue = direction == Direction.BACKWARD ? 0 : entering.getHeight();
        enteringEndValue = 0;
        break;
      default:
        animatedProperty = View.TRANSLATION_X;
        exitingStartValue = 0;
        exitingEndValue = 0;
        enteringStartValue = 0;
        enteringEndValue = 0;
        break;
    }

    AnimatorSet animatorSet = new AnimatorSet();
    if (exiting != null) {
      animatorSet.play(ObjectAnimator.ofFloat(exiting, animatedProperty, exitingStartValue,
          exitingEndValue));
    }
    // The two animators are added with separate play calls and no ordering between them, so the
    // set runs them at the same time.
    animatorSet.play(
        ObjectAnimator.ofFloat(entering, animatedProperty, enteringStartValue, enteringEndValue));
    return animatorSet;
  }
}
