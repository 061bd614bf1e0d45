/*
 * A DanmakuInputDialog built on its own layout. Once created, it swaps the input field's cursor
 * drawable and forwards taps on a back icon to an optional OnBackClickListener.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlaro.app.businessbase.ui.dialog.DanmakuInputDialog;

import java.lang.reflect.Field;

public class InputDialog extends DanmakuInputDialog {

  public InputDialog(@android.support.annotation.NonNull Context context) {
    super(context, R.layout.cg_dialog_input);
  }

  private OnBackClickListener listener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applyCursorDrawable(inputEditText);

    findViewById(R.id.iv_switch_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener is read at click time, so setListener works before or after onCreate.
        if (listener != null) {
          listener.onClick();
        }
      }
    });
  }

  public void setListener(OnBackClickListener listener) {
    this.listener = listener;
  }

  /**
   * Writes TextView's private mCursorDrawableRes field by reflection; if the field cannot be found
   * or set, the exception is swallowed and the default cursor stays.
   */
  private void applyCursorDrawable(EditText editText) {
    try {
      Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
      f.setAccessible(true);
      f.set(editText, R.drawable.edit_text_cursor);
    } catch (Exception ignored) {
    }
  }

  public interface OnBackClickListener {
    void onClick();
  }
}
