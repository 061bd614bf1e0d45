/*
 * Contract for objects that take button parameters and attach to a view.
 */
package com.renlaro.app.libraries.channel;

import android.view.View;

import com.renlaro.handle.model.BtnParams;

public interface ButtonBinder {
  void bindParams(BtnParams params);

  void bindView(View view);
}
