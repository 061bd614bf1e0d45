package com.renlaro.app.libraries.uikit.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Picks one item of a list.
 */
public class SinglePicker<T> extends WheelPicker {

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }

    private final List<T> items;
    private int selectedIndex;
    private OnItemPickListener<T> listener;
    private NumberPicker wheel;

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        if (wheel == null) {
            wheel = addWheel();
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        fill(wheel, labels, selectedIndex);
        super.show();
    }

    @Override
    protected void onSubmit() {
        selectedIndex = wheel.getValue();
        if (listener != null && selectedIndex < items.size()) {
            listener.onItemPicked(selectedIndex, items.get(selectedIndex));
        }
    }
}
