/*
 * Callbacks for dragging a view: onDrag receives motion events, onDragEnd the finish.
 */
package com.renlaro.app.libraries.channel;

import android.view.MotionEvent;
import android.view.View;

/**
 * 拖拽监听
 */
public interface DragListener {
  void onDrag(View view, MotionEvent event);

  void onDragEnd(View view);
}
