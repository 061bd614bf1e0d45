/*
 * Config row with a switch for a setting held as 1 or 0. Binding sets the switch from the value,
 * and a tap on the row or on the switch flips the value and reports the new one to the listener.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder;

import com.renlaro.app.room.R;
import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.businessbase.ui.view.OptionNaviView;
import com.renlaro.app.libraries.channel.ValueListener;

public class RoomConfigGamePositionFreeViewHolder extends BaseViewHolder {

    public static final int layoutRes = R.layout.vh_room_config_base;

    private OptionNaviView optionView;
    /**
     * Every bind replaces this value. It must be non-null, because comparing it with 1 unboxes it.
     */
    private Integer state = 1;

    @Override
    public void setData(Object data) {
        bindState((Integer) data);
    }

    public RoomConfigGamePositionFreeViewHolder(View itemView) {
        super(itemView);
        optionView = (OptionNaviView) itemView.findViewById(R.id.op_view);
        optionView.setLabelText("其他用户是否可以自由上游戏位");
        optionView.setSwitchVisibility(true);
        optionView.setDescText("开启后有利于吸引其他用户加入房间一同游戏");
    }

    public void bindState(final Integer s) {
        super.setData(s);
        optionView.setContentText("");
        applyState(s);
        if (getListener() instanceof ValueListener) {
            final ValueListener<Integer> listener = (ValueListener) getListener();
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleState();
                    listener.onResult(state);
                }
            };
            itemView.setOnClickListener(clickListener);
            // The row and the switch share one listener, so a tap on either flips the state
            // exactly once.
            optionView.setOnSwitchClickListener(clickListener);
        }
    }

    private void applyState(Integer s) {
        state = s;
        if (state == 1) {
            optionView.setChecked(true);
        } else {
            optionView.setChecked(false);
        }
    }

    private void toggleState() {
        // Any value other than 1 becomes 1. For example, a bound 0 shows unchecked, and a tap sets
        // 1, checks the switch and reports 1.
        if (state == 1) {
            state = 0;
        } else {
            state = 1;
        }
        applyState(state);
    }
}
