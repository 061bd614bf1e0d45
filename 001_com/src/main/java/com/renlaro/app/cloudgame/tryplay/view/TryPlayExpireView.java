/*
 * Panel shown when the trial has expired; only its close control reaches the listener, through
 * onCloseClick.
 */
package com.renlaro.app.cloudgame.tryplay.view;

import com.renlaro.app.cloudgame.R;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;


public class TryPlayExpireView extends BaseTryPlayView {

    public TryPlayExpireView(Context context) {
        super(context);
        initView();
    }

    public TryPlayExpireView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TryPlayExpireView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The layout is inflated into this view before initLayout, and tv_close must exist in it for
     * the listener to attach.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cg_layout_try_play_expire, this);
        initLayout();
        findViewById(R.id.tv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set; any other view id is ignored.
        if (clickListener != null && v.getId() == R.id.tv_close) {
            clickListener.onCloseClick();
        }
    }
}
