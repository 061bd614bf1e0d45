/*
 * Builds and runs the message send bar of a chat screen. The constructor inflates the layout and
 * wires an input extension panel, a reply panel and a PanelController, and the class sizes the
 * bottom content panel to the soft keyboard, the emoticon panel or the speech panel. Typed text,
 * @mentions, quoted replies, media from the extension panel and room invites all go through one
 * sendMessage path into MessageCenter, and stat events are keyed with statPrefix. Drafts for the
 * current chat are loaded at construction, saved in onPause and restored with their mention spans.
 * The host calls onResume and onPause with the fragment lifecycle, can switch chats with
 * setConversation, and calls release when done.
 */
package com.renlaro.app.im.message.sendbar;

import com.renlaro.app.im.R;
import android.content.Context;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.belrador.genericframework.basic.IResultListener;
import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.gardero.accountsdk.base.util.CollectionUtils;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.DraftInfo;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;

import com.renlaro.app.businessbase.gundamadapter.BaseBizFragment;
import com.renlaro.app.businessbase.modelapi.lineme.ErrorInfo;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.im.ImNotifications;
import com.renlaro.app.im.databinding.ImLayoutMessageInputExtPanelBinding;
import com.renlaro.app.im.databinding.ImLayoutMessageSendBarBinding;
import com.renlaro.app.im.databinding.ImLayoutMessageSendBarReplyPanelBinding;
import com.renlaro.app.im.hybridarticle.model.HybridArticleDraftManager;
import com.renlaro.app.im.message.BaseIMMessageListFragment;
import com.renlaro.app.im.message.model.IMDraft;
import com.renlaro.app.im.message.view.SoftKeyboardListener;
import com.renlaro.app.im.message.view.TextLinkSpan;
import com.renlaro.app.im.util.MessageMediaUtil;
import com.renlaro.app.im.viewcomponent.inputextpanel.InputExtPanelPresenter;
import com.renlaro.app.im.viewcomponent.replypanel.ReplyPanelPresenter;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ContentAuditor;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.JsonSerializer;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.MessageSendHandler;
import com.renlaro.app.libraries.channel.MessageSender;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.emoticon.emotion.Emotion;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.messageinfo.InviteToRoomMessage;
import com.renlaro.messageapi.messageinfo.Mention;
import com.renlaro.messageapi.messageinfo.MessageMentionData;
import com.renlaro.messageapi.widget.EmotionPanelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入组件
 *
 */
public class SendBarPresenter implements NotificationObserver, SoftKeyboardListener.KeyboardStateCallback {

    /**
     * insertMention with all set to true replaces this many characters before the cursor, and
     * createAllMentionSpan uses it as the text of its span.
     */
    private static final String ALL_MENTION_LABEL = "@所有人";

    /**
     * Optional host callback; every use checks it for null, so leaving it unset only skips the
     * finish and unlock notifications.
     */
    private SendStateListener listener;

    private ImLayoutMessageSendBarBinding binding;

    private InputExtPanelPresenter inputExtPanelPresenter;
    private ReplyPanelPresenter replyPanelPresenter;
    /**
     * Holds the view model whose flags this class sets: keyboard visibility, mute, and whether
     * input, voice and emoji are enabled.
     */
    private PanelController panelController;

    private Context context;
    private EditText inputText;
    /**
     * setPanelHeight changes this container's height: 0 when collapsed, the keyboard height while
     * the keyboard is up, or PANEL_HEIGHT_DP converted to pixels while a panel is open.
     */
    private View contentPanel;
    /**
     * Clicking it opens the full-screen edit page. Its selected state shows whether an article
     * draft is stored under getDraftKey.
     */
    private View draftButton;
    private BaseBizFragment fragment;

    /**
     * The reply state is kept in this view's visibility and tag together; isReplying needs both a
     * visible container and a MessageInfo tag.
     */
    private ViewGroup replyContainer;
    private ConversationInfo conversation;

    /**
     * Read by handleBackPressed and by onKeyboardChanged, which use it to choose the content
     * height after the keyboard hides.
     */
    private boolean panelShowing = false;
    /**
     * Each toggle sets its own flag and clears the other one; resetPanels clears both.
     */
    private boolean emoticonPanelShowing = false;
    private boolean speechPanelShowing = false;
    /**
     * Started in onResume and stopped in onPause; it reports keyboard changes to
     * onKeyboardChanged.
     */
    private SoftKeyboardListener keyboardPanel;

    private int chatType;
    /**
     * Set by insertMention so that the text watcher's insertion branch keeps the new mention's
     * span. The watcher clears it at the end of the next change that passes its focus check.
     */
    private boolean skipMentionRemoval = false;

    private String targetId;
    /**
     * Shared throttle for text sends and invites. It starts at 0, so the first send is never
     * throttled.
     */
    private long lastSendTime = 0L;

    /**
     * Cleared by insertMention and set back 500 ms after the keyboard appears. While it is false,
     * resetPanels does nothing, so inserting a mention does not close the keyboard it just opened.
     */
    private boolean inputReady = true;

