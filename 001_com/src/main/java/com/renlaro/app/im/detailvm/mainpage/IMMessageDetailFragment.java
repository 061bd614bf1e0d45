/*
 * Presents a message's detail in a bottom sheet and acts as the host, sender and refresh listener
 * for the detail fragment inside it. Extras supply the chat type, message id, forward flag and
 * possibly the message itself. When the sheet is shown, the message is used directly or fetched
 * from the conversation store. Its group is then looked up, and only after that is the detail
 * fragment added on a posted task. queryDetail either builds a detail from forwarded content or
 * fetches a page from the store, caching the result that sendMessage needs for its target. Group
 * data, once known, fills in statistics fields that extras leave empty.
 */
package com.renlaro.app.im.detailvm.mainpage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageForwardingData;
import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;
import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.businessbase.gundamadapter.BaseBizBottomSheetFragment;
import com.renlaro.app.businessbase.gundamadapter.BaseBizFragment;
import com.renlaro.app.im.R;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.DetailHost;
import com.renlaro.app.libraries.channel.DetailRefreshListener;
import com.renlaro.app.libraries.channel.DetailScrollable;
import com.renlaro.app.libraries.channel.MessageSender;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.model.group.Group;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.GroupCallback;

/**
 * 消息详情的界面，需要做成 sheet 的形式来呈现
 */
