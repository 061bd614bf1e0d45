/*
 * Contract for a pad element that takes drag, click and scale listeners, can be made draggable, is
 * given a movement range and reports whether it is enabled.
 */
package com.renlaro.app.libraries.channel;

import android.view.View;

public interface PadWidget {
  /**
   * 设置拖动监听
   */
  void setDragListener(DragListener dragListener);

  void setClickListener(View.OnClickListener listener);

  void setScaleListener(ScaleListener listener);

  /**
   * 是否可以拖动
   */
  void setDragable(boolean enable);

  /**
   * 设置拖动范围
   */
  void setRangeMove(int left, int top);

  boolean isEnabled();
}
