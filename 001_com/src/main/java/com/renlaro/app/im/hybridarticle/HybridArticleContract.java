/*
 * Declares the contract between the hybrid article editor's view and presenter: the fragment
 * implements HybridArticleView and drives a HybridArticlePresenter, which holds the content list
 * and model and calls back into the view to refresh, scroll, show loading or dismiss.
 * HybridArticleMsgReadyListener carries a finished message out of the presenter to whoever set it.
 */
package com.renlaro.app.im.hybridarticle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.hybridarticle.model.HybridArticleModel;
import com.renlaro.app.im.hybridarticle.model.pojo.HybridArticleContent;
import com.renlaro.messageapi.messageinfo.Mention;

import java.util.List;

public class HybridArticleContract {

    public interface HybridArticlePresenter {

        /**
         * The fragment calls this right after creating the presenter, before any call that may
         * reach the view.
         */
        void attachView(HybridArticleView view);

        HybridArticleModel getModel();

        HybridArticleView getView();

        void pickImage(Fragment fragment, boolean disableVideo);

        void insertEmotion(String code);

        void closeEmotionPanel();

        void addContent(HybridArticleContent content);

        List<HybridArticleContent> getContents();

        void setPosition(int pos);

        void submit(int targetType, String draftKey, MessageInfo sourceMsg);

        void saveDraft(String draftKey);

        void release();

        /**
         * The fragment builds its adapter on the list from getContents before calling init, then
         * relies on adapter refreshes to show the initialised content.
         */
        void init(String draftKey, String content, List<Mention> mentions, boolean forceSource);

        void onSendResult(boolean success, Bundle data);

        void initStat(Bundle bundle, String prefix);

        void setMsgReadyListener(HybridArticleMsgReadyListener listener);
    }

    public interface HybridArticleView {

        void scrollToItem(int position);

        void onKeyboardClosed();

        void refreshMessages();

        /**
         * The fragment's implementation returns null when no text row at that position is on
         * screen.
         */
        EditText getEditTextAt(int position);

        void dismissSelf();

        Context getContext();

        void showLoading();

        void hideLoading();

        boolean isViewAttached();

    }

    public interface HybridArticleMsgReadyListener {
        void onMsgReadySend(MessageInfo msg);
    }

}
