/*
 * Edits a text value, such as a room name, in the shared InputTextEditor dialog seeded with the
 * current text, and forwards the result to the callback. Input passes through
 * TextLengthUtil.textFilter(), and subclasses set the title and maximum length by overriding
 * getTitle and getMaxLength.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder.editor;

import android.text.InputFilter;

import com.renlaro.app.businessbase.ui.InputTextEditor;
import com.renlaro.app.businessbase.ui.TextLengthUtil;

public class TextInputEditor implements ValueEditor<String, String> {

    @Override
    public void edit(String roomName, final ResultCallback<String> callback) {
        InputTextEditor.InputTextParams params = new InputTextEditor.InputTextParams("", roomName);
        params.tips = "";
        params.needWarn = false;
        params.title = getTitle();
        params.textMaxLen = getMaxLength();
        InputFilter inputFilter = TextLengthUtil.textFilter();
        params.inputFilters = new InputFilter[]{inputFilter};
        InputTextEditor.launch(params, new InputTextEditor.ResultCallback() {
            @Override
            public void onResult(String result) {
                if (callback != null) {
                    callback.accept(result);
                }
            }

            // Unlike PasswordEditor, allowEmpty is left unset here, and an onEmpty call forwards
            // nothing to the callback.
            @Override
            public void onEmpty() {
            }
        });
    }

    protected String getTitle() {
        return "";
    }

    protected int getMaxLength() {
        return 20;
    }
}
