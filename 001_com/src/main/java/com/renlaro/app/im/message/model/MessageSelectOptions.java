/*
 * Holds one selectable option row: its label, checked state, hint and a type fixed at
 * construction, plus optional listeners for check changes and clicks that the code showing the row
 * can fetch and call.
 */
package com.renlaro.app.im.message.model;

public class MessageSelectOptions {
    public String label;
    public boolean checked;
    public String hint;
    public int type;

    private CheckedCallback checkedListener;

    private ClickCallback clickListener;

    public MessageSelectOptions(int type) {
        this.type = type;
    }

    public void setCheckedListener(CheckedCallback listener) {
        this.checkedListener = listener;
    }

    public CheckedCallback getCheckedListener() {
        return checkedListener;
    }

    public void setClickListener(ClickCallback listener) {
        this.clickListener = listener;
    }

    public ClickCallback getClickListener() {
        return clickListener;
    }

    public interface CheckedCallback {
        void onCheckedChanged(boolean on);
    }

    public interface ClickCallback {
        void onClick();
    }
}
