package com.renlaro.app.im.hybridarticle.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Process-wide holder of text watchers; the shared watcher outlives any single editor, the
 * per-position watchers are released with their editor's model.
 */
public enum HybridArticleTextWatcherUtil {
    INSTANCE;

    private HybridArticleModel mHybridArticleModel;

    private TextWatcher mTextWatcher;


    private Map<Integer, PositionTextWatcher> mTextWatcherMap = new HashMap<>();

    private Map<Integer, HybridArticleModel> mTextWatcherModelMap = new HashMap<>();

    /**
     * The watcher is created once; a non-null model replaces the one it writes to, a null model
     * keeps the previous one.
     */
    public TextWatcher getTextWatcher(HybridArticleModel hybridArticleModel) {
        if (hybridArticleModel != null) {
            this.mHybridArticleModel = hybridArticleModel;
        }
        if (mTextWatcher == null) {
            mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Writes to whatever position the model reports as current at the time of each
                    // keystroke, not the position the watcher was attached for.
                    mHybridArticleModel.updateContentText(mHybridArticleModel.getCurrentPosition(), s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
        }
        return mTextWatcher;
    }

    /**
     * One watcher per position is reused across rebinds and only its EditText is swapped, as long
     * as it was created for the same model; a different model gets a new watcher.
     */
    public TextWatcher getTextWatcherByPosition(int position, EditText editText, HybridArticleModel hybridArticleModel){
        TextWatcher textWatcher = null;
        if (mTextWatcherMap.containsKey(position) && mTextWatcherModelMap.get(position) == hybridArticleModel){
            PositionTextWatcher positionTextWatcher = mTextWatcherMap.get(position);
            positionTextWatcher.setEditText(editText);
            textWatcher = positionTextWatcher;
        }
        if (textWatcher == null){
            PositionTextWatcher positionTextWatcher = new PositionTextWatcher(position, editText, hybridArticleModel);
            mTextWatcherMap.put(position, positionTextWatcher);
            mTextWatcherModelMap.put(position, hybridArticleModel);
            textWatcher = positionTextWatcher;
        }
        return textWatcher;
    }

    /**
     * Drops the per-position watchers made for the model, with their EditTexts, when its editor
     * is released.
     */
    public void release(HybridArticleModel hybridArticleModel) {
        Iterator<Map.Entry<Integer, HybridArticleModel>> iterator = mTextWatcherModelMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, HybridArticleModel> entry = iterator.next();
            if (entry.getValue() == hybridArticleModel) {
                mTextWatcherMap.remove(entry.getKey());
                iterator.remove();
            }
        }
    }

}
