/*
 * Config row for the number of game positions. It shows the bound number, and a tap opens a
 * PositionCountEditor. The accepted value is reported, shown in the row and kept as the starting
 * point for later edits.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder;

import com.renlaro.app.room.R;
import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.businessbase.ui.view.OptionNaviView;
import com.renlaro.app.libraries.channel.ValueListener;
import com.renlaro.app.room.fragment.roomconfig.viewholder.editor.ResultCallback;
import com.renlaro.app.room.fragment.roomconfig.viewholder.editor.PositionCountEditor;
import com.renlaro.app.room.fragment.roomconfig.viewholder.editor.ValueEditor;

public class RoomConfigGamePositionNumberViewHolder extends BaseViewHolder {

    public static final int layoutRes = R.layout.vh_room_config_base;

    private OptionNaviView optionView;
    /**
     * -1 means no value has been accepted yet. Any positive value replaces the bound number as the
     * editor's start value.
     */
    private int positionCount = -1;
    private ValueEditor<Integer, Integer> editor;

    @Override
    public void setData(Object data) {
        bindNumber((Integer) data);
    }

    public RoomConfigGamePositionNumberViewHolder(View itemView) {
        super(itemView);
        optionView = (OptionNaviView) itemView.findViewById(R.id.op_view);
        optionView.setLabelText("房间游戏位置数");
        editor = new PositionCountEditor();
    }

    public void bindNumber(final Integer number) {
        super.setData(number);
        optionView.setContentText(String.format("%d", number));
        if (getListener() instanceof ValueListener) {
            final ValueListener<Integer> listener = (ValueListener) getListener();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, with 4 bound, the user accepts 6, the listener gets 6 and the
                    // row shows 6, and the next tap starts at 6. An accepted value of 0 or less
                    // sends later taps back to the bound number.
                    editor.edit(positionCount > 0 ? positionCount : number, new ResultCallback<Integer>() {
                        @Override
                        public void accept(Integer s) {
                            listener.onResult(s);
                            optionView.setContentText(String.format("%d", s));
                            positionCount = s;
                        }
                    });
                }
            });
        }
    }
}