    /**
     * Read once in the constructor. In landscape each send resets the panels, the draft button is
     * hidden, and the flag is passed to the extension panel.
     */
    private boolean landscape;

    /**
     * Field initializers such as sendListener and actionListener run before this body, so
     * initViews can already hand them to the panel presenters.
     */
    public SendBarPresenter(@NonNull final BaseBizFragment fragment, String targetId, int chatType, String statPrefix, Bundle statBundle) {
        context = fragment.getContext();
        this.fragment = fragment;
        this.targetId = targetId;
        this.chatType = chatType;
        this.statPrefix = statPrefix;
        this.statBundle = statBundle;

        // Must be set before initViews, which passes it to the extension panel and uses it to hide
        // the draft button.
        landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Inflated with no parent and not attached; the host adds getRootView to its own layout.
        // The lifecycle owner lets LiveData in the binding follow the fragment.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.im_layout_message_send_bar, null, false);
        binding.setLifecycleOwner(fragment);

        // initViews assigns inputText, contentPanel, draftButton and panelController, which every
        // later step reads, so it must come first.
        initViews();
        initReplyContainer();

        updateSpeechButton();
        hideExtraButton();
    }

    /**
     * The message is stored as the container's tag. getReplyMessage returns it at send time only
     * while the container is visible.
     */
    public void setReplyMessage(MessageInfo replyMsg) {
        replyPanelPresenter.showReply(replyMsg);
        replyContainer.setTag(replyMsg);
        DensityUtil.showSoftInput(inputText);
    }

    /**
     * 插入mention的selection text
     */
    public void insertMention(SpannableString item, boolean all) {
        // Blocks resetPanels until the keyboard reports it is showing, and tells the text watcher
        // to keep the span that is about to be inserted.
        inputReady = false;
        skipMentionRemoval = true;

        // With all set, the label typed before the cursor is swapped for the span. Example: text
        // "hi @所有人" with the cursor at 7 and len 4 gives pos 3, so characters 3 to 7 become the
        // span. With all unset, len is 0 and the span is just inserted at the cursor.
        int pos = inputText.getSelectionEnd();
        int len = all ? ALL_MENTION_LABEL.length() : 0;

        if (pos > 0) {
            pos -= len;
        } else {
            // A cursor at 0, or a selection end of -1 when there is no selection, gives position
            // 0.
            pos = 0;
        }

        Editable e = inputText.getEditableText();
        e.replace(pos, pos + len, item);

        inputText.requestFocus();
        // The cursor goes to the end of the whole text, not just after the inserted span.
        inputText.setSelection(inputText.getText().length());
        DensityUtil.showSoftInput(inputText);
    }

