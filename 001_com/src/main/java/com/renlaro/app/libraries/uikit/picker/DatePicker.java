package com.renlaro.app.libraries.uikit.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a day (year, month, day wheels) between a start and an end day.
 */
public class DatePicker extends WheelPicker {

    public interface OnDateSelectedListener {
        /**
         * Year as four digits, month and day as two.
         */
        void onDateSelected(String year, String month, String day);
    }

    private int[] start = {1900, 1, 1};
    private int[] end = {2100, 12, 31};
    private int[] selected;
    private OnDateSelectedListener listener;
    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar now = Calendar.getInstance();
        selected = new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE)};
    }

    public void setRangeStart(int year, int month, int day) {
        start = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        end = new int[]{year, month, day};
    }

    public void setSelectedDate(int year, int month, int day) {
        selected = new int[]{year, month, day};
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        if (yearWheel == null) {
            yearWheel = addWheel();
            monthWheel = addWheel();
            dayWheel = addWheel();
            NumberPicker.OnValueChangeListener update = (picker, oldVal, newVal) -> {
                readWheels();
                refill();
            };
            yearWheel.setOnValueChangedListener(update);
            monthWheel.setOnValueChangedListener(update);
        }
        refill();
        super.show();
    }

    private void readWheels() {
        selected = new int[]{start[0] + yearWheel.getValue(), firstMonth() + monthWheel.getValue(),
                firstDay() + dayWheel.getValue()};
    }

    private int firstMonth() {
        return selected[0] == start[0] ? start[1] : 1;
    }

    private int firstDay() {
        return selected[0] == start[0] && selected[1] == start[1] ? start[2] : 1;
    }

    /**
     * Keeps the selection within the range and shows the months and days it allows.
     */
    private void refill() {
        selected[0] = Math.max(start[0], Math.min(end[0], selected[0]));
        int lastMonth = selected[0] == end[0] ? end[1] : 12;
        selected[1] = Math.max(firstMonth(), Math.min(lastMonth, selected[1]));
        Calendar month = Calendar.getInstance();
        month.set(selected[0], selected[1] - 1, 1);
        int lastDay = selected[0] == end[0] && selected[1] == end[1] ? end[2] : month.getActualMaximum(Calendar.DATE);
        selected[2] = Math.max(firstDay(), Math.min(lastDay, selected[2]));
        fill(yearWheel, labels(start[0], end[0], "%d"), selected[0] - start[0]);
        fill(monthWheel, labels(firstMonth(), lastMonth, "%02d"), selected[1] - firstMonth());
        fill(dayWheel, labels(firstDay(), lastDay, "%02d"), selected[2] - firstDay());
    }

    private static String[] labels(int from, int to, String format) {
        String[] labels = new String[Math.max(0, to - from + 1)];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.format(Locale.US, format, from + i);
        }
        return labels;
    }

    @Override
    protected void onSubmit() {
        readWheels();
        if (listener != null) {
            listener.onDateSelected(String.valueOf(selected[0]), String.format(Locale.US, "%02d", selected[1]),
                    String.format(Locale.US, "%02d", selected[2]));
        }
    }
}
