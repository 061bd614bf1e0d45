package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.view.View;

import com.renlaro.app.libraries.base.floating.FloatView;
import com.renlaro.app.libraries.base.floating.FloatWindow;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.pojo.RoomDetail;

/**
 * Floating ball of a hung-up voice room, shown inside the app with the room's game icon; tapping
 * it enters the room again. A window bound to RoomDetail.EMPTY stands for "no room".
 */
public class RoomFloatWindow extends FloatWindow {

    private final ImageLoadView iconView;

    private RoomDetail room = RoomDetail.EMPTY;

    public RoomFloatWindow(Activity activity) {
        super(activity.getApplicationContext(), TYPE_ONLY_IN_APP);
        FloatView floatView = new FloatView(getContext(), this);
        floatView.setPositionSaveKey("room_float_window");
        iconView = new ImageLoadView(getContext());
        int size = DensityUtil.dpToPx(getContext(), 56);
        floatView.addView(iconView, new android.widget.FrameLayout.LayoutParams(size, size));
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (room.getRoomId() > 0) {
                    RoomManager.getInstance().enterRoom(room.getRoomId());
                }
            }
        });
        setContentView(floatView);
    }

    public long getRoomId() {
        return room == RoomDetail.EMPTY ? -1 : room.getRoomId();
    }

    public void updateRoom(RoomDetail room) {
        this.room = room != null ? room : RoomDetail.EMPTY;
        ImageLoadHelper.loadImage(iconView, this.room.getGameIconUrl());
    }
}
