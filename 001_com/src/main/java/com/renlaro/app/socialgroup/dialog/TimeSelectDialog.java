/*
 * A full-screen, centred dialog that asks how long a mute or a kick should last. setup stores the
 * wording for the chosen type, the user name and the listener, and refreshTexts copies them into
 * the title views. refreshTexts runs from both setup and onCreate, so setup may come before or
 * after the dialog is created. Each of the five duration rows reports a number from 1 to 5 to the
 * listener and then dismisses the dialog. The overridden setters mirror the two touch settings in
 * fields so onTouchEvent can decide whether to cancel.
 */
package com.renlaro.app.socialgroup.dialog;

import com.renlaro.app.socialgroup.R;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.renlaro.app.businessbase.ui.dialog.BaseDialog;

public class TimeSelectDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These are the type codes setup accepts. Any other value leaves the prefix and suffix as they
     * were.
     */
    public static final int MUTE_TYPE = 1001;
    public static final int KICK_TYPE = 1002;

    private TimeSelectListener listener;
    private String userName;
    private String prefixText;
    private String suffixText;
    /**
     * These mirror the framework's cancel settings and are written only through the overridden
     * setters below.
     */
    private boolean cancelOnTouchOutside;
    private boolean cancelable;

    private TextView titleStartView;
    private TextView titleEndView;
    private TextView userNameView;

    public TimeSelectDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.getAttributes().gravity = Gravity.CENTER;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Through the override this also sets cancelable, so touches that reach onTouchEvent
        // cancel the dialog.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_time_select);

        titleStartView = (TextView) findViewById(R.id.tv_title_start);
        titleEndView = (TextView) findViewById(R.id.tv_title_end);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        refreshTexts();

        findViewById(R.id.tv_1_hour).setOnClickListener(this);
        findViewById(R.id.tv_1_day).setOnClickListener(this);
        findViewById(R.id.tv_7_day).setOnClickListener(this);
        findViewById(R.id.tv_30_day).setOnClickListener(this);
        findViewById(R.id.tv_1_year).setOnClickListener(this);
    }

    public void setup(int type, String userName, TimeSelectListener listener) {
        this.listener = listener;
        this.userName = userName;

        if (type == MUTE_TYPE) {
            prefixText = "禁止 ";
            suffixText = " 发言";
        } else if (type == KICK_TYPE) {
            prefixText = "将 ";
            suffixText = " 踢出社群";
        }

        refreshTexts();
    }

    private void refreshTexts() {
        // Views are null before onCreate and texts are null before setup. Either case leaves that
        // view untouched.
        if (titleStartView != null && prefixText != null) {
            titleStartView.setText(prefixText);
        }

        if (titleEndView != null && suffixText != null) {
            titleEndView.setText(suffixText);
        }

        if (userNameView != null && userName != null) {
            userNameView.setText(userName);
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener a tap does nothing and the dialog stays open.
        if (listener == null) {
            return;
        }

        int id = view.getId();
        // The options are 1 for one hour, 2 for one day, 3 for seven days, 4 for thirty days and 5
        // for one year.
        if (id == R.id.tv_1_hour) {
            listener.onTimeSelected(1);
        } else if (id == R.id.tv_1_day) {
            listener.onTimeSelected(2);
        } else if (id == R.id.tv_7_day) {
            listener.onTimeSelected(3);
        } else if (id == R.id.tv_30_day) {
            listener.onTimeSelected(4);
        } else if (id == R.id.tv_1_year) {
            listener.onTimeSelected(5);
        }

        dismiss();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Touches that no view consumes land here. Both branches return true, and the dialog
        // cancels only when both flags are set.
        if (cancelable && cancelOnTouchOutside) {
            cancel();
            return true;
        }
        return true;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Enabling touch-outside cancel also makes the dialog cancelable, as the framework setter
        // does.
        if (cancel) {
            cancelable = true;
        }
        cancelOnTouchOutside = cancel;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
        // Turning cancelable off also turns touch-outside cancel off, so onTouchEvent never
        // cancels a dialog that is not cancelable.
        if (!cancelable) {
            cancelOnTouchOutside = false;
        }
    }

    public interface TimeSelectListener {
        void onTimeSelected(int option);
    }
}
