/*
 * Edits a room password in the shared InputTextEditor dialog, seeded with the current value, with
 * input passed through TextLengthUtil.numberFilter(), and forwards the entered text to the
 * callback. Subclasses can change the title and the maximum length by overriding getTitle and
 * getMaxLength.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder.editor;

import android.text.InputFilter;

import com.renlaro.app.businessbase.ui.InputTextEditor;
import com.renlaro.app.businessbase.ui.TextLengthUtil;

public class PasswordEditor implements ValueEditor<String, String> {

    @Override
    public void edit(String password, final ResultCallback<String> callback) {
        InputTextEditor.InputTextParams params = new InputTextEditor.InputTextParams("", password);

        params.tips = "请输入数字密码";
        params.needWarn = false;
        params.title = getTitle();
        params.textMaxLen = getMaxLength();
        // Empty input is allowed, so a password can be cleared; the onEmpty callback below
        // forwards nothing.
        params.allowEmpty = true;
        InputFilter inputFilter = TextLengthUtil.numberFilter();
        params.inputFilters = new InputFilter[]{inputFilter};
        InputTextEditor.launch(params, new InputTextEditor.ResultCallback() {
            @Override
            public void onResult(String result) {
                if (callback != null) {
                    callback.accept(result);
                }
            }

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
