/*
 * TextView that turns [name] emotion text into image spans each time text is set. It wraps the
 * text in a new SpannableString and runs the converter on it before passing it to the superclass.
 * Null text goes through unchanged.
 */
package com.renlaro.app.libraries.emoticon.emotion;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 表情文字显示
 *
 */
public class EmotionTextView extends AppCompatTextView {

    public EmotionTextView(Context context) {
        super(context);
        initView();
    }

    public EmotionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmotionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (text == null) {
            super.setText(text, type);
            return;
        }
        // A new SpannableString allows spans even when the given text is a plain String; spans
        // already on a Spanned input are copied along.
        SpannableString spannable = new SpannableString(text);
        // The return value is ignored because the converter sets spans on spannable in place.
        EmotionConverter.replaceEmotionInSpannable(getContext(), this, spannable);
        super.setText(spannable, type);
    }
}
