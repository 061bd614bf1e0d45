/*
 * Binds one text block of the article to its edit field and keeps the shared model in step. Each
 * bind swaps in a fresh PositionTextWatcher for the new adapter position and then restores the
 * content. A saved Editable is put back as is; otherwise the plain text is rebuilt with
 * TextLinkSpan mentions. Focusing the field reports its position to the model and opens the
 * keyboard. A row whose position matches the model's pending cursor position takes focus once,
 * after layout.
 */
package com.renlaro.app.im.hybridarticle.viewholder;

import com.renlaro.app.im.R;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.gardero.hradapter.model.ObservableList;

import com.renlaro.app.im.hybridarticle.model.PositionTextWatcher;
import com.renlaro.app.im.hybridarticle.model.pojo.HybridArticleContent;
import com.renlaro.app.im.message.view.TextLinkSpan;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.messageapi.messageinfo.Mention;

/**
 * @description 图文混排文本viewHolder
 */
public class HybridArticleEditTextViewHolder extends BaseEditTextViewHolder<HybridArticleContent> {

    public static final String TAG = "HybridArticleEditTextViewHolder";

    /**
     * The watcher currently attached, kept so the next bind or recycle can remove exactly this
     * instance.
     */
    private TextWatcher textWatcher;

    public static int getLayoutRes() {
        return R.layout.im_viewholder_hybrid_article_edit_text_item;
    }

    public HybridArticleEditTextViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void removeTextWatcher() {
        editText.removeTextChangedListener(textWatcher);
    }

    @Override
    public void bind(ObservableList dataList, int position, HybridArticleContent item) {
        super.bind(dataList, position, item);

        //设置位置信息
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    callback.setCurrentPosition(getItemPosition());

                    //弹出软键盘
                    DensityUtil.showSoftInput(editText.getContext(), editText);
                }
            }
        });

        // Removing the old watcher first stops a rebound holder from reporting edits for two
        // positions. The new watcher is attached before setText below, so it also sees the
        // restored text.
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        textWatcher = new PositionTextWatcher(getAdapterPosition(), editText, callback);

        editText.addTextChangedListener(textWatcher);

        LogFacade.debugObject(TAG, "setText position = " + getAdapterPosition() + ", editable = " + item.editable + ", text = " + item.text);
        if (item.editable == null) {
            if (TextUtils.isEmpty(item.text)) {
                editText.setText("");
            } else {
                SpannableStringBuilder spannableString = new SpannableStringBuilder(item.text);

                if (item.mentionList != null) {
                    for (Mention mention : item.mentionList) {

                        // Mention-all spans are built with the true flag and no uid; the others
                        // carry the mention's uid. SPAN_INCLUSIVE_EXCLUSIVE makes text typed at
                        // the span's start join the span, but not text typed at its end.
                        if (mention.isMentionAll()) {
                            spannableString.setSpan(new TextLinkSpan(true), mention.getStart(), mention.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            spannableString.setSpan(new TextLinkSpan(mention.getUid()), mention.getStart(), mention.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // Clearing the list means these offsets are applied only on the first rebuild
                    // from text.
                    item.mentionList = null;
                }

                if (item.isSplitEditText) {
                    editText.setText("");
                }
                editText.setText(spannableString);
            }
        } else {
            //只保存EditText内容，设置回去
            editText.setText(item.editable);
        }

        // The hint shows only in the first row, and only when the article has no media.
        editText.setHint(position == 0 && !callback.hasMedia() ? "请输入消息" : "");
        // Resetting the pending cursor position to -1 makes the focus request run once; posting it
        // delays it until the view is laid out.
        if (getAdapterPosition() == callback.getCursorPosition()) {
            callback.setCursorPosition(-1);
            editText.post(()->focusAndShowKeyboard());
        }
    }

    /**
     * Puts the caret after the last character before opening the keyboard.
     */
    private void focusAndShowKeyboard(){
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        DensityUtil.showSoftInput(editText.getContext(), editText);
    }
}
