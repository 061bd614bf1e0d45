/*
 * Provides a text field whose floating text-selection and cursor menus are trimmed to an allowed
 * set of the platform's standard actions, plus an optional "new line" item that types Enter. Each
 * constructor installs one shared ActionMode.Callback. Each time the menu is prepared, that
 * callback removes disallowed items and may inflate the extra item. When the extra item is tapped,
 * it sends an Enter key down/up pair to the field itself and closes the menu.
 */
package com.renlaro.app.libraries.uikit;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;

import com.renlaro.app.libraries.emoticon.emotion.EmotionEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomMenuEditText extends EmotionEditText {

    public static final int SELECT_ALL_ID = android.R.id.selectAll;
    public static final int CUT_ID = android.R.id.cut;
    public static final int COPY_ID = android.R.id.copy;
    public static final int PASTE_ID = android.R.id.paste;
    public static final int SWITCH_INPUT_METHOD_ID = android.R.id.switchInputMethod;
    public static final int START_SELECTING_TEXT_ID = android.R.id.startSelectingText;
    public static final int SELECT_TEXT_MODE_ID = android.R.id.selectTextMode;
    public static final int UNDO_ID = android.R.id.undo;
    public static final int SHARE_TEXT_ID = android.R.id.shareText;

    /**
     * Only these platform ids are ever removed from the menu; actions the system or other apps add
     * under other ids are left in place.
     */
    private static final String TAG = CustomMenuEditText.class.getName();
    //所有的id数组
    private Integer[] allItemIds = new Integer[]{
        SELECT_ALL_ID,
        CUT_ID,
        COPY_ID,
        PASTE_ID,
        SWITCH_INPUT_METHOD_ID,
        START_SELECTING_TEXT_ID,
        SELECT_TEXT_MODE_ID,
        UNDO_ID,
        SHARE_TEXT_ID
    };
    //要展示的项
    private Integer[] saveItems = new Integer[]{
        SELECT_ALL_ID,
        COPY_ID,
        PASTE_ID

    };

    public CustomMenuEditText(Context context) {
        super(context);

        addEmoticonWatcher();
    }

    public CustomMenuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        addEmoticonWatcher();
    }

    public CustomMenuEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        addEmoticonWatcher();
    }

    /**
     * The callback field is initialized once the superclass constructor returns, so it is already
     * set when the constructors call this. The insertion (cursor-only) callback is only installed
     * on API 23 and later.
     */
    private void addEmoticonWatcher() {
        this.setCustomSelectionActionModeCallback(actionModeCallback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.setCustomInsertionActionModeCallback(actionModeCallback);
        }
    }

    /**
     * Replaces the keep-list; it applies the next time a menu is prepared. Ids outside allItemIds
     * have no effect because such items are never removed.
     */
    public void setSaveItems(Integer[] items) {
        this.saveItems = items;
    }

    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The trimming runs here rather than in onCreateActionMode, so it is repeated every
            // time the system rebuilds the menu.
            removeDisallowedItems(menu);

            // The new-line item appears only when the input type is something other than plain
            // TYPE_CLASS_TEXT and the IME options request no action (IME_NULL or IME_ACTION_NONE).
            // It also requires the field to be non-empty.
            boolean hasNewLineAction = getInputType() != InputType.TYPE_CLASS_TEXT
                && (getImeOptions() == EditorInfo.IME_NULL
                || getImeOptions() == EditorInfo.IME_ACTION_NONE);

            if (getText() != null && getText().length() > 0 && hasNewLineAction) {
                mode.getMenuInflater().inflate(R.menu.selection_action_menu, menu);
            }

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.new_line) {
                // The condition is checked again at click time because the input type or IME
                // options may have changed while the menu was open.
                boolean hasNewLineAction = getInputType() != InputType.TYPE_CLASS_TEXT
                    && (getImeOptions() == EditorInfo.IME_NULL
                    || getImeOptions() == EditorInfo.IME_ACTION_NONE);

                if (hasNewLineAction) {
                    // A full down/up pair is sent, so key listeners and the editor handle it like
                    // a real Enter press.
                    dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                }

                mode.finish();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    /**
     * 从系统自带ActionMode中删除不想要的项
     *
     * @param menu action单
     */
    private void removeDisallowedItems(Menu menu) {
        // Example: if the menu holds selectAll, cut, copy, paste and shareText and the default
        // keep-list applies, then cut and shareText are collected here and removed after the loop.
        List<Integer> deleteItems = new ArrayList<>();
        //用于下面要移除...我们不能现在移除，不然size就发生变化了。
        //进行匹配筛选
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int itemId = item.getItemId();
            Log.d(TAG, "index = " + i + " size = " + menu.size() + " item = " + item.getTitle() + " id = " + item.getItemId());
            if (Arrays.asList(allItemIds).contains(itemId) && !Arrays.asList(saveItems).contains(itemId)) {
                //当系统默认的操作在所有的操作值中的时候，而且不在我们要展示的项中的时候，添加到待删list
                deleteItems.add(itemId);
            }
        }
        if (deleteItems.size() > 0) {
            Log.d(TAG, "deleteItems.size = " + deleteItems.size());
            for (Integer __item : deleteItems) {
                //移除默认项
                menu.removeItem(__item);
            }
        }
    }
}
