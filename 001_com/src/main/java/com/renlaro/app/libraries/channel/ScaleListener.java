/*
 * Callbacks marking when scaling of a view starts and ends.
 */
package com.renlaro.app.libraries.channel;

import android.view.View;

public interface ScaleListener {
  void onScaleStart(View view);

  void onScaleEnd(View view);
}
