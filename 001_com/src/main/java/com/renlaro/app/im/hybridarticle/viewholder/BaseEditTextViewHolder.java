/*
 * Base holder for article rows that edit text. It finds the row's ObservableEditText, sets a
 * custom cursor drawable, makes the text selectable, and redraws the cursor each time the view is
 * reattached. Subclasses bind data and own a text watcher. When the holder is recycled, the base
 * removes that watcher so it stops receiving edits from the reused row.
 */
package com.renlaro.app.im.hybridarticle.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.im.hybridarticle.model.HybridArticleModel;
import com.renlaro.app.im.hybridarticle.model.HybridArticleTextWatcherUtil;
import com.renlaro.app.im.hybridarticle.widget.ObservableEditText;

import java.lang.reflect.Field;

public abstract class BaseEditTextViewHolder<M> extends BaseViewHolder<M> {

    public ObservableEditText editText;

    protected HybridArticleModel callback;

    public BaseEditTextViewHolder(View itemView) {
        super(itemView);
        editText = (ObservableEditText) findView(R.id.edit_text);
        applyCursorDrawable(editText);
        editText.setTextIsSelectable(true);
        editText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                //切换光标可见性以重新显示光标
                editText.setCursorVisible(false);
                editText.setCursorVisible(true);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    public void setCallback(HybridArticleModel callback) {
        this.callback = callback;
    }

    /**
     * Subclasses that keep their own watcher override this; the base version removes whatever
     * watcher the shared helper returns for a null argument.
     */
    public void removeTextWatcher() {
        editText.removeTextChangedListener(HybridArticleTextWatcherUtil.INSTANCE.getTextWatcher(null));
    }

    @Override
    public void onInactive() {
        super.onInactive();
    }

    private void applyCursorDrawable(EditText editText) {
        try {
            // Sets TextView's private cursor drawable field by reflection; if the field is missing
            // or inaccessible, the exception is swallowed and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, R.drawable.im_hybrid_article_edit_cursor);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        removeTextWatcher();
    }
}
