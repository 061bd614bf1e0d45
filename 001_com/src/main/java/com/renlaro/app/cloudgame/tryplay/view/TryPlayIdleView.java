/*
 * Panel shown before play starts, offering register, login and ignore actions. Each control maps
 * to exactly one listener callback.
 */
package com.renlaro.app.cloudgame.tryplay.view;

import com.renlaro.app.cloudgame.R;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;


public class TryPlayIdleView extends BaseTryPlayView {

    public TryPlayIdleView(Context context) {
        super(context);
        initView();
    }

    public TryPlayIdleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TryPlayIdleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three ids must exist in the inflated layout, since each lookup is used without a null
     * check.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cg_layout_try_play_idle, this);
        initLayout();
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_ignore).setOnClickListener(this);
    }

    /**
     * With no listener set, every click is dropped.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            int id = v.getId();
            if (id == R.id.tv_register) {
                clickListener.onRegisterClick();
            } else if (id == R.id.tv_login) {
                // The tv_login control reports onTrialClick rather than a callback named after
                // login.
                clickListener.onTrialClick();
            } else if (id == R.id.tv_ignore) {
                clickListener.onIgnoreClick();
            }
        }
    }
}
