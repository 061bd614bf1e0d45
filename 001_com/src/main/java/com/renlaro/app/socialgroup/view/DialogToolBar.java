/*
 * Toolbar view for dialogs that shows a title and a close icon. Every constructor runs initView,
 * which inflates the layout into this view and wires the icon, so both child views exist before
 * any setter is called. A tap on the icon is forwarded to whichever close listener is set at that
 * moment.
 */
package com.renlaro.app.socialgroup.view;

import com.renlaro.app.socialgroup.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


public class DialogToolBar extends FrameLayout {
    /**
     * Read on each tap, so it can be set or replaced at any time; while it is null the icon does
     * nothing.
     */
    private View.OnClickListener closeListener;

    private View closeView;

    private TextView titleView;

    public DialogToolBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public DialogToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DialogToolBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public DialogToolBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot true adds the inflated views as children of this FrameLayout, which is why
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.view_dialog_toolbar, this, true);
        closeView = findViewById(R.id.iv_close);
        titleView = findViewById(R.id.tv_title);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
    }

    public void setOnCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * titleView is assigned in initView, which every constructor runs, so this works right after
     * construction.
     */
    public void setTitle(String text) {
        titleView.setText(text);
    }

}
