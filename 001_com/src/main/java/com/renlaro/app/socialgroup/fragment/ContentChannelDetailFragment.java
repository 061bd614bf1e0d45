/*
 * Shows one channel content item and its reply thread inside a bottom sheet, hosting a child
 * detail fragment that calls back into this class to load pages, send replies and edit attributes.
 * The child is created in onSheetShown together with the ContentChannelDetailModel, and every
 * later callback assumes that model exists. Loaded and posted replies are kept in a local list so
 * that a new message quoting an earlier one can be mapped to the server reply id. After each
 * successful page load the forward menu is rebuilt from the origin group's channel list, and
 * onForwardClick does nothing until that menu is ready.
 */
package com.renlaro.app.socialgroup.fragment;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.basic.IResultListener;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.attitude.MessageAttribute;
import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;

import com.renlaro.app.businessbase.gundamadapter.BaseBizBottomSheetFragment;
import com.renlaro.app.businessbase.gundamadapter.BaseBizFragment;
import com.renlaro.app.businessbase.ui.dialog.LottieLoadingDialog;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.DetailRefreshListener;
import com.renlaro.app.libraries.channel.ChannelContentFragment;
import com.renlaro.app.libraries.channel.MessageSender;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.DetailHost;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.model.im.ContentMessageContent;
import com.renlaro.app.model.im.MessageForwardMenu;
import com.renlaro.app.model.im.UserMessageInfo;
import com.renlaro.app.model.socialgroup.ContentChannelContent;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.app.model.socialgroup.ReplyContent;
import com.renlaro.app.model.user.User;
import com.renlaro.app.socialgroup.model.ContentChannelDetailModel;
import com.renlaro.app.socialgroup.model.SocialGroupModel;
import com.renlaro.app.socialgroup.model.ContentListModel;
import com.renlaro.app.socialgroup.model.pojo.ContentReply;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Passes itself to the child fragment as message sender, detail host, refresh listener and
 * attribute handler, so every user action in the child is routed back here.
 */
public class ContentChannelDetailFragment extends BaseBizBottomSheetFragment implements MessageSender, DetailHost, DetailRefreshListener, MessageAttributeLayout.AttributeActionHandler {
    private static final String logTag = "ContentChannelDetailFragment";

    private ChannelContentFragment contentFragment;
    private ContentChannelDetailModel detailModel;
    /**
     * Holds every reply loaded or posted since the last full reload, in arrival order; sendMessage
     * searches it by message id to find the reply being answered.
     */
    private final List<ContentReply> replies = new ArrayList<>();
    /**
     * Stays null until buildForwardMenu's channel query succeeds.
     */
    private MessageForwardMenu forwardMenu;

    @Override
    protected boolean shouldDispatchToChildren() {
        return true;
    }

    @Override
    public String getStatPrefix() {
        return "association_";
    }

