/*
 * Text config row that sets its label and hands the base class a TextInputEditor with the same
 * title and a max length of 200.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder;

import com.renlaro.app.room.R;
import android.view.View;

import com.renlaro.app.room.fragment.roomconfig.viewholder.editor.TextInputEditor;
import com.renlaro.app.room.fragment.roomconfig.viewholder.editor.ValueEditor;

public class RoomConfigWelcomeViewHolder extends BaseTextConfigViewHolder {

    public static final int layoutRes = R.layout.vh_room_config_base;

    public RoomConfigWelcomeViewHolder(View itemView) {
        super(itemView);
        optionView.setLabelText("房间欢迎语");
    }

    @Override
    public ValueEditor createEditor() {
        // This is called from the base constructor before this class sets its label, so it must
        // not depend on any field of this class.
        return createWelcomeEditor();
    }

    public TextInputEditor createWelcomeEditor() {
        return new TextInputEditor() {
            @Override
            protected String getTitle() {
                return "房间欢迎语";
            }

            @Override
            protected int getMaxLength() {
                return 200;
            }
        };
    }
}