public class IMMessageDetailFragment extends BaseBizBottomSheetFragment
        implements DetailRefreshListener, MessageSender, DetailHost {
    private int chatType;
    private String messageId;
    private boolean forwardMode;
    private MessageInfo message;
    private TopicMessageDetail topicDetail;
    private Group group;
    /**
     * Set only when the created fragment also implements DetailScrollable; otherwise the drag and
     * scroll checks stay false.
     */
    private DetailScrollable detailFragment;

    @Override
    public void setExtras(Bundle b) {
        // Null extras are replaced so the two offsets can always be written; both get the status
        // bar height.
        if (b == null) {
            b = new Bundle();
        }
        b.putInt("key_show_y", DensityUtil.getStatusBarHeight());
        b.putInt("key_min_y", DensityUtil.getStatusBarHeight());
        super.setExtras(b);
    }

    @Override
    public void onContentViewCreated() {
        // 如果有 msg 数据，就直接直接使用 msg 数据进行渲染；
        // 如果没有 msg 数据，就使用 messageId 去服务端获取数据之后进行渲染
        chatType = BundleUtils.getInt(getExtras(), "chat_type");
        messageId = BundleUtils.getString(getExtras(), "message_id");
        forwardMode = BundleUtils.getBoolean(getExtras(), "forward_mode");
        // The forward flag read here is provisional: resolveMessage recomputes it from the
        // message's data type before the detail fragment is added.
        message = (MessageInfo) BundleUtils.getParcelable(getExtras(), "msg");
    }

    @Override
    protected boolean canDragDown() {
        return detailFragment != null && detailFragment.canScrollDown();
    }

    @Override
    protected boolean isContentScrolled() {
        return detailFragment != null && detailFragment.canScrollUp();
    }

    @Override
    protected View createSheetContent(ViewGroup container) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_im_message_detail, container, false);
    }

    @Override
    protected void onSheetShown(Bundle result) {
        // Nothing is done once the sheet is detached, since the detail fragment must be added as a
        // child.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        super.onSheetShown(result);

        // 拿到 msg 数据的情况
        if (message != null) {
            resolveMessage(message);
            return;
        }

        // 获取 msg 数据
        MessageCenter.getInstance().getConversationStore().queryMessageDetail(chatType, messageId, new QueryCallback() {
            @Override
            public void onQueryFinish(Object data) {
                showMessage((MessageInfo) data);
            }

            public void showMessage(MessageInfo data) {
                resolveMessage(data);
            }
        });
    }

    private void resolveMessage(final MessageInfo info) {
        // message and forwardMode must be set before addDetailFragment runs, because the forward
        // flag is copied into the child's extras there.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                message = info;
                forwardMode = info != null && TextUtils.equals(info.getDataType(), "forwarding");
                addDetailFragment();
            }
        };
        // With no message there is no group to look up, so the fragment is added right away with
        // forwardMode false.
        if (info == null) {
            AppTaskExecutor.post(runnable);
        } else {
            // The group is stored before posting, so statistics calls made after the child is
            // added can use it; a null group is stored as null.
            MessageCenter.getInstance().getGroup(info.getGroupId(), new GroupCallback() {
                @Override
                public void onGetGroup(@Nullable Group group) {
                    IMMessageDetailFragment.this.group = group;
                    AppTaskExecutor.post(runnable);
                }
            });
        }
    }

    private void addDetailFragment() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // The provider receives the message id and this fragment passed three times; the returned
        // fragment then gets the forward flag added to its extras.
        BaseBizFragment fragment = ServiceLocator.getImDetailProvider().createDetailFragment(getContext(),
                messageId, this, this, this, null);
        if (fragment instanceof DetailScrollable) {
            detailFragment = (DetailScrollable) fragment;
        }
        Bundle fragmentBundle = fragment.getExtras();
        // Bundle.EMPTY is immutable, so it is replaced with a fresh bundle just like null.
        if (fragmentBundle == null || fragmentBundle == Bundle.EMPTY) {
            fragmentBundle = new Bundle();
        }
        fragmentBundle.putBoolean("forward_mode", forwardMode);
        fragment.setExtras(fragmentBundle);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void sendMessage(final MessageInfo info, final MessageStatusListener l) {
        final TopicMessageDetail detail = topicDetail;

        // 如果是转发模式，是不发任何东西的
        if (forwardMode) {
            return;
        }

        // 在有数据之前，也不会出发回复的动作
        if (detail == null || detail.topicMessage == null) {
            return;
        }

        // The reply goes to the same conversation as the topic message and is sent from the
        // signed-in account.
        info.setAppUid(String.valueOf(ServiceLocator.getAccountService().getUid()));
        info.setTargetId(detail.topicMessage.getChatType(), detail.topicMessage.getTargetId());

        // The status listener only relays both outcomes to the caller's listener.
        MessageCenter.getInstance().sendMessage(info, "im_reply_detail", null, new MessageStatusListener() {
            @Override
            public void onMessageSent(@NonNull MessageInfo info) {
                l.onMessageSent(info);
            }

            @Override
            public void onMessageFailed(@NonNull MessageInfo info, int code, @NonNull String msg) {
                l.onMessageFailed(info, code, msg);
            }
        });
    }

    @Override
    public void queryDetail(String messageId, int page, int size, final DataResultCallback<TopicMessageDetail> cb) {
        // On the forward path the held message must be set, and the page and size arguments are
        // ignored.
        final MessageInfo info = this.message;

        // 如果当前是转发的模式
        if (forwardMode) {

            // 消息类型不对，就是有错误了
            if (!TextUtils.equals("forwarding", info.getDataType())) {
                cb.onFailure("", "Wrong data type");
                return;
            }

            // 如果没有消息
            MessageForwardingData data = (MessageForwardingData) info.getDataObject();
            if (data == null) {
                cb.onFailure("", "null message data");
                return;
            }

            // The forwarded messages are returned in a single response with a newly constructed
            // PageInfo, and topicDetail is left untouched.
            TopicMessageDetail detail = new TopicMessageDetail();
            detail.topicMessage = info;
            detail.setList(data.list);
            detail.setPage(new PageInfo());
            cb.onSuccess(detail);
        } else {
            // 如果不是转发模式
            MessageCenter.getInstance().getConversationStore().fetchTopicMessages(
                    messageId,
                    page,
                    size,
                    new DataResultCallback<TopicMessageDetail>() {
                        @Override
                        public void onSuccess(TopicMessageDetail data) {
                            // Cached for sendMessage; replies are ignored until the first successful
                            // detail query.
                            topicDetail = data;
                            // A message already held from extras or the store is kept; otherwise
                            // the topic message from the response fills the gap.
                            if (message == null) {
                                message = data.topicMessage;
                            }
                            cb.onSuccess(data);
                        }

                        @Override
                        public void onFailure(String errorCode, String message) {
                            cb.onFailure(errorCode, message);
                        }
                    });
        }
    }

    @Override
    public void closeDetail() {
        dismissSheet();
    }

    /**
     * 内容来源
     */
    @Override
    public ContentOriginInfo getContentOrigin() {
        return null;
    }

    @Override
    public Bundle getStatInfo() {
        // Extras take precedence, and the group only fills in when no statInfo bundle was passed.
        // For example, a group of type 3 gives status "sq" and type "lt", and type 4 gives "zpd"
        // and "nr". The method returns null when neither source is available.
        Bundle b = BundleUtils.getBundle(getExtras(), "statInfo");
        if (b == null && group != null) {
            BundleBuilder builder = new BundleBuilder()
                    .putLong("game_id", group.gameId)
                    .putLong("ch_id", group.bizGroupId)
                    .putString("status", group.type == 3 ? "sq" : "zpd")
                    .putString("type", group.type == 4 ? "nr" : "lt");
            b = builder.getBundle();
        }
        return b;
    }

    @Override
    public String getStatPrefix() {
        String prefix = BundleUtils.getString(getExtras(), "statPrefix");
        // The same precedence applies: an empty extra falls back to the group type. Type 1 gives
        // "room_", types 2 to 4 give "association_", and any other type or a missing group ends in
        // "im_".
        if (TextUtils.isEmpty(prefix) && group != null) {
            switch (group.type) {
                case 1:
                    prefix = "room_";
                    break;
                case 2:
                case 3:
                case 4:
                    prefix = "association_";
                    break;
                default:
                    break;
            }
        }
        return TextUtils.isEmpty(prefix) ? "im_" : prefix;
    }
}
