package com.renlaro.app.room.fragment.roomconfig.viewholder;

import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.room.AppResources;

/**
 * Divider row; its layout is vh_room_config_line_full, paired with the opposite class name to
 * RoomConfigLineFullViewHolder.
 */
public class RoomConfigLineViewHolder extends BaseViewHolder<String> {

    public static final int layoutRes = AppResources.layout.vh_room_config_line_full;

    public RoomConfigLineViewHolder(View itemView) {
        super(itemView);
    }
}
