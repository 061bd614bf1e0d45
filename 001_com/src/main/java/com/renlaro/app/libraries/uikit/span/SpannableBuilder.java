/*
 * Chainable wrapper around a SpannableStringBuilder that appends text, images and clickable ranges
 * while attaching colour, bold, size and click spans. An offset field marks where the next
 * appended piece starts. Each append method writes its text, styles the range
 * offset..offset+length, then advances offset. A colour set through setColor stays active for
 * every later append until resetColor, whereas colorText, boldText and sizeLastText style text
 * already present by searching for it.
 */
package com.renlaro.app.libraries.uikit.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * 一个简单的带颜色的字符串构建类
 *
 */
public class SpannableBuilder {

    /**
     * Text placed in the builder to occupy the positions an image span covers.
     */
    private static final String PLACEHOLDER = "[bitmap]";

    private SpannableStringBuilder builder;
    private boolean colorEnabled = false;
    private boolean sizeEnabled = false;

    private Context context;

    private int color;
    private float textSize;
    /**
     * Start index of the next appended piece; insert and delete adjust it too.
     */
    private int offset = 0;

    public SpannableBuilder(Context context) {
        builder = new SpannableStringBuilder();
        this.context = context;
    }

    public SpannableBuilder(Context context, CharSequence text) {
        builder = new SpannableStringBuilder(text);
        // Starts after the initial text so that new spans do not cover it.
        offset = text.length();
        this.context = context;
    }

    public SpannableBuilder append(CharSequence text) {
        if (TextUtils.isEmpty(text))
            return this;
        builder.append(text);
        // For example, with offset 2, appending "cde" colours 2..5 and moves offset to 5.
        applyColor(offset, offset + text.length());
        offset += text.length();
        return this;
    }

