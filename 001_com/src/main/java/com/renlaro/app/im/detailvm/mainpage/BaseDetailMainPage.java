/*
 * Fragment base for a topic message detail list driven by a BaseDetailViewModel. The host, sender,
 * refresh listener, attribute handler and TopicMessageDetail arrive through bindHost, bindRefresh
 * and setTopicDetail. They, together with viewModel and sendBar, which this class only reads, must
 * be in place before onContentViewCreated. That method builds the adapter, lets the view model
 * turn the detail into a message list and hands the list to ListUpdater. Sending goes through the
 * bound sender; on success the reply-count placeholder in the adapter is bumped and the reply is
 * placed after it. Item clicks from view holders lead to an @mention reply, a user profile or a
 * media preview, and stat event names start with the host's prefix.
 */
package com.renlaro.app.im.detailvm.mainpage;

import com.renlaro.app.im.R;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;

import cn.belrador.genericframework.basic.IResultListener;
import cn.gardero.accountsdk.base.util.CollectionUtils;
import cn.gardero.hradapter.model.ObservableList;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageVideoData;
import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarView;
import com.renlaro.app.im.message.view.TextLinkSpan;
import com.renlaro.app.im.util.MentionSpanUtil;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ActionTarget;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.BaseDetailViewHolder;
import com.renlaro.app.libraries.channel.DetailHost;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.MessageSender;
import com.renlaro.app.libraries.channel.MessageStat;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.DetailRefreshListener;
import com.renlaro.app.libraries.channel.DetailScrollable;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.TopicHost;
import com.renlaro.app.model.im.UserMessageInfo;
import com.renlaro.app.model.user.User;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.previewer.PreViewItem;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.messageinfo.Mention;
import com.renlaro.messageapi.messageinfo.PlaceHolderAllCountMsg;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Viewmodel实现的消息详情列表
 */
