/*
 * Shows the settings screen of either a social group or one of its channels, with a title, a
 * description, three action buttons and a paged member list. onCreate reads the detail objects
 * from the extras, and isGroup records which kind was passed. Every private getter below picks the
 * group or channel field from that flag. onContentViewCreated binds the views, builds the list
 * adapter and requests the first member page. memberCallback then fills the list, and the
 * loadingMore flag decides whether a page replaces the rows or is appended to them. Rows are
 * either member rows (type 0) or category headers (type 1), each bound by its own nested view
 * holder.
 */
package com.renlaro.app.socialgroup.fragment;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.uikit.DrawableCenterTextView;
import com.renlaro.app.socialgroup.SocialGroupManager;
import com.renlaro.app.socialgroup.model.SocialGroupModel;
import com.renlaro.app.socialgroup.model.SocialMemberList;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannelDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialUser;
import com.renlaro.app.stat.BizLogBuilder;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelSettingFragment extends BaseBizRootViewFragment {

    /**
     * When socialDetail is null, channelDetail must be present, or onCreate throws a
     * NullPointerException on the group id lookup.
     */
    private SocialDetail socialDetail;
    private SocialChannelDetail channelDetail;
    private TextView titleView;
    private TextView descView;
    private View searchButton;
    private View notifyButton;
    private DrawableCenterTextView settingsButton;
    private RecyclerView userListView;
    private StateView stateView;
    private View spaceView;

    private ReplyAdapter adapter;
    private SocialMemberList memberModel;

    /**
     * True while the awaited callback belongs to a next-page load. onSuccess uses it to append
     * rather than replace, and onFailure uses it to show a load-more error instead of the full
     * error state.
     */
    private boolean loadingMore;
    private LoadMoreView loadMoreView;
    private boolean isGroup;
    private SocialGroupModel groupModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are the same keys this fragment uses when it passes the details on from onClick.
        socialDetail = (SocialDetail)BundleUtils.getParcelable(getExtras(), "socialGroupDetails");
        channelDetail = (SocialChannelDetail)BundleUtils.getParcelable(getExtras(), "socialChannelDetails");
        groupModel = (SocialGroupModel)BundleUtils.getParcelable(getExtras(), "socialGroupModel");

        isGroup = (socialDetail != null);
        // The member list is keyed by a social group id, so a channel uses the id of its parent
        // group.
        long socialGroupId = isGroup ? socialDetail.getSocialGroupId() : channelDetail.getSocialGroupId();
        memberModel = new SocialMemberList(socialGroupId);
    }

    @Override
    public View createContentView(LayoutInflater inflater,
                                  ViewGroup container,
                                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_main_setting, container, false);
    }

    @Override
    public void onContentViewCreated() {
        titleView = (TextView)findViewById(R.id.tv_title);
        descView = (TextView)findViewById(R.id.tv_desc);
        searchButton = findViewById(R.id.btn_search);
        notifyButton = findViewById(R.id.btn_notify);
        settingsButton = (DrawableCenterTextView)findViewById(R.id.btn_settings);
        userListView = (RecyclerView)findViewById(R.id.user_list);
        spaceView = findViewById(R.id.space_view);
        // The spacer takes the status bar height so the header starts below the bar.
        spaceView.getLayoutParams().height = DensityUtil.getStatusBarHeight();
        stateView = (StateView)findViewById(R.id.setting_state_view);
        titleView.setText(isGroup ? socialDetail.getSocialName() : channelDetail.getChannelName());
        // Groups and chat channels share the chat icon; only content channels get the content
        // icon.
        titleView.setCompoundDrawablesWithIntrinsicBounds(isGroup ? R.drawable.cg_community_icon_chat_gray_nor :
            channelDetail.isContentChannel() ? R.drawable.cg_community_icon_content_gray_nor : R.drawable.cg_community_icon_chat_gray_nor, 0, 0, 0);
        descView.setText(isGroup ? socialDetail.getSocialDesc() : channelDetail.getChannelDesc());
        settingsButton.setText(isGroup ? "社群详情" : "频道设置");
        settingsButton.setCompoundDrawablesWithIntrinsicBounds(isGroup ? R.drawable.cg_community_icon_information : R.drawable.cg_community_icon_channel_setting,
            0, 0, 0);
        // All three buttons go to this fragment's onClick, which tells them apart by comparing the
        // clicked view with each field.
        searchButton.setOnClickListener(this);
        notifyButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        initUserList();

        stateView.setState(StateView.ContentState.LOADING);
        // Both retry paths reload from the first page with load(true, ...). loadingMore is
        // reset here, so a retry replaces the list rather than appending to it.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingMore = false;
                stateView.setState(StateView.ContentState.LOADING);
                memberModel.loadFirstPage(true, memberCallback);
            }
        });
        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingMore = false;
                stateView.setState(StateView.ContentState.LOADING);
                memberModel.loadFirstPage(true, memberCallback);
            }
        });

        // loadingMore is still false here, so this first result replaces the empty list.
        memberModel.loadFirstPage(true, memberCallback);
    }

    /**
     * Used only for the online header count. A channel reads it from its group info.
     */
    private int getOnlineNumber() {
        return isGroup ? socialDetail.getOnlineNumber() : channelDetail.socialGroupInfo.onlookNumber;
    }

    private void initUserList() {
        userListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each row's view type is the type given when the item was wrapped: 0 for a member, 1 for
        // a category header.
        MultiTypeHolderFactory<TypedItem> factory = new MultiTypeHolderFactory<>(new MultiTypeHolderFactory.PositionConverter<TypedItem>() {
            @Override
            public int convert(List<TypedItem> dataList, int position) {
                return dataList.get(position).getItemType();
            }
        });
        // Member rows get this listener. A tap opens the user info dialog, built from the group or
        // channel values the getters choose.
        factory.register(0, SocialUserViewHolder.C, SocialUserViewHolder.class, new UserActionListener() {
            @Override
            public void onUserClick(long userId) {
                SocialGroupManager.getInstance().showAssociationUserInfoDialog(false, isGroup, getGameId(), getMainChannelId(), getImGroupId(),
                    getUserRole(), "社群设置页", userId, getSocialGroupId(), groupModel);
            }

            @Override
            public void onUserLongClick(long userId, String userName) {
                // Long-pressing yourself does nothing, and so does any long press when the current
                // user is not a member. Otherwise an event asks the group chat to mention that
                // user by id and name.
                if (userId == ServiceLocator.getAccountService().getUserId()) return;
                if (!isMember()) return;
                EventRegistry.getInstance()
                    .sendEvent("notification_group_chat_at_one_user", new BundleBuilder()
                        .putLong("userId", userId)
                        .putString("userName", userName)
                        .putString("imGroupId", String.valueOf(getImGroupId()))
                        .getBundle());
            }
        });
        factory.register(1, SocialUserCategoryTitleViewHolder.C, SocialUserCategoryTitleViewHolder.class);

        // The adapter starts empty; memberCallback fills it once the first page arrives.
        List<TypedItem<SocialUser>> data = new ArrayList<>();
        adapter = new ReplyAdapter(getContext(), data, factory);
        userListView.setAdapter(adapter);

        loadMoreView = LoadMoreView.createWithTips(adapter, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Marks the following callback as a page append, so onSuccess adds items instead
                // of replacing the list. A first-page retry clears this flag.
                loadingMore = true;
                loadMoreView.showIdle();
                memberModel.loadNextPage(memberCallback);
            }
        });
        loadMoreView.setAutoLoadMore(true);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. The branches below then act only on this
        // fragment's own three buttons.
        super.onClick(v);
        if (v == notifyButton) {
            // A non-member first sees the not-member dialog. The notice page opens only when that
            // dialog's callback reports success, and a failure shows a toast with the rewritten
            // error text.
            if (!isMember()) {
                groupModel.showNotMemberDialog(getSocialGroupId(), new PagedCallback<SocialDetail, List<SocialChannel>>() {
                    @Override
                    public void onSuccess(SocialDetail socialDetail, List<SocialChannel> list) {
                        openNoticePage();
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, message));
                    }
                });
            } else {
                openNoticePage();
            }
            // The stat event is logged on every notify click, whether or not the notice page
            // opens. Channel events add "nr" for content channels, "lt" otherwise, and the channel
            // id.
            if (isGroup) {
                BizLogBuilder.map("association_detailed_notice")
                    .putValue("game_id", getGameId())
                    .commitAsync();
            } else {
                BizLogBuilder.map("ch_detailed_notice")
                    .putValue("game_id", getGameId())
                    .putValue("type", channelDetail.isContentChannel() ? "nr" : "lt")
                    .putValue("ch_id", channelDetail.getChannelId())
                    .commitAsync();
            }
        } else if (v == searchButton) {
            // Search has no page yet and only shows a toast.
            ToastUtils.showAppShortToast("功能开发中");
        } else if (v == settingsButton) {
            // Passes the same detail object and model on under the keys this fragment reads in
            // onCreate.
            if (isGroup) {
                PageType.socialGroupDetailsDialog.jumpWithParams(new BundleBuilder()
                    .putParcelable("socialGroupDetails", socialDetail)
                    .putParcelable("socialGroupModel", groupModel)
                    .getBundle());
                BizLogBuilder.map("association_detailed_setup")
                    .putValue("game_id", getGameId())
                    .commitAsync();
            } else {
                PageType.socialChannelSettingPage.jumpWithParams(new BundleBuilder()
                    .putParcelable("socialChannelDetails", channelDetail)
                    .putParcelable("socialGroupModel", groupModel)
                    .getBundle());
                BizLogBuilder.map("ch_detailed_setup")
                    .putValue("game_id", getGameId())
                    .putValue("type", channelDetail.isContentChannel() ? "nr" : "lt")
                    .putValue("ch_id", channelDetail.getChannelId())
                    .commitAsync();
            }
        }
    }

    private long getImGroupId() {
        return isGroup ? socialDetail.getImGroupId() : channelDetail.getImGroupId();
    }

    private int getUserRole() {
        return isGroup ? socialDetail.getUserRole() : channelDetail.getUserRole();
    }

    private long getSocialGroupId() {
        return isGroup ? socialDetail.getSocialGroupId() : channelDetail.getSocialGroupId();
    }

    private long getMainChannelId() {
        // A group's main channel comes from its group info; a channel uses its own id.
        return isGroup ? socialDetail.socialGroupInfo.mainChannelId : channelDetail.getChannelId();
    }

    private boolean isMember() {
        return isGroup ? socialDetail.isMember() : channelDetail.isMember();
    }

    private long getGameId() {
        return isGroup ? socialDetail.getGameId() : channelDetail.getGameId();
    }

    /**
     * Both branches open the same notification page. The channel variant adds the channel id and
     * uses the channel name as socialName.
     */
    private void openNoticePage() {
        if (isGroup) {
            openGroupNotice();
        } else {
            openChannelNotice();
        }
    }

    private void openGroupNotice() {
        PageType.socialGroupNotificationSettingPage.jumpWithParams(new BundleBuilder()
            .putLong("socialGroupId", socialDetail.getSocialGroupId())
            .putString("socialName", socialDetail.getSocialName())
            .getBundle());
    }

    private void openChannelNotice() {
        // Keeps the group id alongside the channel id, so the page gets both.
        PageType.socialGroupNotificationSettingPage.jumpWithParams(new BundleBuilder()
            .putLong("socialGroupId", channelDetail.getSocialGroupId())
            .putLong("socialChannelId", channelDetail.getChannelId())
            .putString("socialName", channelDetail.getChannelName())
            .getBundle());
    }

    /**
     * Shared by the first load, both retries and every next-page load. Its result is read against
     * loadingMore at the moment it arrives.
     */
    private PagedCallback memberCallback = new PagedCallback<SocialMemberList.MemberListResult, Integer>() {
        @Override
        public void onSuccess(SocialMemberList.MemberListResult result, Integer totalToGo) {
            // Any success, even an empty page, leaves the loading or error state.
            stateView.setState(StateView.ContentState.CONTENT);

            // An empty page ends paging without touching the list. If it is a first-page retry,
            // the rows already shown stay.
            if (result.isEmpty()) {
                loadMoreView.showNoMore();
                return;
            }

            List<TypedItem> newData = new ArrayList<>();

            // Category headers and the manager block appear only on the first page (pageIndex 1). On later
            // pages the list is a flat run of members.
            if (result.getAdminCount() > 0 && result.pageIndex == 1) {
                newData.add(TypedItem.wrapWithType(new CategoryHeader(result.getAdminCount(), "管理员"), 1));
                // Admins are wrapped as type 0, so they render as ordinary member rows under their
                // header.
                newData.addAll(TypedItem.wrapListWithType(result.admins, 0));
            }
            if (result.getOnlineUserCount() > 0 && result.pageIndex == 1) {
                // The header count comes from getOnlineNumber(), not from getOnlineUserCount(). The
                // two can differ.
                newData.add(TypedItem.wrapWithType(new CategoryHeader(getOnlineNumber(), "在线用户"), 1));
            }
            // Online users are added on every page, and the first page lists them after the
            // admins.
            newData.addAll(TypedItem.wrapListWithType(result.onlineUsers, 0));

            // Drop users that are already shown in the list or earlier in this page
            List<TypedItem> existData = loadingMore ? new ArrayList<TypedItem>(adapter.getModel()) : new ArrayList<TypedItem>();
            Iterator<TypedItem> iterator = newData.iterator();
            while (iterator.hasNext()) {
                TypedItem newItem = iterator.next();
                boolean duplicate = false;
                for (TypedItem existItem : existData) {
                    if (newItem.getEntry() instanceof SocialUser && existItem.getEntry() instanceof SocialUser) {
                        SocialUser newUser = (SocialUser)newItem.getEntry();
                        SocialUser existUser = (SocialUser)existItem.getEntry();
                        if (newUser.userId == existUser.userId) {
                            iterator.remove();
                            duplicate = true;
                            break;
                        }
                    }
                }
                if (!duplicate) {
                    existData.add(newItem);
                }
            }

            // Append for a next page; replace for the first load or a retry.
            if (loadingMore) {
                adapter.addAllItems(newData);
            } else {
                adapter.setData(newData);
            }

            // The model's hasNext, not the size of this page, decides whether more can load.
            if (memberModel.hasNext()) {
                loadMoreView.showIdle();
            } else {
                loadMoreView.showNoMore();
            }
        }

        @Override
        public void onFailure(String errorCode, String message) {
            // A failed next page keeps the rows shown and marks only the load-more footer. A
            // failed first page switches the whole view to the error state.
            if (loadingMore) {
                loadMoreView.showLoadFailed();
            } else {
                stateView.setState(StateView.ContentState.ERROR);
            }
        }
    };

    /**
     * Binds a header row: the category title and its count.
     */
    public static class SocialUserCategoryTitleViewHolder extends BaseViewHolder {
        /**
         * Layout id registered with the factory for type 1.
         */
        public static final int C = R.layout.vh_socialgroup_social_user_category;

        private TextView titleView;
        private TextView countView;

        @Override
        public void setData(Object item) {
            // Expects a CategoryHeader; any other object throws a ClassCastException.
            bindCategory((CategoryHeader)item);
        }

        public SocialUserCategoryTitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_user_category_title);
            countView = itemView.findViewById(R.id.tv_user_category_count);
        }

        public void bindCategory(CategoryHeader category) {
            super.setData(category);
            titleView.setText(category.title);
            countView.setText(String.valueOf(category.count));
        }
    }

    public static class SocialUserViewHolder extends BaseViewHolder {
        /**
         * Layout id registered with the factory for type 0.
         */
        public static final int C = R.layout.vh_socialgroup_social_user;

        private ImageLoadView avatarView;
        private TextView nameView;
        private TextView descView;
        private ImageView onlineStatusView;

        @Override
        public void setData(Object item) {
            // Expects a SocialUser; any other object throws a ClassCastException.
            bindUser((SocialUser)item);
        }

        public SocialUserViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_user_icon);
            nameView = itemView.findViewById(R.id.tv_user_name);
            descView = itemView.findViewById(R.id.tv_user_desc);
            onlineStatusView = itemView.findViewById(R.id.iv_user_online_status);
        }

        public void bindUser(final SocialUser user) {
            super.setData(user);
            ImageLoadHelper.loadImage(avatarView, user.avatar);
            nameView.setText(user.name);
            // Gender 1 shows the boy icon and any other positive value the girl icon. Zero or less
            // sets no drawable here.
            if (user.gender > 0) {
                nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, user.gender == 1 ?
                    R.drawable.cg_gender_boy_icon : R.drawable.cg_gender_girl_icon, 0);
            }
            descView.setText("正在游玩《" + user.playingGameName + "》");
            // The text is always built, then hidden when the game name is null or empty.
            descView.setVisibility(TextUtils.isEmpty(user.playingGameName) ? View.GONE : View.VISIBLE);
            // The online dot shows only when the user reports online.
            onlineStatusView.setVisibility(user.isOnline() ? View.VISIBLE : View.GONE);

            // Listeners are rebuilt on each bind so they capture this row's user. They fire only
            // when the holder's listener is a UserActionListener, such as the one registered for
            // member rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() instanceof UserActionListener) {
                        ((UserActionListener)getListener()).onUserClick(user.userId);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getListener() instanceof UserActionListener) {
                        ((UserActionListener)getListener()).onUserLongClick(user.userId, user.name);
                    }
                    // Returning true consumes the long press, so a click does not also fire
                    // afterward.
                    return true;
                }
            });
        }
    }

    /**
     * Data for a header row. Its count is displayed as given, and the online header takes its
     * count from getOnlineNumber.
     */
    public static class CategoryHeader {
        public int count;
        public String title;

        public CategoryHeader(int count, String title) {
            this.count = count;
            this.title = title;
        }
    }

    /**
     * Member-row callbacks. The long press also passes the user name so a mention can show it.
     */
    public interface UserActionListener {
        void onUserClick(long userId);

        void onUserLongClick(long userId, String userName);
    }
}