    @Override
    protected View createSheetContent(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_content_channel_detail, parent, false);
    }

    @Override
    public void setExtras(Bundle extras) {
        // A null bundle is replaced so the two position keys below can always be written.
        if (extras == null) {
            extras = new Bundle();
        }
        // Both the shown position and the minimum position are set to the status bar height, so
        // the sheet opens and stops just below the status bar.
        extras.putInt("key_show_y", DensityUtil.getStatusBarHeight());
        extras.putInt("key_min_y", DensityUtil.getStatusBarHeight());
        super.setExtras(extras);
    }

    @Override
    protected void onSheetShown(Bundle savedInstanceState) {
        super.onSheetShown(savedInstanceState);
        // Reads content_id from the extras through BundleUtils and uses it to build both the model
        // and the child fragment.
        long contentId = BundleUtils.getLong(getExtras(), "content_id");
        this.detailModel = new ContentChannelDetailModel(contentId);
        BaseBizFragment contentFragment = ServiceLocator.getImDetailProvider().createDetailFragment(getContext(), String.valueOf(contentId),
            this, this, this, this);
        // The typed reference is kept only when the provider returns a ChannelContentFragment;
        // otherwise the scroll checks below return false, but the fragment is still added.
        if (contentFragment instanceof ChannelContentFragment) {
            this.contentFragment = ((ChannelContentFragment) contentFragment);
        }
        // A failure to commit the transaction is logged and swallowed, which leaves the sheet open
        // with an empty container.
        try {
            getChildFragmentManager().beginTransaction().add(R.id.fl_container, contentFragment).commit();
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
    }

    @Override
    protected boolean isContentScrolled() {
        return contentFragment != null && contentFragment.isAtTop();
    }

    @Override
    protected boolean canDragDown() {
        return contentFragment != null && contentFragment.isAtBottom();
    }

    @Override
    public void onContentViewCreated() {

    }

    @Override
    public void closeDetail() {
        dismissSheet();
    }

    @Override
    public void sendMessage(final MessageInfo msgInfo, final MessageStatusListener statusListener) {
        // Skips sending once the fragment is detached, because the loading dialog needs a live
        // context.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        final LottieLoadingDialog loadingDialog = new LottieLoadingDialog(getContext());
        loadingDialog.show();

        // Stamps the sender as the current account and gives the message a random UUID when it has
        // none, before it goes to the model.
        msgInfo.setAppUid(String.valueOf(ServiceLocator.getAccountService().getUserId()));
        if (TextUtils.isEmpty(msgInfo.getMessageId())) {
            msgInfo.setMessageId(UUID.randomUUID().toString());
        }

        // 0 is posted when the message quotes nothing or quotes a message that is not in the
        // cache. Example: if replies holds a reply whose message id is "m1" with replyId 42, and
        // the data's sourceMsgId is "m1", the loop sets toReplyId to 42 and stops.
        long toReplyId = 0;
        MessageData messageData = JsonUtils.fromJson(msgInfo.getData(), MessageData.class);
        if (messageData != null && !TextUtils.isEmpty(messageData.sourceMsgId)) {
            for (ContentReply r : replies) {
                if (r != null && r.replyContent != null && r.replyContent.data != null) {
                    if (TextUtils.equals(r.replyContent.data.getMessageId(), messageData.sourceMsgId)) {
                        toReplyId = r.replyContent.replyId;
                        break;
                    }
                }
            }
        }
        LogFacade.infoObject("ContentChannelDetailFragment, onMsgInputFinish toReplyId=" + toReplyId);
        // The callback does not check isAdded, so dismissing the dialog and notifying the listener
        // run even if the sheet closed while the post was in flight.
        detailModel.postReply(msgInfo, toReplyId, new DataResultCallback<Long>() {
            @Override
            public void onSuccess(Long data) {
                // The new reply is appended to the cache so that later messages can quote it; its
                // id is the value returned by the server.
                ContentReply reply = new ContentReply();
                reply.replyContent = new ReplyContent();
                reply.replyContent.replyId = data;
                reply.replyContent.data = UserMessageInfo.fromMessageInfo(msgInfo);
                replies.add(reply);

                loadingDialog.dismiss();
                msgInfo.setSendTime(System.currentTimeMillis());
                statusListener.onMessageSent(msgInfo);
                ToastUtils.showAppShortToast("回复成功");
            }

            @Override
            public void onFailure(String code, String message) {
                loadingDialog.dismiss();
                // Failures report status 0 and join the server code and message with a slash, for
                // example "500/busy".
                statusListener.onMessageFailed(msgInfo, 0, code + "/" + message);
            }
        });
    }

    @Override
    public void queryDetail(String groupId, final int queryType, final int page, final DataResultCallback<TopicMessageDetail> callback) {
        // One callback serves both load paths chosen at the bottom of this method.
        PagedCallback<List<ContentReply>, Void> cb = new PagedCallback<List<ContentReply>, Void>() {
            @Override
            public void onSuccess(List<ContentReply> replyList, Void aVoid) {
                // Results that arrive after the fragment is detached are dropped, and the caller's
                // callback is never invoked.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                TopicMessageDetail messageDetail = new TopicMessageDetail();
                // Page info and content are read from the model after it has handled the load, so
                // they describe the response that was just received.
                messageDetail.setPage(detailModel.getPageInfo());
                ContentChannelContent content = detailModel.getContent();
                if (content != null) {
                    messageDetail.topicMessage = content.content;

                    // Writes the page total into the topic message's JSON as replyCount. If the
                    // data cannot be parsed as JSON, the exception is logged and the data is left
                    // as it was.
                    try {
                        JSONObject jsonObject = new JSONObject(messageDetail.topicMessage.getData());
                        jsonObject.put("replyCount", messageDetail.getPage().total);
                        messageDetail.topicMessage.setData(jsonObject.toString());
                    } catch (Exception e) {
                        LogFacade.warnObject(e);
                    }
                }

                // query type 1 reloads from the start, so the cached replies are reset
                if (queryType == 1) {
                    replies.clear();
                }

                // Each reply's message is filled in with the replier's user, uid and the reply's
                // send time, so the child can show it like a normal message. Null entries and
                // replies without data are skipped, but they are still added to the cache.
                List<MessageInfo> messageInfos = new ArrayList<>();
                if (replyList != null) {
                    replies.addAll(replyList);
                    for (ContentReply reply : replyList) {
                        if (reply != null && reply.replyContent != null && reply.replyContent.data != null) {
                            reply.replyContent.data.user = reply.replyerInfo;
                            if (reply.replyerInfo != null) {
                                reply.replyContent.data.setAppUid(String.valueOf(reply.replyerInfo.userId));
                            }
                            reply.replyContent.data.setSendTime(reply.replyContent.sendTime);
                            messageInfos.add(reply.replyContent.data);
                        }
                    }
                }
                messageDetail.setList(messageInfos);
                callback.onSuccess(messageDetail);

                // Runs after every successful load, so each reload issues a new channel query and
                // replaces the menu.
                buildForwardMenu();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                callback.onFailure(errorCode, errorMessage);
            }
        };

        // Query type 1 loads the content together with its first replies; any other type is passed
        // on to the reply list loader unchanged.
        if (queryType == 1) {
            detailModel.loadContentDetail(page, cb);
        } else {
            detailModel.loadReplyList(queryType, page, cb);
        }
    }

    @Override
    public Bundle getStatInfo() {
        // Falls back to 0 when the detail, its content or its game info is not loaded yet.
        long gameId = 0;
        if (detailModel != null && detailModel.getContent() != null && detailModel.getContent().gameInfo != null) {
            gameId = detailModel.getContent().gameInfo.gameId;
        }

        return new BundleBuilder().putLong("game_id", gameId).putString("status", "zpd").putString("type", "nr").getBundle();
    }

    public boolean isLoggedIn() {
        return ServiceLocator.getAccountService().isLoggedIn();
    }

    @Override
    public ContentOriginInfo getContentOrigin() {
        // Returns null until the content detail has loaded.
        ContentChannelContent content = detailModel.getContent();
        if (content == null) {
            return null;
        } else {
            return content.originInfo;
        }
    }

    public void onForwardClick() {
        // Taps before the channel list has loaded are ignored.
        if (forwardMenu == null) {
            return;
        }

        ContentChannelContent channelContent = detailModel.getContent();

        // forwardMenu is only set after buildForwardMenu found non-null content and origin info,
        // which this dereference relies on.
        ContentMessageContent content = ContentMessageContent.transformFromContent(channelContent.originInfo.originSocialChannelName, channelContent);
        Navigation.dispatch(PageType.shareInGroupPage.createActionWithParams(new BundleBuilder().putParcelable("group_forward_chan_list", forwardMenu)
                .putParcelable("content", content).putString("statPrefix", getStatPrefix())
                .putBundle("statInfo", getStatInfo()).getBundle()));
    }

    private void buildForwardMenu() {
        if (detailModel.getContent() == null) {
            return;
        }

        final ContentOriginInfo originInfo = detailModel.getContent().originInfo;
        if (originInfo == null) {
            return;
        }

        // Loads the channels of the group the content came from; each channel becomes one forward
        // target.
        SocialGroupModel model = new SocialGroupModel(originInfo.originSocialChannelId, originInfo.originSocialGroupId);
        model.listChannels(new PagedCallback<List<SocialChannel>, Void>() {
            @Override
            public void onSuccess(List<SocialChannel> socialChannels, Void aVoid) {
                MessageForwardMenu forwardMenu = new MessageForwardMenu();
                // Picking a target adds the origin channel id and the stat info to the bundle
                // supplied by the item, then opens the channel forward page.
                forwardMenu.mMenuItems = SocialChannel.convert(socialChannels, new IResultListener() {
                    @Override
                    public void onResult(Bundle bundle) {
                        bundle.putLong("socialChannelId", originInfo.originSocialChannelId);
                        bundle.putBundle("statInfo", getStatInfo());
                        Navigation.dispatch(PageType.contentChannelForwardPage.createActionWithParams(bundle));
                    }
                });

                // Non-managers keep only items with a positive groupId; the backward loop lets
                // items be removed by index without skipping any.
                if (!isManager()) {
                    for (int i = forwardMenu.mMenuItems.size() - 1; i >=0 ; i--) {
                        if (forwardMenu.mMenuItems.get(i).groupId <= 0) {
                            forwardMenu.mMenuItems.remove(i);
                        }
                    }
                }

                // Assigns the outer field; the local variable of the same name hides it inside
                // this callback.
                ContentChannelDetailFragment.this.forwardMenu = forwardMenu;
            }

            // On failure the menu stays as it was, null on first load, so forwarding remains
            // disabled.
            @Override
            public void onFailure(String errorCode, String errorMessage) {

            }
        });
    }

    private boolean isManager() {
        User user = detailModel.getCurrentUser();
        // With no current user the role defaults to 1, which is not a manager role; only roles 2
        // and 4 count as managers.
        int userRole = user != null ? user.userRole : 1;
        return userRole == 2 || userRole == 4;
    }

    @Override
    public void addAttribute(MessageInfo targetMsg, String text, DataResultCallback<String> callback) {
        ContentChannelContent model = detailModel.getContent();
        if (model == null) {
            // Fails with an empty code when the content is not loaded yet, because the attribute
            // belongs to the content id.
            callback.onFailure("", "null");
            return;
        }
        // Attributes are applied to the whole content item, not to targetMsg; false selects adding
        // the text as a new attribute.
        ContentListModel.updateContentAttribute(model.contentId, text, false, callback);
    }

    @Override
    public void removeAttribute(MessageInfo msg, MessageAttribute att, DataResultCallback<String> callback) {
        ContentChannelContent model = detailModel.getContent();
        if (model == null) {
            callback.onFailure("", "null");
            return;
        }
        // Removal sends the attribute's id instead of text, with true selecting the remove path of
        // the same call.
        ContentListModel.updateContentAttribute(model.contentId, att.attributeId, true, callback);
    }
}
