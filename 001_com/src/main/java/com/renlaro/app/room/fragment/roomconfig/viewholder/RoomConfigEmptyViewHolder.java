/*
 * Row holder with a fixed layout and no data binding; it sets no text, image or listener on its
 * views.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder;

import com.renlaro.app.room.R;
import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;


public class RoomConfigEmptyViewHolder extends BaseViewHolder<String> {

    public static final int layoutRes = R.layout.vh_room_config_empty;

    public RoomConfigEmptyViewHolder(View itemView) {
        super(itemView);
    }
}
