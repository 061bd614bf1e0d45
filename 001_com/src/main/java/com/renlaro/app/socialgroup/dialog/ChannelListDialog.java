package com.renlaro.app.socialgroup.dialog;

import com.renlaro.app.socialgroup.R;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;

import com.renlaro.app.businessbase.gundamadapter.BaseBizBottomSheetFragment;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.socialgroup.model.SocialChannelListModel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.view.DialogToolBar;
import com.renlaro.app.socialgroup.view.ItemClickListener;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;

import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChannelListDialog extends BaseBizBottomSheetFragment implements NotificationObserver {
    private DialogToolBar toolBar;
    private RecyclerView recyclerView;
    private StateView stateView;

    private long gameId;
    private long socialGroupId;

    private ReplyAdapter adapter;

    private LoadMoreView loadMoreView;

    private SocialChannelListModel dataSource;

    private List<SocialChannel> channels = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getExtras();
        socialGroupId = BundleUtils.getLong(bundle, "socialGroupId");
        gameId = BundleUtils.getLong(bundle, "gameId");
    }

    @Override
    protected View createSheetContent(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_channel_list, parent, false);
    }

    @Override
    protected boolean isContentScrolled() {
        return recyclerView.canScrollVertically(-1);
    }

    @Override
    protected boolean canDragDown() {
        return recyclerView.canScrollVertically(1);
    }

    @Override
    protected void onSheetViewCreated(Bundle savedInstanceState) {
        super.onSheetViewCreated(savedInstanceState);
        toolBar = (DialogToolBar) findViewById(R.id.tool_bar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_child_channel);
        stateView = (StateView) findViewById(R.id.state_view);

        stateView.setOnErrorToRetryClickListener(v -> loadChannels());
        stateView.setOnEmptyViewBtnClickListener(v -> loadChannels());

        setupViews();
        loadChannels();
        EventRegistry.getInstance().registerForKey("notification_message_group_unread_count_changed", this);
        EventRegistry.getInstance().registerForKey("channel_name_change", this);

        BizLogBuilder.map("association_module_ch_all")
            .putValue("status", "sq").putValue("game_id", gameId).commitAsync();
    }

    @Override
    protected void onSheetViewDestroyed() {
        super.onSheetViewDestroyed();
        Framework.getInstance().getNavigator().removeObserver("notification_message_group_unread_count_changed", this);
        Framework.getInstance().getNavigator().removeObserver("channel_name_change", this);
    }

    private void setupViews() {
        toolBar.setTitle("子频道");
        toolBar.setOnCloseListener(v -> dismissSheet());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = DensityUtil.dp2px(getContext(), 6.0f);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = DensityUtil.dp2px(getContext(), 12.0f);
                }
            }
        });

        MultiTypeHolderFactory holderFactory = new MultiTypeHolderFactory();
        holderFactory.register(0, ChildChannelViewHolder.LAYOUT_ID, ChildChannelViewHolder.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holderFactory.setCreatedListener(new MultiTypeHolderFactory.OnViewHolderCreatedListener() {
            @Override
            public void onCreated(int i, BaseViewHolder baseViewHolder) {
                if (baseViewHolder instanceof ChildChannelViewHolder) {
                    ChildChannelViewHolder vh = (ChildChannelViewHolder) baseViewHolder;
                    vh.gameId = gameId;
                    vh.socialGroupId = socialGroupId;
                }
            }
        });

        adapter = new ReplyAdapter(getContext(), new ArrayList(), holderFactory);
        recyclerView.setAdapter(adapter);

        loadMoreView = LoadMoreView.createRecyclerDefault(adapter, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreView.showIdle();
                loadMoreChannels();
            }
        });

    }

    private void loadChannels() {
        stateView.setState(StateView.ContentState.LOADING);
        getDataSource().loadFirstPage(true, new PagedCallback<List<SocialChannel>, Void>() {
            @Override
            public void onSuccess(List<SocialChannel> data, Void param) {
                stateView.setState(StateView.ContentState.CONTENT);
                for (SocialChannel channel : data) {
                    if (channel != null) {
                        channel.unReadCount = MessageCenter.getInstance().getUnreadCount(channel.groupId);
                    }
                }
                channels.clear();
                channels.addAll(data);
                adapter.setData((Collection) channels);
                if (dataSource.hasNext()) {
                    loadMoreView.showIdle();
                } else {
                    loadMoreView.showNoMore();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                stateView.setState(StateView.ContentState.ERROR);
                stateView.setErrorTxt(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
            }
        });
    }

    private void loadMoreChannels() {
        getDataSource().loadNextPage(new PagedCallback<List<SocialChannel>, Void>() {
            @Override
            public void onSuccess(List<SocialChannel> data, Void param) {
                for (SocialChannel channel : data) {
                    if (channel != null) {
                        channel.unReadCount = MessageCenter.getInstance().getUnreadCount(channel.groupId);
                    }
                }
                channels.addAll(data);
                adapter.setData((Collection) channels);
                if (dataSource.hasNext()) {
                    loadMoreView.showIdle();
                } else {
                    loadMoreView.showNoMore();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                loadMoreView.showLoadFailed();
            }
        });
    }

    @Override
    public void onContentViewCreated() {

    }

    protected SocialChannelListModel createDataSource() {
        return new SocialChannelListModel(socialGroupId);
    }

    protected SocialChannelListModel getDataSource() {
        if (null == dataSource) {
            dataSource = createDataSource();
        }
        return dataSource;
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        if ("notification_message_group_unread_count_changed".equals(notification.name)) {
            final long groupId = BundleUtils.getLong(notification.data, "imGroupId");
            final int unReadCount = BundleUtils.getInt(notification.data, "unReadCount");
            int pos = 0;
            for (SocialChannel channel : channels) {
                if (channel != null && channel.groupId == groupId) {
                    channel.unReadCount = unReadCount;
                    adapter.notifyDataItem(pos);
                    return;
                }
                pos++;
            }
        } else if ("channel_name_change".equals(notification.name)) {
            long socialChannelId = BundleUtils.getLong(notification.data, "socialChannelId");
            String socialChannelName = BundleUtils.getString(notification.data, "socialChannelName");
            int pos = 0;
            for (SocialChannel channel : channels) {
                if (channel != null && channel.socialChannelId == socialChannelId) {
                    channel.name = socialChannelName;
                    adapter.notifyDataItem(pos);
                    break;
                }
                pos++;
            }
        }
    }

    public static class ChildChannelViewHolder extends BaseViewHolder {

        public static final int LAYOUT_ID = R.layout.vh_socialgroup_child_channel;

        private ImageLoadView iconView;
        private TextView nameView;
        private TextView unreadCountView;
        private TextView entryView;
        private View unreadDot;

        public long gameId;
        public long socialGroupId;

        public ChildChannelViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageLoadView) findView(R.id.iv_child_channel_icon);
            nameView = (TextView) findView(R.id.tv_child_channel_name);
            unreadCountView = (TextView) findView(R.id.tv_channel_unread_count);
            unreadDot = findView(R.id.view_chanel_unread_dot);
            entryView = (TextView) findView(R.id.tv_child_channel_entry);
        }

        @Override
        public void setData(Object o) {
            bind((SocialChannel) o);
        }

        public void bind(SocialChannel channel) {
            super.setData(channel);
            if (channel == null) {
                return;
            }

            nameView.setText(channel.name);

            if (channel.unReadCount == Integer.MIN_VALUE) {
                // 没有未读数
                unreadDot.setVisibility(View.VISIBLE);
                unreadCountView.setVisibility(View.GONE);
            } else {
                unreadDot.setVisibility(View.GONE);
                unreadCountView.setVisibility(channel.unReadCount > 0 ? View.VISIBLE : View.GONE);
                unreadCountView.setText(channel.unReadCount > 99 ? "\u00b7\u00b7\u00b7" : String.valueOf(channel.unReadCount));
            }


            Drawable iconLeft = ContextCompat.getDrawable(itemView.getContext(),
                R.drawable.cg_community_icon_chat_l);
            Drawable iconRight = ContextCompat.getDrawable(itemView.getContext(),
                R.drawable.cg_community_icon_content_l);
            // 类型1使用聊天图标，其余使用内容图标
            int type = channel.type == 1 ? 1 : 0;
            iconView.setImageDrawable(type == 0 ? iconRight : iconLeft);

            itemView.setOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    if (ChildChannelViewHolder.this.getListener() instanceof View.OnClickListener) {
                        ((View.OnClickListener) ChildChannelViewHolder.this.getListener()).onClick(v);
                    }

                    PageType.socialChannelPage.jumpWithParams(new BundleBuilder()
                        .putLong("socialGroupId", socialGroupId)
                        .putLong("socialChannelId", channel.socialChannelId)
                        .getBundle());

                    BizLogBuilder.map("association_chlist_click")
                        .putValue("status", "sq")
                        .putValue("game_id", gameId)
                        .putValue("ch_id", channel.socialChannelId)
                        .putValue("ch_name", channel.name)
                        .commitAsync();
                }
            });
        }
    }
}
