/*
 * Finds editor views among the RecyclerView's attached children to move focus and show or hide the
 * soft keyboard. Holders are matched by adapter position against the current and cursor positions
 * stored in the model. Only rows that are laid out on screen can be found, and an off-screen row
 * yields null. setCursorDrawable is a separate static helper that sets an EditText's cursor
 * drawable by reflection.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.im.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlaro.app.im.hybridarticle.model.HybridArticleModel;
import com.renlaro.app.im.hybridarticle.viewholder.BaseEditTextViewHolder;
import com.renlaro.app.im.hybridarticle.viewholder.HybridArticleEditTextViewHolder;

import java.lang.reflect.Field;

public class HybridArticleFocusHelper {

    private RecyclerView recyclerView;
    private HybridArticleModel model;

    public HybridArticleFocusHelper(RecyclerView recyclerView, HybridArticleModel model) {
        this.recyclerView = recyclerView;
        this.model = model;
    }

    /**
     * Returns null when the current row is not attached or is not a text holder.
     */
    public EditText getCurrentEditText() {
        RecyclerView.ViewHolder holder = findViewHolderByPosition(model.getCurrentPosition());
        if (holder != null) {
            if (holder instanceof HybridArticleEditTextViewHolder) {
                return ((HybridArticleEditTextViewHolder)holder).editText;
            }
        }
        return null;
    }

    /**
     * Scans only the children the layout manager has attached. A holder whose adapter position is
     * NO_POSITION (-1), as during pending adapter updates, never matches a valid position.
     */
    public RecyclerView.ViewHolder findViewHolderByPosition(int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = layoutManager.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder != null) {
                if (position == holder.getAdapterPosition()) {
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * getChildAt(1) is the second attached child view, which after scrolling is the second visible
     * row rather than adapter position 1.
     */
    public EditText findSecondEditText() {
        View child = recyclerView.getChildAt(1);
        if (child != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof HybridArticleEditTextViewHolder) {
                return ((HybridArticleEditTextViewHolder)holder).editText;
            }
        }
        return null;
    }

    public EditText findFirstEditText() {
        View child = recyclerView.getChildAt(0);
        if (child != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof HybridArticleEditTextViewHolder) {
                return ((HybridArticleEditTextViewHolder)holder).editText;
            }
        }
        return null;
    }

    public void focusCurrentEditText() {
        int cursorPosition = model.getCursorPosition();
        // A cursor position of -1 means none is stored, so nothing is focused.
        if (cursorPosition != -1) {
            RecyclerView.ViewHolder holder = findViewHolderByPosition(cursorPosition);
            if (holder != null) {
                if (holder instanceof HybridArticleEditTextViewHolder) {
                    EditText editText = ((HybridArticleEditTextViewHolder)holder).editText;
                    editText.requestFocus();
                    DensityUtil.showKeyboard(editText.getContext(), editText);
                }
            }
        }
    }

    /**
     * Uses the wider BaseEditTextViewHolder type and shows the keyboard for every attached editor
     * that has focus.
     */
    public void showKeyboardIfFocused() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = layoutManager.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
            if (viewHolder != null) {
                if (viewHolder instanceof BaseEditTextViewHolder) {
                    BaseEditTextViewHolder textViewHolder = (BaseEditTextViewHolder)viewHolder;
                    EditText editText = textViewHolder.editText;
                    if (editText.isFocused()) {
                        DensityUtil.showKeyboard(editText.getContext(), editText);
                    }
                }
            }
        }
    }

    /**
     * Hides the keyboard only when the current row's editor is attached, because its window token
     * is needed.
     */
    public void hideKeyboard() {

        EditText editText = getCurrentEditText();
        if (editText != null) {
            DensityUtil.hideKeyboard(editText.getContext(), editText.getWindowToken());
        }
    }

    /**
     * Writes TextView's private cursor resource field by reflection. Any failure, such as a
     * missing field or refused access, is swallowed and leaves the default cursor.
     */
    public static void setCursorDrawable(EditText editText) {
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, R.drawable.im_hybrid_article_edit_cursor);
        } catch (Exception ignored) {
        }
    }

}