public abstract class BaseDetailMainPage<VM extends BaseDetailViewModel>
    extends BaseBizRootViewFragment
    implements MessageSender, DetailScrollable, MessageStat, BaseDetailViewHolder.OnItemEventListener {

    /**
     * 消息详情的主机
     */
    protected DetailHost host;

    /**
     * 消息发送者
     */
    protected MessageSender sender;

    /**
     * 消息列表的数据适配器
     */
    protected MessageListAdapter adapter;

    /**
     * 消息发送模块
     */
    protected IMReplyDetailSendBarView sendBar;

    /**
     * 话题相关的主机接口
     */
    protected TopicHost topicHost;

    /**
     * Only read in this class; it must be non-null by onContentViewCreated, which calls setHost,
     * bindDetail and loadDetail on it in that order.
     */
    protected VM viewModel;

    /**
     * 数据loader
     */
    protected ListUpdater listUpdater;

    /**
     * 支持的消息附加功能实现
     */
    protected MessageAttributeLayout.AttributeActionHandler attributes;

    /**
     * detail数据
     */
    private TopicMessageDetail topicDetail;

    /**
     * 刷新回调
     */
    private DetailRefreshListener refreshListener;

    /**
     * 更多按钮
     */
    private View moreButton;

    /**
     * 是否是转发模式显示回复列表
     */
    protected boolean forwardMode;

    /**
     * Requires bindHost first; getStatPrefix and buildEventName both end up here, so every stat
     * event name depends on the host.
     */
    @Override
    public String getPageName() {
        return host.getStatPrefix();
    }

    @Override
    public String getStatPrefix() {
        return getPageName();
    }

    /**
     * Appends the event to the page prefix; for example, prefix "topic_" with "pic_save" gives
     * "topic_pic_save".
     */
    protected String buildEventName(String event) {
        return getPageName() + event;
    }

    @Override
    public Bundle getStatBundle() {
        return host.getStatInfo();
    }

    /**
     * 绑定消息详情的主机
     *
     * @param host 主机
     */
    public void bindHost(DetailHost host, MessageSender sender) {
        // topicHost is only filled when the host also implements TopicHost; otherwise it keeps
        // whatever setTopicHost stored.
        this.host = host;
        this.sender = sender;
        if (this.host instanceof TopicHost) {
            this.topicHost = (TopicHost)this.host;
        }
    }

    /**
     * 绑定刷新控制器
     *
     * @param refreshListener 刷新控制器
     */
    public void bindRefresh(DetailRefreshListener refreshListener, ActionTarget target) {
        this.refreshListener = refreshListener;
        // Only targets that implement the attribute handler are kept. attributes must be set
        // before onContentViewCreated, because the adapter receives it there.
        if (target instanceof MessageAttributeLayout.AttributeActionHandler) {
            this.attributes = (MessageAttributeLayout.AttributeActionHandler)target;
        }
    }

    /**
     * Sets the topic host directly, for the case where the host passed to bindHost is not a
     * TopicHost; a later bindHost with a TopicHost replaces it.
     */
    public void setTopicHost(TopicHost host) {
        this.topicHost = host;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getExtras();
        // forward_mode is read once here; it is handed to the adapter and makes replyWithMention
        // do nothing.
        this.forwardMode = BundleUtils.getBoolean(args, "forward_mode");
    }

    @Override
    @CallSuper
    public void onContentViewCreated() {
        // The adapter and ListUpdater are created here, so sendMessage, showPreview and
        // ListUpdater work only after this method has run.
        this.adapter = new MessageListAdapter(getContext(), this.forwardMode);
        this.adapter.registerViewHolders(host.getContentOrigin(), this, attributes, this);
        this.listUpdater = new ListUpdater();
        // setHost, bindDetail and loadDetail run before the list is filled; loadDetail stores the
        // detail, which replaceMessages and the stat code below read through getTopicMessage.
        viewModel.setHost(host);
        viewModel.bindDetail(topicDetail);
        List<MessageInfo> messages = viewModel.loadDetail(topicDetail);
        this.listUpdater.replaceMessages(messages);
        moreButton = findViewById(R.id.iv_more_button);
        // The more button is only toggled when both a topic host and the view exist; otherwise its
        // layout visibility stands.
        if (topicHost != null && moreButton != null) {
            moreButton.setVisibility(topicHost.isMoreButtonVisible() ? View.VISIBLE : View.GONE);
        }
        // The show event records the topic message's data type; for custom_audit_url_card it also
        // parses the payload and adds the card url when parsing succeeds.
        BizLogBuilder logBuilder = BizLogBuilder.map(buildEventName("mes_detailed_show"))
            .addBundle(getStatBundle())
            .putValue("condition", viewModel.getTopicMessage().getDataType());
        if (viewModel.getTopicMessage().getDataType().equals("custom_audit_url_card")) {
            UrlParseResultMessage topicMsg =
                JsonUtils.fromJson(viewModel.getTopicMessage().getData(), UrlParseResultMessage.class);
            if (topicMsg != null) {
                logBuilder.putValue("url", topicMsg.getUrl());
            }
        }
        logBuilder.commitAsync();
    }

    @Override
    public void sendMessage(MessageInfo message, MessageStatusListener listener) {
        // Without a bound sender nothing is sent, and the caller's listener is never called.
        if (sender != null) {
            sender.sendMessage(message, new MessageStatusListener() {
                @Override
                public void onMessageSent(@NonNull MessageInfo message) {
                    // Errors while updating the list are logged and do not stop the caller's
                    // listener or the success stat below; if the model holds no
                    // PlaceHolderAllCountMsg, the list is left untouched.
                    try {
                        ObservableList<MessageInfo> model = adapter.getModel();
                        MessageInfo last;
                        int i = 0;
                        // This finds the reply-count placeholder, bumps its count, and places the
                        // sent message right after it. Example: placeholder at 0 with count 4
                        // becomes count 5, the message is inserted at 1, then index 0 is removed
                        // and the updated placeholder is re-inserted at 0, so the message stays at 1.
                        for (i = 0; i < model.size(); i++) {
                            last = model.get(i);
                            if (last instanceof PlaceHolderAllCountMsg) {
                                PlaceHolderAllCountMsg placeHolderAllCountMsg = (PlaceHolderAllCountMsg)last;
                                int count = placeHolderAllCountMsg.getMsgCount();
                                placeHolderAllCountMsg.setMsgCount(count + 1);
                                int position = i + 1;
                                adapter.insertItem(message, position);
                                adapter.removeItemAt(i);
                                adapter.insertItem(placeHolderAllCountMsg, i);
                                // The send bar is told the new total, and the subclass hook gets
                                // the index where the reply landed.
                                sendBar.setMode(placeHolderAllCountMsg.getMsgCount());
                                onCountChanged(position);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        LogFacade.warnObject(e);
                    }
                    if (listener != null) {
                        listener.onMessageSent(message);
                    }
                    BizLogBuilder.map(buildEventName("mes_detailed_reply_suc"))
                        .addBundle(getStatBundle())
                        .putValue("condition", viewModel.getTopicMessage().getDataType())
                        .commitAsync();
                }

                @Override
                public void onMessageFailed(@NonNull MessageInfo messageInfo, int i, @NonNull String s) {
                    // Failures are only forwarded; the list and the placeholder count stay as they
                    // were.
                    if (listener != null) {
                        listener.onMessageFailed(messageInfo, i, s);
                    }
                }
            });
        }
    }

    public void unregisterTags() {
        // Does nothing when bindRefresh was never called; otherwise asks the refresh listener to
        // close the detail.
        if (this.refreshListener != null) {
            this.refreshListener.closeDetail();
        }
    }

    /**
     * Only stores the detail; it takes effect when onContentViewCreated passes it to the view
     * model, so it must be called before that.
     */
    public void setTopicDetail(TopicMessageDetail detail) {
        this.topicDetail = detail;
    }

    @Override
    public void onItemEvent(int event, Object data, View view) {
        // Each event carries its MessageInfo as data: 1 starts an @mention reply, 2 opens the
        // sender's profile, and 3 opens the media preview, passing view to the previewer; other
        // codes are ignored.
        switch (event) {
            case 1:
                replyWithMention((MessageInfo)data);
                break;
            case 2:
                openUserProfile((MessageInfo)data);
                break;
            case 3:
                showPreview((MessageInfo)data, view);
                break;
            default:
                break;
        }
    }

    /**
     * Collects every picture and video message in adapter order into preview items and opens the
     * previewer at the clicked one, with index left at 0 when the clicked message is not
     * collected. For example, model [text, pic A, video B, pic C] and a click on C give items [A,
     * B, C] with index 2.
     */
    private void showPreview(MessageInfo message, View view) {
        int index = 0;
        ObservableList<MessageInfo> model = adapter.getModel();
        ArrayList<PreViewItem> items = new ArrayList<>();
        for (MessageInfo info : model) {
            if (info == null) {
                continue;
            }

            // Messages in state 8 are left out of the preview.
            if (info.getState() == 8) {
                continue;
            }

            // 判断下是否是图片消息。
            if (info.getDataType().equals("pic")) {

                // Pictures whose payload does not parse or has no url add no item, so they do not
                // count toward the index.
                JSONObject jsonObject = JSON.parseObject(info.getData());
                if (jsonObject == null) {
                    continue;
                }

                String url = jsonObject.getString("url");
                if (url == null) {
                    continue;
                }
                items.add(new PreViewItem(url));

                if (info.equals(message)) {
                    index = items.size() - 1;
                }
            } else if (info.getDataType().equals("video")) {
                // Videos carry rotation, url and thumbnail; a payload that parses to null is
                // skipped.
                MessageVideoData videoData = JSON.parseObject(info.getData(), MessageVideoData.class);
                if (videoData == null) {
                    continue;
                }
                items.add(new PreViewItem(videoData.rotate, true, videoData.url, videoData.thumb));

                if (info.equals(message)) {
                    index = items.size() - 1;
                }
            }

        }
        // The previewer's result callback logs a pic_save stat event.
        MediaPreviewer.openFromView(items, index, view, new IResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                BizLogBuilder.map(buildEventName("pic_save"))
                    .addBundle(getStatBundle())
                    .commitAsync();
            }
        });
    }

    /**
     * 跳转到用户的个人主页
     *
     * @param data 消息数据
     */
    private void openUserProfile(MessageInfo data) {
        // The app uid is parsed as a long user id; a non-numeric uid makes Long.parseLong throw
        // NumberFormatException.
        if (data != null) {
            Navigation.jumpToRouteWithParams(
                PageType.userPage,
                new BundleBuilder()
                    .putLong("userId", Long.parseLong(data.getAppUid()))
                    .getBundle());
        }
    }

    /**
     * 回复消息，附属@，标签
     *
     * @param data mention对象和原始消息
     */
    private void replyWithMention(MessageInfo data) {

        // Mention replies are not started in forward mode.
        if (forwardMode) {
            return;
        }

        // A message that already carries its user is answered at once; otherwise the user is
        // resolved and onUserResolved builds the same reply.
        if (UserMessageInfo.isValidUserMsgInfo(data)) {
            SpannableString atString = MentionSpanUtil.createMentionText(data.getAppUid(), ((UserMessageInfo)data).user
                .name);
            // The mention text is copied into the builder at offset 0, so the span offsets read
            // back below are offsets in the text that gets sent.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.replace(0, 0, atString);

            // Each TextLinkSpan becomes a Mention with its start and end, a mention-all flag from
            // isHighlighted and a uid from getText. The list goes to sendBar.send with the plain
            // text, "im_page" and this page.
            TextLinkSpan[] spans = stringBuilder.getSpans(0, stringBuilder.toString().length(), TextLinkSpan.class);
            ArrayList<Mention> mentions = new ArrayList<>();
            if (spans != null && spans.length > 0) {
                for (TextLinkSpan span : spans) {
                    Mention mention = new Mention(stringBuilder.getSpanStart(span), stringBuilder.getSpanEnd(span));
                    mention.setMentionAll(span.isHighlighted());
                    mention.setUid(span.getText());
                    mentions.add(mention);
                }
            }
            sendBar.send(data, atString.toString(), mentions, "im_page", this);
        } else {
            MessageCenter.getInstance().resolveUser(data, (u) -> onUserResolved(data, u));
        }
    }

    private void onUserResolved(MessageInfo data, User user) {
        // A null user sends nothing; otherwise the reply is built by the same steps as in
        // replyWithMention.
        if (user != null) {
            SpannableString atString = MentionSpanUtil.createMentionText(data.getAppUid(), user.name);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.replace(0, 0, atString);

            TextLinkSpan[] spans = stringBuilder.getSpans(0, stringBuilder.toString().length(), TextLinkSpan.class);
            ArrayList<Mention> mentions = new ArrayList<>();
            if (spans != null && spans.length > 0) {
                for (TextLinkSpan span : spans) {
                    Mention mention = new Mention(stringBuilder.getSpanStart(span), stringBuilder.getSpanEnd(span));
                    mention.setMentionAll(span.isHighlighted());
                    mention.setUid(span.getText());
                    mentions.add(mention);
                }
            }
            sendBar.send(data, atString.toString(), mentions, "im_page", this);
        }
    }

    public void handleRightButton(BaseDetailViewModel.RightBtnMode mode) {
        // Does nothing unless a topic host is set.
        if (topicHost != null) {
            topicHost.onRightButtonClick();
        }
    }

    /**
     * Created in onContentViewCreated; both methods write to the adapter created there.
     */
    protected class ListUpdater {

        /**
         * 重载数据
         *
         * @param messages 消息列表
         */
        public void replaceMessages(List<MessageInfo> messages) {
            // An empty or null list leaves the send bar's message untouched; otherwise the send
            // bar gets the topic message before the adapter data is swapped.
            if (!CollectionUtils.isCollectionEmpty(messages)) {
                sendBar.getViewModel().setMessageInfo(viewModel.getTopicMessage());
            }
            adapter.setData(messages);
        }

        /**
         * 添加新增的数据
         *
         * @param messages 消息列表
         */
        public void appendMessages(List<MessageInfo> messages) {
            // Adds to the current adapter data instead of replacing it.
            adapter.addAllItems(messages);
        }
    }

    /**
     * Hook run after a successful send once the placeholder is updated, given the index the new
     * reply was inserted at; the default does nothing.
     */
    protected void onCountChanged(int position) {
    }

}
