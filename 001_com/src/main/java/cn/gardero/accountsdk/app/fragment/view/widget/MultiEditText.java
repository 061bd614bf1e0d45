/*
 * A one-character edit box linked to its neighbours through the public prevEdit and nextEdit
 * fields, which the owning layout assigns. The filters keep at most one character and turn
 * whitespace-only input into nothing. A non-empty change moves focus to the next box; on the last
 * box it calls the completion listener with null instead. Delete clears text and moves focus
 * backwards, and distributeText spreads a string down the chain recursively.
 */
package cn.gardero.accountsdk.app.fragment.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class MultiEditText extends AppCompatEditText implements View.OnKeyListener {
    private static final String TAG = "MultiEditText";

    public MultiEditText prevEdit;
    public MultiEditText nextEdit;
    private MultiEditLayout.OnEditCompleteListener editCompleteListener;

    public MultiEditText(Context context, int style) {
        super(context);
        init();
    }

    public MultiEditText(Context context) {
        super(context);
        init();
    }

    public MultiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnKeyListener(this);
        addTextChangedListener(textWatcher);
        // Whitespace filtering runs first; then the length filter caps the box at one character.
        setFilters(new InputFilter[] {
            new WhitespaceFilter(),
            new InputFilter.LengthFilter(1)
        });
        // Selecting all text on focus means a typed character replaces the existing one instead of
        // being cut off by the length filter. The transparent highlight hides that selection.
        setSelectAllOnFocus(true);
        setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Trims the input, keeps its first character here and passes the rest to nextEdit. A null or
     * empty input clears this box and every box after it. Each box sets its own character before
     * recursing, so with "1234" on four boxes the earlier boxes are already filled when the last
     * box's watcher fires completion.
     */
    public void distributeText(String historyText) {
        String tempText = historyText;
        if (!TextUtils.isEmpty(historyText)) {
            tempText = tempText.trim();
        }
        int tempLength = 0;
        if (!TextUtils.isEmpty(tempText)) {
            tempLength = tempText.length();
        }
        if (tempLength == 0) {
            setText(null);
            if (nextEdit != null) {
                nextEdit.distributeText(null);
            }
        } else {
            this.setText(tempText.substring(0, 1));
            String remain = tempText.substring(1);
            if (nextEdit != null) {
                nextEdit.distributeText(remain);
                nextEdit.requestFocus();
            }
        }
    }

    public void setOnEditCompleteListener(MultiEditLayout.OnEditCompleteListener editCompleteListener) {
        this.editCompleteListener = editCompleteListener;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only key-down DEL is handled. Returning false lets the default delete handling run as
        // well.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // A box that is not focused ignores the key, so a forwarded event acts only on the
                // box that just took focus.
                if (!isFocused()) {
                    return false;
                }
                // On an empty box, focus and the same event go to the previous box. That box is
                // then focused and non-empty, so it clears itself and schedules focus onto its own
                // previous box.
                if (getText() == null || getText().length() == 0) {
                    if (prevEdit != null) {
                        prevEdit.requestFocus();
                        prevEdit.onKey(view, keyCode, event);
                    }
                    return false;
                } else {
                    // Clears this box and moves focus to the previous one after a 50 ms post, not
                    // immediately.
                    this.setText(null);
                    if (prevEdit != null) {
                        prevEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                prevEdit.requestFocus();
                            }
                        }, 50);
                    }
                }
            }
        }
        return false;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty result, as after a delete, moves no focus and fires nothing.
            if (!TextUtils.isEmpty(s)) {
                if (nextEdit != null) {
                    nextEdit.requestFocus();
                } else {
                    if (editCompleteListener != null) {
                        // Null is passed because the layout's listener reads every box itself.
                        editCompleteListener.onEditComplete(null);
                    }
                }
            }
        }
    };

    private class WhitespaceFilter implements InputFilter {
        public WhitespaceFilter() {
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Whitespace-only input, such as a single space, becomes an empty string. Any other
            // input passes through unchanged to the length filter.
            String filteredStr = source.toString().trim();
            if (TextUtils.isEmpty(filteredStr)) {
                source = "";
            }
            return source;
        }
    }
}
