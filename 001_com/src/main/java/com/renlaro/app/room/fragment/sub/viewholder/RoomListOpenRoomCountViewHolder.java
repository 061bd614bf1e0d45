/*
 * Shows a count string in one text view of a room list row; setData and bindCount both store the
 * string as the holder's data and display it unchanged.
 */
package com.renlaro.app.room.fragment.sub.viewholder;

import com.renlaro.app.room.R;
import android.view.View;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;


/**
 * 房间数量
 *
 */

public class RoomListOpenRoomCountViewHolder extends BaseViewHolder {

    public static final int COUNT_LAYOUT = R.layout.vh_room_list_open_room_count;

    TextView countView;

    public RoomListOpenRoomCountViewHolder(View itemView) {
        super(itemView);

        countView = itemView.findViewById(R.id.tv_open_room_count);
    }

    public void bindCount(String count) {
        super.setData(count);

        showCount(count);
    }

    /**
     * Updates the text without changing the stored data.
     */
    public void showCount(String count) {
        countView.setText(count);
    }

    @Override
    public void setData(Object data) {
        bindCount((String) data);
    }
}
