package com.renlaro.setting.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;

/**
 * "Mine" page of the in-game settings panel: the play time left and the ways to get more (buy
 * VIP) or to pick up a cloud save.
 */
public class UserSettingView extends LinearLayout {

    private final TextView timeText;
    private int gameId;

    public UserSettingView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        timeText = new TextView(context);
        timeText.setTextColor(0xffffffff);
        addView(timeText);
        addView(button("开通会员", "settingstate_goto_buyvip_page"));
        addView(button("云存档", "settingstate_btn_game_archive"));
    }

    private TextView button(String text, final String event) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xff2d8cf0);
        view.setPadding(0, 16, 0, 16);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRegistry.getInstance().sendEvent(event);
            }
        });
        return view;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    /**
     * @param canPlayTime play time left, in milliseconds
     */
    public void setCanPlayTime(long canPlayTime) {
        timeText.setText("剩余时长 " + Math.max(1L, canPlayTime / (60 * 1000)) + " 分钟");
    }
}
