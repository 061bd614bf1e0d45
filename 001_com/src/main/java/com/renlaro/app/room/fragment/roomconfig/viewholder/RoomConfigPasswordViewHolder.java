/*
 * Text config row that sets its label and hands the base class a PasswordEditor with the same
 * title and a max length of 6.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder;

import com.renlaro.app.room.R;
import android.view.View;

import com.renlaro.app.room.fragment.roomconfig.viewholder.editor.PasswordEditor;
import com.renlaro.app.room.fragment.roomconfig.viewholder.editor.ValueEditor;

public class RoomConfigPasswordViewHolder extends BaseTextConfigViewHolder {

    public static final int layoutRes = R.layout.vh_room_config_base;

    public RoomConfigPasswordViewHolder(View itemView) {
        super(itemView);
        optionView.setLabelText("房间密码");
    }

    @Override
    public ValueEditor createEditor() {
        // This is called from the base constructor before this class sets its label, so it must
        // not depend on any field of this class.
        return createPasswordEditor();
    }

    public PasswordEditor createPasswordEditor() {
        return new PasswordEditor() {
            @Override
            protected String getTitle() {
                return "房间密码";
            }

            @Override
            protected int getMaxLength() {
                return 6;
            }
        };
    }
}
