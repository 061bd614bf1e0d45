/*
 * Adds a start notice overlay to a container for two game ids only, unless the user earlier ticked
 * the "not show again" box for that id. The choice is stored per id in the AppContext preferences,
 * under the prefix followed by the id. A missing entry means the notice is shown.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.renlaro.app.cloudgame.R;

/**
 * 游戏启动提示, 按需展示
 *
 */

public class GameStartNoticeHelper {

    public static final int FF14_GAME_ID = 1000031;

    public static final int OTHER_GAME_ID = 1106;

    public static final String NOTICE_SHOW_KEY_PREFIX = "game_start_notice_show_";


    /**
     * 这里通过 gameId 去匹配是否需要显示游戏启动的通知,
     * 使用的布局文件是 cloudgame_layout_start_game_notice_ff14
     *
     * @param parentContainer 存放这个弹窗的容器
     */
    public static void showStartNotice(int id, @NonNull FrameLayout parentContainer) {
        // 只对指定的游戏展示
        if (id != OTHER_GAME_ID && id != FF14_GAME_ID) {
            return;
        }
        // For id 1106 the key is game_start_notice_show_1106. A missing key reads as true, so the
        // notice appears until the user opts out.
        if (!shouldShowNotice(id)) {
            return;
        }
        LayoutInflater li = LayoutInflater.from(parentContainer.getContext());
        // Inflated with the container supplying layout params but not attached, then added
        // explicitly at the end.
        final View rootView = li.inflate(R.layout.cloudgame_layout_start_game_notice_ff14, parentContainer, false);
        final CheckBox cb = (CheckBox) rootView.findViewById(R.id.cb_not_show_again);
        // An empty click listener makes the overlay consume taps, so they do not reach the views
        // under it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rootView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written only when the box is ticked; closing without ticking
                // it shows the notice again next time.
                if (cb.isChecked()) {
                    hideNotice(id);
                }
                removeFromParent(rootView);
            }
        });
        parentContainer.addView(rootView);
    }

    private static void hideNotice(int id) {
        AppContext.getInstance().getPreferences().putBoolean(NOTICE_SHOW_KEY_PREFIX + id, false);
    }

    private static boolean shouldShowNotice(int id) {
        return AppContext.getInstance().getPreferences().getBoolean(NOTICE_SHOW_KEY_PREFIX + id, true);
    }

    private static void removeFromParent(View view) {
        ViewParent vp = view.getParent();
        if (vp instanceof ViewGroup) {
            ((ViewGroup) vp).removeView(view);
        }
    }
}
