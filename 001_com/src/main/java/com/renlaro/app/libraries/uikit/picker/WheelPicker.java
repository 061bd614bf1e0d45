package com.renlaro.app.libraries.uikit.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * A dialog of side-by-side wheels under a title, with cancel and confirm buttons.
 */
public abstract class WheelPicker {

    protected final Activity activity;
    private final Dialog dialog;
    private final LinearLayout wheels;
    private final TextView titleView;
    private boolean cyclic = true;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dialog.dismiss());
        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            onSubmit();
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        dialog.setContentView(root);
    }

    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(wheel);
        return wheel;
    }

    /**
     * Shows the given labels on a wheel and selects index (kept within range).
     */
    protected void fill(NumberPicker wheel, String[] labels, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, labels.length - 1));
        wheel.setDisplayedValues(labels.length == 0 ? new String[]{""} : labels);
        wheel.setValue(Math.max(0, Math.min(index, labels.length - 1)));
        wheel.setWrapSelectorWheel(cyclic);
    }

    protected abstract void onSubmit();

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
    }

    public void setCloseOnOutside(boolean close) {
        dialog.setCanceledOnTouchOutside(close);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void show() {
        dialog.show();
    }

}