    /**
     * The target is only overwritten with this chat's target when notification is null. The
     * handler is passed to MessageCenter and can change the message before it goes out, as the
     * audit handler in sendText does. Returns whether MessageCenter accepted the send.
     */
    public boolean sendMessage(MessageInfo info, MessageSendHandler handler, String notification, final MessageStatusListener cb) {
        if (notification == null) {
            info.setTargetId(chatType, targetId);
        }
        LogFacade.debugObject("IMMessageListFragment send type:" + info.getDataType() + " data:" + info.getData());

        // The current conversation, if any, is registered with the chat API again before each
        // send.
        if (conversation != null) {
            MessageCenter.getInstance().getChatApi().addConversationInfo(conversation);
        }

        // In landscape, panels are collapsed on each send, unless insertMention has just locked
        // resetPanels.
        if (landscape) {
            resetPanels();
        }

        // The success and failure callbacks both notify the listener, hide the reply panel, clear
        // the input and forward to cb; only the stat logging and the error toast differ.
        boolean send = MessageCenter.getInstance().sendMessageWithCallback(info, "im_base_list", null, new MessageStatusListener() {
            @Override
            public void onMessageSent(@NonNull MessageInfo messageInfo) {
                LogFacade.debugObject("IMMessageListFragment sendMessage success");

                if (listener != null) {
                    listener.onSendFinished();
                }
                hideReplyPanel();

                inputText.setText("");
                if (cb != null) {
                    cb.onMessageSent(messageInfo);
                }

                /* 分析消息发送量，分析消息类型 */
                BizLogBuilder.map(statKey("mes_suc"))
                    .addBundle(statBundle)
                    .putValue("condition", messageInfo.getDataType())
                    .commitAsync();

                // A parsed message with a source counts as a reply and is logged with the quoted
                // sender's uid. Parse errors are only logged, so the stat step cannot break the
                // callback.
                try {
                    MessageData messageData = JsonUtils.parseObject(messageInfo.getData(), MessageData.class);
                    if (messageData != null && messageData.source != null) {
                        /* 回复成功量 */
                        BizLogBuilder.map(statKey("mes_operate_suc"))
                            .addBundle(statBundle)
                            .putValue("condition", "reply")
                            .putValue("k1", messageData.source.getAppUid())
                            .commitAsync();
                    }
                } catch (Exception e) {
                    LogFacade.warn(e);
                }
            }

            @Override
            public void onMessageFailed(@NonNull MessageInfo messageInfo, int code, String error) {
                LogFacade.warnObject("IMMessageListFragment sendMessage failed , " + code + " " + error);

                // Only this failure code shows the error text as a toast; other failures are just
                // logged.
                if (code == 5000009) {
                    ToastUtils.showAppShortToast(error);
                }

                if (listener != null) {
                    listener.onSendFinished();
                }

                hideReplyPanel();

                if (isReplying()) {
                    DensityUtil.hideSoftInput(inputText);
                }

                inputText.setText("");
                if (cb != null) {
                    cb.onMessageFailed(messageInfo, code, error);
                }
            }
        }, handler);

        // The listener is unlocked 100 ms later only when the send was accepted. The returned
        // value tells trySendText whether to clear the input and record the send time.
        if (send) {
            /* 发送成功后延时回调 */
            AppTaskExecutor.postDelayed(100, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInputUnlocked();
                    }
                }
            });
        }

        return send;
    }

    public void onResume() {
        showKeyboardPanel();
    }

    /**
     * Stops keyboard tracking first, then saves the draft. Text that is empty or only whitespace
     * deletes the stored draft.
     */
    public void onPause() {
        hideKeyboardPanel();

        saveDraft();
    }

    /**
     * Closes whichever panel is open and brings back the editable input, unless inputReady is
     * false.
     */
    public void resetPanels() {
        if (!inputReady) return;

        setPanelShowing(false);
        DensityUtil.hideSoftInput(inputText);
        panelController.getViewModel().setInputEnabled(true);
        emoticonPanelShowing = false;
        speechPanelShowing = false;
    }

    public View getRootView() {
        return binding.getRoot();
    }

    /**
     * @return true 表示当前的状态，已经拦截了返回键
     */
    public boolean handleBackPressed() {
        if (panelShowing) {
            setPanelShowing(false);
            return true;
        }

        return false;
    }

    /**
     * targetId changes before the voice button and speech button are updated, so both use the new
     * chat. Reply state, panels and text are then cleared.
     */
    public void setConversation(ConversationInfo conversation) {
        this.conversation = conversation;
        this.targetId = conversation.getTargetId();
        binding.btnVoice.setTargetId(targetId);

        updateSpeechButton();
        hideExtraButton();

        resetState();

        hideReplyPanel();
        resetPanels();
        inputText.setText("");
    }

    public void hideReplyPanel() {
        replyContainer.setVisibility(View.GONE);
    }

    /**
     * onSendFinished fires when a send succeeds or fails. onInputUnlocked fires after an accepted
     * send, after an audited link becomes a card, and each time the keyboard appears.
     */
    public interface SendStateListener {

        void onSendFinished();

        void onInputUnlocked();
    }

    public void setListener(SendStateListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards the speaking state and muted user id to the panel's mute hint.
     */
    public void updateSpeechState(int speaking, long muteUserId) {
        panelController.getViewModel().updateMuteHint(speaking, muteUserId);
    }

    /**
     * statKey puts this in front of every stat event name, and statBundle is attached to each
     * event.
     */
    private String statPrefix;
    private Bundle statBundle;

    private void saveDraft() {
        Editable editable = inputText.getText();
        if (TextUtils.isEmpty(editable.toString().trim())) {
            MessageCenter.getInstance().getChatApi().deleteDraftByTarget(chatType, targetId);
        } else {
            // restoreDraft later reads the content and mention ranges back through
            // IMDraft.fromDraftJson, so the draft holds the span data as well as the text.
            String data = IMDraft.toDraftJson(editable);
            DraftInfo draft = new DraftInfo();
            draft.setData(data);
            draft.setDataType("text");
            draft.setTargetId(chatType, targetId);
            draft.setTimestamp(System.currentTimeMillis());
            MessageCenter.getInstance().getChatApi().saveDraft(draft);
        }
    }

    /**
     * Skips starting when the activity window has no decor view.
     */
    private void showKeyboardPanel() {
        if (fragment.getActivity().getWindow().getDecorView() == null) {
            return;
        }
        keyboardPanel.startListening();
    }

    private void hideKeyboardPanel() {
        if (fragment.getActivity().getWindow().getDecorView() == null) {
            return;
        }
        keyboardPanel.stopListening();
    }

    /**
     * Example: "   " trims to empty, so the view model hides the keyboard state and sets muted;
     * any visible character reverses both.
     */
    private void updateSendButtons(Editable editable) {
        if (TextUtils.isEmpty(editable.toString().trim())) {
            panelController.getViewModel().setKeyboardVisible(false);
            panelController.getViewModel().setMuted(true);
        } else {
            panelController.getViewModel().setKeyboardVisible(true);
            panelController.getViewModel().setMuted(false);
        }
    }

    private void refreshDraftState() {
        // Selected when the article draft manager holds a non-empty collection under this chat's
        // key.
        draftButton.setSelected(!CollectionUtils.isCollectionEmpty(HybridArticleDraftManager.INSTANCE.getDraft(getDraftKey())));
    }

    private void initReplyContainer() {
        replyContainer = binding.replyPanel.mRelativeContainer;
    }

    private String getDraftKey() {
        // Example: targetId "123" gives "im_list123". The same key goes to the edit page as
        // ext_draft_key, so both read the same draft.
        return "im_list" + targetId;
    }

    /**
     * Does nothing if the state is unchanged. Opening hides the keyboard and sets the fixed panel
     * height; closing collapses to 0.
     */
    private void setPanelShowing(boolean show) {
        if (panelShowing == show) return;

        if (show) {
            panelShowing = true;

            DensityUtil.hideSoftInput(inputText);
            setPanelHeight(DensityUtil.dp2px(context, PANEL_HEIGHT_DP));
        } else {
            panelShowing = false;

            setPanelHeight(0);
        }
    }

    private boolean sendMessage(MessageInfo info, MessageSendHandler handler, String notification) {
        return sendMessage(info, handler, notification, null);
    }

    /**
     * Returns null unless isReplying holds, so a hidden reply container adds no quote even if its
     * tag is still set.
     */
    private MessageInfo getReplyMessage() {
        return isReplying() ? (MessageInfo) replyContainer.getTag() : null;
    }

    private boolean isReplying() {
        return replyContainer.getVisibility() == View.VISIBLE && replyContainer.getTag() instanceof MessageInfo;
    }

    /**
     * Negative heights are ignored; 0 is allowed and collapses the panel.
     */
    private void setPanelHeight(int height) {
        if (height < 0) return;

        ViewGroup.LayoutParams pps = contentPanel.getLayoutParams();
        pps.height = height;
        contentPanel.setLayoutParams(pps);
    }

    private void restoreDraft(String draft) {
        EditText input = inputText;
        Editable e = input.getText();
        // Existing link spans are removed first, so a missing or empty draft still leaves the text
        // without mentions.
        TextLinkSpan[] fromspans = e.getSpans(0, input.getText().length(), TextLinkSpan.class);
        if (fromspans != null) {
            for (TextLinkSpan span : fromspans) {
                input.getText().removeSpan(span);
            }
        }

        IMDraft imDraft = IMDraft.fromDraftJson(draft);
        if (imDraft == null || TextUtils.isEmpty(imDraft.getContent())) {
            return;
        }

        String text = imDraft.getContent();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

        List<Mention> mentionList = imDraft.getMentions();
        if (mentionList != null) {
            /* 恢复文本的同时，要恢复@mention的高亮显示，以及对应的数据 */
            for (Mention mention : mentionList) {
                if (mention.isMentionAll()) {
                    spannableStringBuilder.setSpan(new TextLinkSpan(true),
                        mention.getStart(), mention.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spannableStringBuilder.setSpan(new TextLinkSpan(mention.getUid()),
                        mention.getStart(), mention.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

            }
        }

        input.setText(spannableStringBuilder);
        // Focus is cleared and the cursor is placed at the end, so restoring does not bring up the
        // keyboard.
        input.clearFocus();
        Selection.setSelection(input.getText(), input.getText().length());
    }

    private String statKey(String key) {
        // Example: prefix "chat_" and key "mes_suc" give "chat_mes_suc".
        return statPrefix + key;
    }

    private void trySendText() {
        final EditText input = inputText;
        // Runs only after MessageMediaUtil confirms login; a login error does nothing.
        ServiceResultCallback<Boolean> callback = new ServiceResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean logined) {
                // 防抖动
                if (System.currentTimeMillis() - lastSendTime > 1000) {
                    if (sendText(input.getText())) {
                        lastSendTime = System.currentTimeMillis();
                        input.setText(null);
                    }
                } else {
                    ToastUtils.showAppShortToast("你说话太快了，休息一会儿吧～");
                }
            }

            @Override
            public void onError(int code, String info) {
                // do nothing.
            }
        };
        MessageMediaUtil.ensureLoggedIn(callback);
    }

    /**
     * Builds a text message that holds the full content, every collected mention with its uid, and
     * the quoted reply if one is visible.
     */
    private boolean sendText(Editable editable) {
        String content = editable.toString();
        if (content == null || TextUtils.isEmpty(content.trim())) {
            ToastUtils.showAppShortToast("不能发送空白字符");
            return false;
        }

        MessageInfo info = new MessageInfo();

        MessageMentionData mentionData = new MessageMentionData();
        mentionData.content = content;

        ArrayList<Mention> mentions = collectMentions(editable);
        for (Mention mention : mentions) {
            mentionData.addAtAppUid(mention.getUid());
            mentionData.mentionList.add(mention);
        }

        info.setDataType("text");

        MessageInfo reply = getReplyMessage();
        if (reply != null) {
            mentionData.setSourceMessage(reply);
        }

        info.setData(mentionData.toMessageData());

        // For content that needs auditing, a send handler runs before delivery and may replace the
        // message with a link card.
        if (ContentAuditor.needsAudit(content)) {
            MessageSendHandler sendHandler = new MessageSendHandler() {
                @Override
                public void sendMessage(MessageInfo messageInfo, Callback2 callback) {
                    // The first element of the pair decides if the message becomes a card, and the
                    // second is serialized as the card data. callback.onSuccess is called in both
                    // cases, so the send goes on either way.
                    Pair pair = BaseIMMessageListFragment.parseUrl(content);
                    if (pair != null && (Boolean) pair.first) {
                        messageInfo.setDataType("custom_audit_url_card");
                        messageInfo.setData(JsonUtils.toJsonString(pair.second));
                        callback.onSuccess();

                        // The input is unlocked 140 ms after a message becomes a card.
                        AppTaskExecutor.postDelayed(140, () -> notifySent());
                    } else {
                        callback.onSuccess();
                    }
                }

                private void notifySent() {
                    if (listener != null) {
                        listener.onInputUnlocked();
                    }
                }
            };

            return sendMessage(info, sendHandler, null);
        } else {
            return sendMessage(info, null, null);
        }
    }

    /**
     * collect mentions from target chat
     */
    @NonNull
    private ArrayList<Mention> collectMentions(Editable editable) {
        ArrayList<Mention> mentions = new ArrayList<>();
        if (chatType != ChatType.GROUP) {
            return mentions;
        }

        int length = editable.toString().length();
        TextLinkSpan[] spans = editable.getSpans(0, length, TextLinkSpan.class);
        if (spans != null && spans.length > 0) {
            for (TextLinkSpan span : spans) {
                Mention mention = new Mention(editable.getSpanStart(span), editable.getSpanEnd(span));
                mention.setMentionAll(span.isHighlighted());
                mention.setUid(span.getText());
                mentions.add(mention);
            }
        }

        return mentions;
    }

    private SpannableString createAllMentionSpan() {
        // The trailing space is inside the span, so one backspace just after it removes the whole
        // label.
        SpannableString string = new SpannableString(ALL_MENTION_LABEL + " ");
        string.setSpan(new TextLinkSpan(true), 0, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return string;
    }

    private void trySendInvite() {
        // Runs sendGameInvite only after login is confirmed; a login error does nothing.
        ServiceResultCallback<Boolean> callback = new ServiceResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean logined) {
                sendGameInvite();
            }

            @Override
            public void onError(int code, String info) {
                // do nothing.
            }
        };
        MessageMediaUtil.ensureLoggedIn(callback);
    }

    private void sendGameInvite() {
        // The strict comparison lets a gap of exactly 1000 ms through here, while trySendText
        // needs more than 1000. The time is recorded before the room check, so the dialog path
        // also counts as a send.
        if (System.currentTimeMillis() - lastSendTime < 1000) {
            ToastUtils.showAppShortToast("你说话太快了，休息一会儿吧～");
            return;
        }
        lastSendTime = System.currentTimeMillis();

        BizLogBuilder.map("btn_click").putValue("element", "invite").commitAsync();

        RoomInfo roomInfo = ServiceLocator.getRoomService().getCurrentRoom();
        // With no current room, or one whose id is 0 or less, the user is asked to create a room.
        // A null result bundle sends nothing, and errors are shown as a toast.
        if (roomInfo == null || roomInfo.id <= 0) {
            new MessageDialog(context)
                .setContent("创建房间")
                .setSubContent("创建游戏房间，同时将房间分享给你的好友")
                .setCancelText("取消").setConfirmText("确定")
                .setConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ServiceLocator.getRoomService().createRoom("", 0, new ServiceResultCallback<Bundle>() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                                if (bundle != null) {
                                    InviteToRoomMessage message = new InviteToRoomMessage();
                                    // The invite is filled from the keys of the bundle returned by
                                    // createRoom, and the title uses the account's nickname.
                                    message.roomId = bundle.getLong("roomId");
                                    message.roomName = bundle.getString("roomName");
                                    message.gameId = bundle.getInt("gameId");
                                    message.gameName = bundle.getString("gameName");
                                    message.title = String.format("%s的开黑房间", ServiceLocator.getAccountService().getNickName());
                                    message.content = "快来玩【" + bundle.getString("gameName") + "】吧，等你一起开黑！";
                                    message.imageUrl = bundle.getString("gameIcon");

                                    MessageInfo info = new MessageInfo();
                                    info.setDataType("custom_game_invite");
                                    info.setData(JsonUtils.toJson(message));
                                    sendMessage(info, null, null);
                                }
                            }

                            @Override
                            public void onError(int code, String info) {
                                ToastUtils.showAppShortToast(info);
                            }
                        });
                    }
                }).show();
        } else {
            // The invite uses the room name as its title. Game fields, content and image are only
            // set when the current game has a positive id.
            InviteToRoomMessage message = new InviteToRoomMessage();
            message.roomId = roomInfo.id;
            message.roomName = roomInfo.name;
            message.title = roomInfo.name;
            Game game = ServiceLocator.getRoomService().getCurrentGame();
            if (game != null && game.gameId > 0) {
                message.gameId = game.gameId;
                message.gameName = game.gameName;
                message.content = "快来玩【" + game.gameName + "】吧，等你一起开黑！";
                message.imageUrl = game.logoUrl;
            }

            MessageInfo info = new MessageInfo();
            info.setDataType("custom_game_invite");
            info.setData(JsonUtils.toJson(message));
            sendMessage(info, null, null);
        }
    }

    /**
     * Wires the sub-presenters, the emoticon handling, the draft button, keyboard tracking, the
     * draft load and the text watcher. The callbacks read inputText and the other views only when
     * they fire, which is after those fields are set below.
     */
    private void initViews() {
        ImLayoutMessageInputExtPanelBinding extPanelBinding = binding.inputExtPanel;
        inputExtPanelPresenter = new InputExtPanelPresenter(extPanelBinding, fragment, sendListener, new InputExtPanelPresenter.ExtPanelListener() {
            @Override
            public MessageInfo getMessageInfo() {
                return getReplyMessage();
            }

            @Override
            public void onGameAction() {
                trySendInvite();
            }

            @Override
            public void onExtraAction() {
                actionListener.onCallUser();
            }
        }, chatType, landscape);

        ImLayoutMessageSendBarReplyPanelBinding replyPanelBinding = binding.replyPanel;
        replyPanelPresenter = new ReplyPanelPresenter(replyPanelBinding, fragment);

        panelController = new PanelController(binding, fragment, actionListener);
        panelController.setEmotionListener(new EmotionPanelView.EmotionSelectListener() {
            @Override
            public void onEmotionSelected(Emotion emotion) {
                BizLogBuilder.map(statKey("emo_push"))
                    .addBundle(statBundle)
                    .commitAsync();
                // An emoticon's name is appended to the end of the text, wherever the cursor is.
                inputText.getText().append(emotion.name);
            }

            @Override
            public void onDeleteClick() {
                // The delete key is simulated as a down and up pair, so the EditText deletes at
                // the cursor and the text watcher's backspace handling for mentions runs.
                KeyEvent del = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                KeyEvent del_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                inputText.onKeyDown(KeyEvent.KEYCODE_DEL, del);
                inputText.onKeyUp(KeyEvent.KEYCODE_DEL, del_up);
            }
        });

        inputText = binding.etText;
        contentPanel = binding.container;
        draftButton = binding.btnToMultiImg;

        // Must run after draftButton is assigned.
        refreshDraftState();

        inputExtPanelPresenter.getViewModel().setPanelShown(true);
        draftButton.setVisibility(landscape ? View.GONE : View.VISIBLE);
        draftButton.setOnClickListener(this::onSendClick);
        keyboardPanel = new SoftKeyboardListener(fragment.getActivity());
        keyboardPanel.setCallback(this);

        // The draft loads asynchronously, and the restore is posted to the task executor instead
        // of running inside the query callback. A null result leaves the input unchanged.
        MessageCenter.getInstance().getChatApi().loadDraft(chatType, targetId, new QueryCallback<DraftInfo>() {
            @Override
            public void onQueryFinish(@Nullable DraftInfo result) {
                onDraftLoaded(result);
            }

            public void onDraftLoaded(@Nullable final DraftInfo info) {
                if (info != null) {
                    AppTaskExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreDraft(info.getData());
                        }
                    });
                }
            }
        });

        final EditText input = inputText;

        inputText.setOnClickListener(this::onInputClick);
        inputText.setOnFocusChangeListener(this::onFocusChanged);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no impl
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 如果 该 editText 不处于 焦点状态
                if (fragment.getActivity() == null ||
                    fragment.getActivity().getCurrentFocus() != inputText) {
                    return;
                }

                // Handles one deleted character. Example: "@Tom " with its span at 0 to 5;
                // backspace at the end gives start 4, the span shrinks to 0 to 4, its end equals
                // start, so the whole mention is deleted. A deletion inside a span only removes
                // the span and leaves the text. Only the first matching span is handled.
                if (before == 1 && count == 0) {
                    Editable e = input.getText();
                    TextLinkSpan[] fromspans = e.getSpans(0, e.length(), TextLinkSpan.class);
                    if (fromspans != null) {
                        for (TextLinkSpan fromspan : fromspans) {
                            if (e.getSpanEnd(fromspan) == start
                                && e.getSpanFlags(fromspan) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
                                e.delete(e.getSpanStart(fromspan), e.getSpanEnd(fromspan));
                                e.removeSpan(fromspan);
                                break;
                            } else if (start >= e.getSpanStart(fromspan)
                                && start < e.getSpanEnd(fromspan)) {
                                e.removeSpan(fromspan);
                                break;
                            }
                        }
                    }
                }

                // Typing inside a mention's range turns it into plain text. Example: with a span
                // at 0 to 4, typing at 2 removes the span. Typing at 4, the exclusive end, keeps
                // it.
                if (!skipMentionRemoval && before == 0 && count > 0) {
                    Editable e = input.getText();
                    TextLinkSpan[] fromspans = e.getSpans(0, e.length(), TextLinkSpan.class);
                    if (fromspans != null) {
                        for (TextLinkSpan fromspan : fromspans) {
                            if (start >= e.getSpanStart(fromspan)
                                && start < e.getSpanEnd(fromspan)) {
                                e.removeSpan(fromspan);
                                break;
                            }
                        }
                    }
                }

                skipMentionRemoval = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtons(s);
            }
        });

        updateSendButtons(binding.etText.getEditableText());
    }

    /**
     * Text and mentions are captured now. The panel closes and the keyboard hides, then the edit
     * page opens 300 ms later.
     */
    private void onSendClick(View view) {
        Editable editable = inputText.getText();
        ArrayList<Mention> mentions = collectMentions(editable);
        final String content = editable.toString();

        setPanelShowing(false);

        DensityUtil.hideSoftInput(inputText);
        draftButton.postDelayed(() -> openSharePage(content, mentions), 300L);
    }

    private void openSharePage(String content, ArrayList<Mention> mentions) {
        MessageInfo reply = getReplyMessage();

        /* 跳转到一个新的页面，可编辑 */
        PageType.imHybridArticleEditPage.createActionWithParams(new BundleBuilder()
            .putString("ext_content", content)
            .putParcelableArrayList("ext_mention", mentions)
            .putInt("ext_chat_type", chatType)
            .putBoolean("ext_is_full_screen", true)
            .putString("ext_draft_key", getDraftKey())
            .putParcelable("ext_source_msg", reply)
            .putBundle("ext_stat_bundle", statBundle)
            .putString("ext_stat_prefix", statPrefix)
            .getBundle())
            .setResultListener(new IResultListener() {
                @Override
                public void onResult(Bundle result) {
                    // Result type 1 with a non-null message in "data" is sent with
                    // ImNotifications.sendListener. Any other result only refreshes the draft
                    // button.
                    int type = BundleUtils.getInt(result, "type");
                    if (type == 1) {
                        // 新的消息卡片要发送出去
                        MessageInfo messageInfo = (MessageInfo) BundleUtils.getParcelable(result, "data");
                        if (messageInfo != null) {
                            sendMessage(messageInfo, null, null, ImNotifications.sendListener);
                        }
                    } else {
                        // 刷新草稿按钮的状态
                        refreshDraftState();
                    }
                }
            }).jumpTo();
    }

    /**
     * Only clears the flag; the content height changes on the next keyboard event.
     */
    private void onInputClick(View view) {
        panelShowing = false;
    }

    private void updateSpeechButton() {
        // Group chats hide the voice button; other chats show it and attach it to the voice
        // service, and release detaches it again.
        if (chatType == ChatType.GROUP) {
            binding.btnVoice.setVisibility(View.GONE);
        } else {
            showSpeechButton();
        }
    }

    private void hideExtraButton() {
        binding.btnAdd.setVisibility(View.GONE);
    }

    private void showSpeechButton() {
        binding.btnVoice.setVisibility(View.VISIBLE);

        // register speech bar
        ServiceLocator.getLinemeService().attachView(binding.btnVoice);
    }

    /**
     * Given to the extension panel. Each message is sent with an upload task from MessageMediaUtil
     * as its handler, and cb is forwarded; a null message is ignored.
     */
    private final MessageSender sendListener = new MessageSender() {
        @Override
        public void sendMessage(MessageInfo info, MessageStatusListener cb) {
            if (info == null) return;

            SendBarPresenter.this.sendMessage(info, MessageMediaUtil.createUploadTask(info), null, cb);
        }
    };

    private static final int PANEL_HEIGHT_DP = 200;

    /**
     * Receives send, toggle, speech and call actions from PanelController, and the call action
     * from the extension panel.
     */
    private final PanelController.PanelListener actionListener = new PanelController.PanelListener() {
        @Override
        public void onSendClick() {
            trySendText();
        }

        @Override
        public void onSpeechToggle() {
            // A second toggle brings the keyboard back. The first hides the keyboard, opens the
            // panel at its fixed height with voice on and emoji off, and sets the flags directly
            // instead of calling setPanelShowing.
            if (speechPanelShowing) {
                DensityUtil.showSoftInput(inputText); // show the soft keyboard

                panelController.getViewModel().setInputEnabled(true);
                speechPanelShowing = false;
            } else {
                DensityUtil.hideSoftInput(inputText); // hide the soft keyboard and show the panel

                setPanelHeight(DensityUtil.dp2px(context, PANEL_HEIGHT_DP));
                panelController.getViewModel().setVoiceEnabled(true);
                panelController.getViewModel().setEmojiEnabled(false);
                panelController.getViewModel().setInputEnabled(true);

                speechPanelShowing = true;
                emoticonPanelShowing = false;
                panelShowing = true;
            }
        }

        @Override
        public void onEmoticonToggle() {
            // Works like the speech toggle, but disables the text input while the emoji panel is
            // open and logs an emo_panel event when opening.
            if (emoticonPanelShowing) {
                DensityUtil.showSoftInput(inputText); // show the soft keyboard

                panelController.getViewModel().setInputEnabled(true);
                emoticonPanelShowing = false;
            } else {
                DensityUtil.hideSoftInput(inputText); // hide the soft keyboard and show the panel

                setPanelHeight(DensityUtil.dp2px(context, PANEL_HEIGHT_DP));
                panelController.getViewModel().setVoiceEnabled(false);
                panelController.getViewModel().setEmojiEnabled(true);
                panelController.getViewModel().setInputEnabled(false);

                emoticonPanelShowing = true;
                speechPanelShowing = false;
                panelShowing = true;

                /* 分析表情命中占比 */
                BizLogBuilder.map(statKey("emo_panel"))
                    .addBundle(statBundle)
                    .commitAsync();
            }
        }

        @Override
        public void onSpeechStart() {
            // targetId must parse to a positive number. Example: "abc" throws, becomes 0 and shows
            // the invalid-id toast. If a voice chat is already running, it returns without logging
            // anything.
            long userId;
            try {
                userId = Long.parseLong(targetId);
            } catch (Exception e) {
                LogFacade.warn(e);
                userId = 0L;
            }
            if (userId > 0) {
                if (ServiceLocator.getLinemeService().isChatting()) {
                    return;
                }

                /* 分析开麦行为次数 */
                BizLogBuilder.map(statKey("speech"))
                    .addBundle(statBundle)
                    .commitAsync();

                ServiceLocator.getLinemeService().dialUser(userId, info -> reportSpeechResult(info));
            } else {
                ToastUtils.showAppShortToast("无效的用户ID：" + targetId);
            }
        }

        // Code and message are logged for every result. The success event is matched by identity
        // with ErrorInfo.SUCCESS, so only that exact instance counts as success.
        private void reportSpeechResult(ErrorInfo info) {
            /* 分析开麦成功率占比 */
            BizLogBuilder.map(statKey("speech_result"))
                .addBundle(statBundle)
                .putValue("code", info.code)
                .putValue("message", info.msg)
                .commitAsync();
            if (info == ErrorInfo.SUCCESS) {
                /* 分析开麦成功的次数 */
                BizLogBuilder.map(statKey("speech_suc"))
                    .addBundle(statBundle)
                    .putValue("type", 1)
                    .commitAsync();
            }
        }

        @Override
        public void onCallUser() {
            // Uses the same parse as onSpeechStart. It does nothing without a top activity;
            // otherwise it shows the help-play dialog if this user is already the helper, or else
            // sends an invite.
            long userId;
            try {
                userId = Long.parseLong(targetId);
            } catch (Exception e) {
                LogFacade.warn(e);
                userId = 0L;
            }

            if (userId > 0) {
                boolean inCall = ServiceLocator.getCloudGameService().getHelpPlayUserId() == userId;
                if (AppContext.getInstance().getTopActivity() == null) {

                    return;
                }
                if (inCall) {
                    ServiceLocator.getCloudGameService().showHelpPlayingDialog();
                } else {
                    ServiceLocator.getCloudGameService().inviteHelpPlay(userId, null);
                }
            } else {
                ToastUtils.showAppShortToast("无效的用户ID：" + targetId);
            }
        }
    };

    private void onFocusChanged(View view, boolean hasFocus) {
    }

    private void resetState() {
        // do nothing
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // do nothing
    }

    /**
     * With the keyboard up, the content panel takes the keyboard's height, the input is unlocked
     * and enabled, and inputReady comes back after a delay. With it down, an open panel keeps the
     * fixed height; otherwise the panel collapses.
     */
    @Override
    public void onKeyboardChanged(boolean showing, int keyboardHeight) {
        if (showing) {
            setPanelHeight(keyboardHeight);

            if (listener != null) {
                listener.onInputUnlocked();
            }

            unlockSendAfterDelay();
            panelController.getViewModel().setInputEnabled(true);
        } else {
            if (panelShowing) {
                setPanelHeight(DensityUtil.dp2px(context, PANEL_HEIGHT_DP));
            } else {
                setPanelHeight(0);
            }
        }
    }

    /**
     * 500 ms after the keyboard appears, resetPanels works again after insertMention locked it.
     */
    private void unlockSendAfterDelay() {
        AppTaskExecutor.postDelayed(500, new Runnable() {
            @Override
            public void run() {
                inputReady = true;
            }
        });
    }

    /**
     * Detaches the voice button that showSpeechButton attached and removes this observer from the
     * navigator for the help-status notification.
     */
    public void release() {
        if (binding != null) {
            ServiceLocator.getLinemeService().detachView(binding.btnVoice);

        }

        Framework.getInstance().getNavigator().removeObserver("notification_help_status_change", this);
    }
}
