/*
 * Adds a password keyboard overlay to a FrameLayout and slides it in; on hide it slides the
 * keyboard out and detaches it. show sets the shown flag at once, and only the end of the exit
 * animation clears it, so show returns false during the exit animation as well as while the
 * keyboard is visible. show creates the views, so animateKeyboard needs a prior show, and
 * setBackgroundColor and setAlpha do nothing before it.
 */
package com.renlaro.app.libraries.channel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.renlaro.handle.view.PasswordKeyboardView;

public class PasswordKeyboardPanel {

  public static final int INPUT_REQUEST_CODE = 0xb2;

  private static final int DEFAULT_ALPHA = 70;

  private PasswordKeyboardView keyboard;
  private View container;
  private View background;

  private int alpha = DEFAULT_ALPHA;

  private boolean shown;

  /**
   * 显示键盘
   */
  public boolean show(@android.support.annotation.NonNull final FrameLayout root,
      final PasswordKeyboardView.KeyboardListener listener) {
    if (shown) {
      return false;
    }

    shown = true;

    final LayoutInflater inflater = LayoutInflater.from(root.getContext());
    container = inflater.inflate(R.layout.cloudgame_layout_password_keyboard, root, false);

    root.addView(container);

    keyboard = (PasswordKeyboardView) container.findViewById(R.id.keyboard);
    background = container.findViewById(R.id.rl_background);

    keyboard.setOnKeyboardListener(listener);
    // Reapplies the last accepted alpha, DEFAULT_ALPHA (70) at first, now that background exists;
    // 70 gives a view alpha of 0.7.
    setAlpha(alpha);

    // A tap on the container goes to listener.onHide rather than to hide(), leaving the closing to
    // the listener.
    container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onHide();
      }
    });

    // Posted so the enter animation starts on a later pass of the UI thread, after the container
    // has been added to root.
    keyboard.post(new Runnable() {
      @Override
      public void run() {
        animateKeyboard(true);
      }
    });
    return true;
  }

  /**
   * 键盘是否显示
   */
  public boolean isShown() {
    return shown;
  }

  /**
   * 设置背景颜色
   */
  public void setBackgroundColor(int color) {
    if (background != null) {
      background.setBackgroundColor(color);
    }
  }

  /**
   * 设置透明度
   */
  public void setAlpha(@android.support.annotation.IntRange(from = 0L, to = 100L) int alpha) {
    // alpha runs from 0 to 100 and maps linearly to view alpha, e.g. 45 becomes 0.45; before show
    // the value is neither stored nor applied.
    if (background != null) {
      this.alpha = alpha;
      background.setAlpha(alpha / 100.0f);
    }
  }

  public int getAlpha() {
    return alpha;
  }

  /**
   * 隐藏键盘
   */
  public void hide() {
    if (shown) {
      animateKeyboard(false);
    }
  }

  public void animateKeyboard(boolean isShow) {
    if (isShow) {
      keyboard.clearAnimation();
      Animation enter = AnimationUtils.loadAnimation(keyboard.getContext(), R.anim.input_method_enter);
      enter.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          keyboard.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      keyboard.startAnimation(enter);
    } else {
      keyboard.clearAnimation();
      Animation exit = AnimationUtils.loadAnimation(keyboard.getContext(), R.anim.input_method_exit);
      exit.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Only here is the container detached and shown cleared, which makes show usable again.
          keyboard.setVisibility(View.GONE);
          removeFromParent();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      keyboard.startAnimation(exit);
    }
  }

  private void removeFromParent() {
    final ViewParent parent = container.getParent();
    if (parent != null) {
      ((ViewGroup) parent).removeView(container);
    }
    shown = false;
  }

  public int clampAlpha(int value) {
    // Pulls the input toward 50 and clamps it to 50..70: 125 gives 75 / 7.5 + 50 = 60, 200 gives
    // 70, and 0 gives 43 before it is raised to 50.
    value = (int) ((value - 50) / 7.5f + 50);
    if (value < 50) {
      value = 50;
    } else if (value > DEFAULT_ALPHA) {
      value = DEFAULT_ALPHA;
    }
    return value;
  }
}
