/*
 * Row holder that only inflates the layout named by layoutRes; it binds no data and looks up no
 * views or listeners.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder;

import com.renlaro.app.room.R;
import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;


public class RoomConfigLineFullViewHolder extends BaseViewHolder<String> {

    public static final int layoutRes = R.layout.vh_room_config_line;

    public RoomConfigLineFullViewHolder(View itemView) {
        super(itemView);
    }
}
