/*
 * Shrinks the text size in steps as the text gets longer, then multiplies it by a scale taken from
 * the view height. The size is recomputed on creation, on every text change and on every size
 * change, and the scale stays 1 until the first size change.
 */
package com.renlaro.handle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.DensityUtil;

/**
 * 支持自适应的文本域
 */
public class AutoFitTextView extends TextView {

    private final float BASE_WIDTH = 54f;  //基准高度
    private static float MAX_TEXT_SIZE = 18f;  //最大字号sp
    private static float MIN_TEXT_SIZE = 6f;  //最小字号
    private float scale = 1;

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        adjustTextSize(getText());
    }

    /**
     * Re size the font according to the text length and the current scale.
     */
    private void adjustTextSize(CharSequence text) {
        // Lengths 0–2 give 18, 3–4 give 16, 5–6 give 14, 7–8 give 11, 9–10 give 9, and 11 or more
        // give 6, each multiplied by scale and passed to setTextSize(float), which uses sp. For
        // example, 6 characters at scale 2 give 28.
        int length = text.length();
        if (length < 3) {
            setTextSize(MAX_TEXT_SIZE * scale);
        } else if (length < 5) {
            setTextSize((MAX_TEXT_SIZE - 2) * scale);
        } else if (length < 7) {
            setTextSize((MAX_TEXT_SIZE - 4) * scale);
        } else if (length < 9) {
            setTextSize((MAX_TEXT_SIZE - 7) * scale);
        } else if (length < 11) {
            setTextSize((MAX_TEXT_SIZE - 9) * scale);
        } else {
            setTextSize(MIN_TEXT_SIZE * scale);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        adjustTextSize(text);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The scale is the pxToDp result for the new height divided by BASE_WIDTH, so a result of
        // 108 gives a scale of 2.
        scale = DensityUtil.pxToDp(getContext(), h) / BASE_WIDTH;
        adjustTextSize(getText().toString());
    }
}
