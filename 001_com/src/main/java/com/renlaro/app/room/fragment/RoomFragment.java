/*
 * Redirect page: onCreate reads roomId and the invite flag from its extras, then posts a task that
 * closes this page and asks RoomManager to enter that room with no callback.
 */
package com.renlaro.app.room.fragment;

import android.os.Bundle;

import com.renlaro.app.businessbase.activity.MainActivity;
import com.renlaro.app.businessbase.gundamadapter.BaseBizFragment;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.room.RoomManager;

/**
 * 关闭自身并进入参数指定的房间
 */
public class RoomFragment extends BaseBizFragment {
    @Override
    public Class getFragmentClass() {
        return MainActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final long roomId = BundleUtils.getLong(getExtras(), "roomId");
        final boolean roomInvite = BundleUtils.getBoolean(getExtras(), "roomInvite");
        // 关闭当前页面并进入房间
        AppTaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                closePage();
                RoomManager.getInstance().enterRoomWithCallback(roomId, roomInvite, null);
            }
        });
    }
}