    public SpannableBuilder appendBold(CharSequence text) {
        if (TextUtils.isEmpty(text))
            return this;
        builder.append(text);
        applyColor(offset, offset + text.length());
        // The bold span shares the new range and is added before offset moves on.
        builder.setSpan(new StyleSpan(Typeface.BOLD), offset, offset + text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        offset += text.length();
        return this;
    }

    public SpannableBuilder insert(CharSequence text, int where) {
        if (TextUtils.isEmpty(text))
            return this;
        builder.insert(where, text, 0, text.length());
        applyColor(where, where + text.length());
        // Offset grows by the inserted length whatever the value of where.
        offset += text.length();
        return this;
    }

    public SpannableBuilder appendRange(CharSequence text, int start, int end) {
        // Unlike append, there is no empty-text check here; end-start characters are taken from
        // text.
        builder.append(text, start, end);
        applyColor(offset, offset + end - start);
        offset += end - start;
        return this;
    }

    public SpannableBuilder append(char text) {
        builder.append(text);
        applyColor(offset, offset + 1);
        offset += 1;
        return this;
    }

    public SpannableBuilder appendResource(int resId) {
        append(context.getText(resId));
        return this;
    }

    private SpannableBuilder applyColor(int start, int end) {
        if (colorEnabled) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // INCLUSIVE_EXCLUSIVE means text later inserted at start joins the span, while text
            // inserted at end does not.
            builder.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableBuilder setClickableSpan(int start, int end, ClickableTextSpan.ClickCallback clickCallback, Object... data) {
        return setClickableSpan(start, end, false, clickCallback, data);
    }

    public SpannableBuilder setClickableSpan(int start, int end, boolean bold, ClickableTextSpan.ClickCallback clickCallback, Object... data) {
        // Clickable text takes the active builder colour if one is set, and the default link
        // colour otherwise.
        int color = colorEnabled ? this.color : ClickableTextSpan.DEFAULT_LINK_COLOR;
        // Only the first vararg is kept as the span's data; passing none gives an empty string.
        ClickableTextSpan span = new ClickableTextSpan(data == null || data.length == 0 ? "" : data[0], color, clickCallback);
        span.setBold(bold);
        builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableBuilder setClickableSpanIfFits(int start, int end, ClickableTextSpan.ClickCallback clickCallback, Object... data) {
        // This simplifies to offset < end, so the span is skipped when the range reaches past the
        // tracked text, for example start=2, end=6, offset=5.
        if (offset - start < end - start) {
            // not enough space
            return this;
        }

        return setClickableSpan(start, end, clickCallback, data);
    }

    public SpannableBuilder appendClickable(int resId, ClickableTextSpan.ClickCallback clickCallback, Object... data) {
        CharSequence text = context.getString(resId);
        return appendClickable(text, clickCallback, data);
    }

    public SpannableBuilder appendClickable(CharSequence text, ClickableTextSpan.ClickCallback clickCallback, Object... data) {
        if (TextUtils.isEmpty(text))
            return this;

        return appendClickableRange(text, 0, text.length(), clickCallback, data);
    }

    public SpannableBuilder appendClickableBold(CharSequence text, ClickableTextSpan.ClickCallback clickCallback, Object... data) {
        if (TextUtils.isEmpty(text))
            return this;

        return appendClickableBoldRange(text, 0, text.length(), clickCallback, data);
    }

    public SpannableBuilder appendClickableRange(CharSequence text, int start, int end, ClickableTextSpan.ClickCallback clickCallback, Object... data) {
        // The range is skipped when the requested length exceeds the text. No colour span is
        // added; the click span's own colour applies.
        if (TextUtils.isEmpty(text) || end - start > text.length()) {
            // not enough space
            return this;
        }

        builder.append(text, start, end);
        setClickableSpan(offset, offset + (end - start), clickCallback, data);
        offset += end - start;

        return this;
    }

    public SpannableBuilder appendClickableBoldRange(CharSequence text, int start, int end, ClickableTextSpan.ClickCallback clickCallback, Object... data) {
        if (TextUtils.isEmpty(text) || end - start > text.length()) {
            // not enough space
            return this;
        }

        builder.append(text, start, end);
        setClickableSpan(offset, offset + (end - start), true, clickCallback, data);
        offset += end - start;

        return this;
    }

    public SpannableBuilder colorText(String text) {
        if (TextUtils.isEmpty(text)) {
            return this;
        }

        if (colorEnabled) {
            // Only the first occurrence is coloured, and only while a colour is active; text that
            // is not found is ignored.
            int start = builder.toString().indexOf(text);
            int end = start + text.length();
            if (start >= 0) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                builder.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    public SpannableBuilder boldText(String text) {
        if (TextUtils.isEmpty(text)) {
            return this;
        }

        // Bolds the first occurrence, independent of the colour setting.
        int start = builder.toString().indexOf(text);
        int end = start + text.length();
        if (start >= 0) {
            StyleSpan colorSpan = new StyleSpan(Typeface.BOLD);
            builder.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableBuilder sizeLastText(String text) {
        if (TextUtils.isEmpty(text)) {
            return this;
        }

        if (sizeEnabled) {
            // The last occurrence gets the size. textSize is truncated to whole pixels
            // (dip=false), so 14.7 becomes 14.
            int start = builder.toString().lastIndexOf(text);
            int end = start + text.length();
            int size = Float.valueOf(textSize).intValue();
            if (start >= 0) {
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size, false);
                builder.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    public SpannableBuilder appendBitmapResource(int resId, int verticalAlignment) {
        // The placeholder is appended here because appendBitmap only attaches the span at offset.
        builder.append(PLACEHOLDER);
        return appendBitmap(BitmapFactory.decodeResource(context.getResources(), resId), verticalAlignment);
    }

    public SpannableBuilder appendBitmap(Bitmap bitmap, int verticalAlignment) {
        return appendBitmap(bitmap, verticalAlignment, PLACEHOLDER);
    }

    /**
     * Attaches the image span over offset..offset+placeholder length and advances offset; the
     * placeholder text itself must already be at offset.
     */
    public SpannableBuilder appendBitmap(Bitmap bitmap, int verticalAlignment, String placeholder) {
        builder.setSpan(new AlignedImageSpan(context, bitmap, verticalAlignment), offset, offset + placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        offset += placeholder.length();
        return this;
    }

    public SpannableBuilder appendDrawable(Drawable drawable, int verticalAlignment) {
        return appendDrawable(drawable, verticalAlignment, PLACEHOLDER);
    }

    public SpannableBuilder appendDrawable(Drawable drawable, int verticalAlignment, String placeholder) {
        // Newlines become spaces, keeping the placeholder a single run with no line breaks.
        String img = placeholder.replace('\n', ' ');
        builder.append(img);
        // The span draws within the drawable's bounds, so they are set to its intrinsic size
        // first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        builder.setSpan(new WeakDrawableImageSpan(drawable, verticalAlignment), offset, offset + img.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        offset += img.length();

        return this;
    }

    public SpannableBuilder appendDrawable(Drawable drawable) {
        builder.append(PLACEHOLDER);
        // Unlike the overload above, this keeps the drawable's current bounds.
        builder.setSpan(new WeakDrawableImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), offset, offset + PLACEHOLDER.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        offset += PLACEHOLDER.length();
        return this;
    }

    /**
     * 设置当前文字的颜色。<br/>
     * 需要注意的是，当前之后append的文字都会带着颜色，即使在其中有另一种颜色出现的情况下，依然还是要追加新的颜色的Span
     *
     * @param color 主动需要传入ARGB的情况的。
     * @return
     */
    public SpannableBuilder setColor(int color) {
        this.color = color;
        this.colorEnabled = true;
        return this;
    }

    public SpannableBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        // The size is only applied by sizeLastText.
        this.sizeEnabled = true;
        return this;
    }

    public SpannableBuilder setTextSizeResource(int resId) {
        float textSize = context.getResources().getDimension(resId);
        return setTextSize(textSize);
    }

    public SpannableBuilder setColorResource(int resourceId) {
        int color = context.getResources().getColor(resourceId);
        return setColor(color);
    }

    /**
     * 取消当前字符串颜色设置的参数
     *
     * @return
     */
    public SpannableBuilder resetColor() {
        this.colorEnabled = false;
        return this;
    }

    public SpannableBuilder delete(int start, int end) {
        builder.delete(start, end);
        // Shrinks offset by the deleted part that lies below it. With offset 10, delete(4,7) gives
        // 7, delete(8,12) gives 8, and delete(12,15) leaves 10.
        offset -= Math.max(0, Math.min(end, offset) - start);
        return this;
    }

    /**
     * @return 获取当前已有的字符串长度
     */
    public int length() {
        return builder.length();
    }

    /**
     * 清除Spannable中目前已有的所有颜色和字符串
     *
     * @return
     */
    public SpannableBuilder clear() {
        // Spans and text are both dropped and offset returns to 0, but the size setting is kept.
        builder.clearSpans();
        builder.clear();
        builder.clearSpans();
        resetColor();
        offset = 0;
        return this;
    }

    /**
     * @return 返回当前builder拼装的Spannable，主要用来被放到TextView中显示
     */
    public Spannable getSpannable() {
        // Returns the live builder, so later calls on this object change the returned Spannable.
        return builder;
    }

    public Spannable toSpannableString() {
        // Copies the text and spans into a separate SpannableString snapshot.
        return new SpannableString(builder);
    }

    @Override
    public String toString() {
        // Returns plain text only, including any placeholders.
        return builder.toString();
    }

}
