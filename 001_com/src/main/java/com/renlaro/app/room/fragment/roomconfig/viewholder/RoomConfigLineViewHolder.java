/*
 * Row holder that only inflates the layout named by layoutRes, with no data binding, no view
 * lookups and no listeners.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder;

import com.renlaro.app.room.R;
import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;


public class RoomConfigLineViewHolder extends BaseViewHolder<String> {

    public static final int layoutRes = R.layout.vh_room_config_line_full;

    public RoomConfigLineViewHolder(View itemView) {
        super(itemView);
    }
}
