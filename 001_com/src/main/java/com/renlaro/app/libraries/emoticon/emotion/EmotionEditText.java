/*
 * EditText that runs emotion replacement after every edit. Its watcher records the range of the
 * last change in onTextChanged, which runs before afterTextChanged. afterTextChanged then asks
 * EmotionConverter to turn any [name] in that range into image spans on the Editable in place. The
 * converter can report a new caret position through a one-element array, which is applied with
 * setSelection.
 */
package com.renlaro.app.libraries.emoticon.emotion;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * 表情输入框
 *
 */
public class EmotionEditText extends AppCompatEditText {
    public EmotionEditText(Context context) {
        super(context);
        addEmoticonWatcher();
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addEmoticonWatcher();
    }

    public EmotionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addEmoticonWatcher();
    }

    /**
     * Each constructor calls this once, so every instance has exactly one watcher.
     */
    private void addEmoticonWatcher() {
        addTextChangedListener(
                new TextWatcher() {
                    private int changeStart;
                    private int changeEnd;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        changeStart = start;
                        // End of the inserted range is start + count; e.g. 3 chars typed
                        // over 1 at offset 5 gives 8.
                        changeEnd = count + start;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A one-element array lets the converter write back a caret position; it
                        // starts as the current selection start.
                        int[] selection = {getSelectionStart()};
                        EmotionConverter.replaceEmotionInEditable(getContext(), EmotionEditText.this, s, selection,
                                changeStart, changeEnd);

                        // setSelection runs only when the converter moved the caret.
                        if (selection[0] != getSelectionStart()) {
                            setSelection(selection[0]);
                        }
                    }
                });
    }
}
