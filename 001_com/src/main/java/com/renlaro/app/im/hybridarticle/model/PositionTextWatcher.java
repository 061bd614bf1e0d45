/*
 * Ties one paragraph's EditText to a fixed block index in HybridArticleModel. While the user
 * edits, it either deletes a TextLinkSpan link whole or strips its span. After each change it
 * writes the paragraph's string and live Editable to that index. The EditText can be swapped on
 * rebind while the index stays the same.
 */
package com.renlaro.app.im.hybridarticle.model;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import com.renlaro.app.im.message.view.TextLinkSpan;

public class PositionTextWatcher implements TextWatcher {
    private int position;

    private EditText editText;

    private HybridArticleModel articleModel;

    public PositionTextWatcher(int position, @NonNull EditText editText, @NonNull HybridArticleModel articleModel){
        this.position = position;
        this.editText = editText;
        this.articleModel = articleModel;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Changes in an EditText that is not the focused view are ignored, and the EditText's context
     * must be an Activity for the cast. A single-character backspace just after a link whose span
     * is INCLUSIVE_EXCLUSIVE deletes the whole link text. Any other deletion inside a link, or an
     * insertion inside one, only removes the span and leaves plain text. Only the first matching
     * link is handled.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 脏数据， 直接过滤掉
        if (((Activity) editText.getContext()).getCurrentFocus() != editText) {
            return;
        }
        if (before == 1 && count == 0) {
            // 某一个已删除
            Editable spannable = editText.getText();
            TextLinkSpan[] urls = spannable.getSpans(0, spannable.length(), TextLinkSpan.class);
            if (urls != null) {
                for (TextLinkSpan link : urls) {
                    if (spannable.getSpanEnd(link) == start && spannable.getSpanFlags(link) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
                        spannable.delete(spannable.getSpanStart(link), spannable.getSpanEnd(link));
                        spannable.removeSpan(link);
                        break;
                    }
                    if (start >= spannable.getSpanStart(link) && start < spannable.getSpanEnd(link)) {
                        spannable.removeSpan(link);
                        break;
                    }
                }
            }
        }
        if (before == 0 && count > 0) {
            // 某一个添加
            Editable spannable = editText.getText();
            TextLinkSpan[] urls = spannable.getSpans(0, spannable.length(), TextLinkSpan.class);
            if (urls != null) {
                for (TextLinkSpan link : urls) {
                    if (start >= spannable.getSpanStart(link) && start < spannable.getSpanEnd(link)) {
                        spannable.removeSpan(link);
                        break;
                    }
                }
            }
        }

    }

    /**
     * This runs for every change, including those in unfocused editors, because the focus check is
     * only in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {
        articleModel.updateContentText(position, s.toString());
        articleModel.updateContentEditable(position, s);
    }

}
