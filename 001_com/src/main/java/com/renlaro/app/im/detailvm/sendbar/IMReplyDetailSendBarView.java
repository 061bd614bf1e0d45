/*
 * Drives the reply send bar by wrapping the inflated binding with an IMReplyDetailSendBarVM and
 * implementing MessageSender through forwarding to the sender passed in. Every send path,
 * including the empty, emotion and media actions, goes through sendWithDelay. That method hides
 * the soft keyboard and, after 300 ms, hands the message, mentions and action config to
 * HybridArticleOpener. The opener receives setInputText and forwardMessage as callbacks, so text
 * comes back into the view model and outgoing messages return through sendMessage.
 */
package com.renlaro.app.im.detailvm.sendbar;

import com.renlaro.app.im.R;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.businessbase.basemvvm.ViewModelHolder;
import com.renlaro.app.im.ImNotifications;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageBottomSendbarBinding;
import com.renlaro.app.im.util.HybridArticleOpener;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.MessageSender;
import com.renlaro.app.libraries.channel.MessageStat;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.messageapi.messageinfo.Mention;

import java.util.ArrayList;

public class IMReplyDetailSendBarView extends ViewModelHolder<ImLayoutDetailMessageBottomSendbarBinding, IMReplyDetailSendBarVM> implements MessageSender {

    /**
     * May be null, and in that case sendMessage drops the message.
     */
    private final MessageSender listener;

    /**
     * Used by the action shortcuts sendEmpty, openEmotion and openMedia, while send and
     * sendWithDelay take their own callback parameter instead.
     */
    private final MessageStat callback;

    private boolean busy = false;

    public IMReplyDetailSendBarView(ImLayoutDetailMessageBottomSendbarBinding b, Fragment frag, MessageSender sendListener, MessageStat callback) {
        super(b, IMReplyDetailSendBarVM.class, frag, frag);
        listener = sendListener;
        // busy is never changed, so the bar always starts with dark theme off, and setLoading
        // drives the same binding variable afterwards.
        binding.setDarkTheme(busy);
        this.callback = callback;

        // Orientation is read only once, at construction, so nothing here updates the photo
        // button's visibility on a later rotation.
        boolean isLandscape = binding.photoButton.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        binding.photoButton.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
    }

    /**
     * Inflates the send bar layout with data binding and delegates to the binding constructor.
     */
    public IMReplyDetailSendBarView(Fragment frag, ViewGroup parent, boolean attachToRoot, MessageSender sendListener, MessageStat callback) {
        this(
                DataBindingUtil.inflate(
                        LayoutInflater.from(parent.getContext()),
                        R.layout.im_layout_detail_message_bottom_sendbar,
                        parent, attachToRoot),
                frag,
                sendListener,
                callback
        );
    }

    public void setLoading(boolean loading) {
        binding.setDarkTheme(loading);
    }

    public void setVisible(boolean visible) {
        viewModel.setVisible(visible);
    }

    public void sendEmpty() {
        sendText("", callback);
    }

    public void openEmotion() {
        sendText("action_open_emotion", callback);
    }

    public void openMedia() {
        sendText("action_open_media", callback);
    }

    public void send(MessageInfo curMessageInfo, String inputUid, ArrayList<Mention> mentions, String source, MessageStat callback) {
        sendWithDelay(curMessageInfo, inputUid, mentions, source, "", callback);
    }

    public void sendWithDelay(MessageInfo curMessageInfo, String inputUid, ArrayList<Mention> mentions, String source, String sendActionConf, MessageStat callback) {
        // The conversation id is appended now, before the delay, while doSend reads the view
        // model's message again only when it runs.
        String finalSource = source + getViewModel().getConversationId();
        DensityUtil.hideSoftInput(binding.getRoot());
        // Runs doSend on AppTaskExecutor 300 ms after the keyboard hide request is made.
        AppTaskExecutor.executeDelayed(300L, () -> doSend(finalSource, curMessageInfo, inputUid, mentions, sendActionConf, callback));
    }

    private void doSend(String finalSource, MessageInfo curMessageInfo, String inputUid, ArrayList<Mention> mentions, String sendActionConf, MessageStat callback) {
        MessageInfo replyMessage = getViewModel().getMessageInfo();
        // Without a reply message, the chat type defaults to 2.
        int conversationType = replyMessage == null ? 2 : replyMessage.getChatType();
        HybridArticleOpener.openHybridArticle(
                conversationType,
                finalSource,
                curMessageInfo,
                inputUid,
                mentions,
                this::setInputText,
                this::forwardMessage,
                sendActionConf,
                callback
        );
    }

    private void sendText(String actionConf, MessageStat callback) {
        // Action shortcuts send with source "default", no input uid or mentions, and the view
        // model's current message.
        sendWithDelay(getViewModel().getMessageInfo(), null, null, "default", actionConf, callback);
    }

    /**
     * Receives the opener's text callback and writes it into the view model's text LiveData.
     */
    private void setInputText(String inputUid) {
        getViewModel().setText(inputUid);
    }

    /**
     * Messages produced by the opener are sent with ImNotifications.sendListener as the status
     * listener.
     */
    private void forwardMessage(MessageInfo msg) {
        sendMessage(msg, ImNotifications.sendListener);
    }

    @Override
    public void sendMessage(MessageInfo msg, MessageStatusListener statusListener) {
        if (listener != null) {
            listener.sendMessage(msg, statusListener);
        }
    }

    public void showSending() {
        getViewModel().setSending(true);
    }

    public void setMode(int mode) {
        getViewModel().setMode(mode);
    }

    public void release() {
    }

}
