/*
 * Builds the large swipeable card carousel for the index page. The holder wires a Banner and a
 * MiniCardIndicator to a list of TypedItem entries and acts as the Banner's ItemViewFactory,
 * creating one CommunityLargeCard page per entry. A page renders its IndexItem in one of two ways:
 * a community card shows a looping comment flipper and channel labels, and any other IndexItem
 * shows an optional editor comment instead. Pages are created paused; the Banner page listener
 * resumes the selected page and pauses the unselected one. Resuming registers the page for
 * framework notifications and with CardItemUpdateModel, and pausing undoes both, so comment and
 * chat-count updates reach only resumed pages.
 */
package com.renlaro.app.index.ui.viewholder;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.PageRegistration;
import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.ui.flipper.ListFlipper;
import com.renlaro.app.index.model.entity.CardItemNewInfo;
import com.renlaro.app.index.model.entity.CommunityCardItem;
import com.renlaro.app.index.model.entity.GameCardItem;
import com.renlaro.app.index.model.entity.IndexItem;
import com.renlaro.app.index.model.entity.LiveCardItem;
import com.renlaro.app.index.ui.view.banner.Banner;
import com.renlaro.app.index.ui.view.banner.ItemViewFactory;
import com.renlaro.app.index.ui.view.banner.MiniCardIndicator;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.CardItemUpdateModel;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.FormatUtils;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.List;

/**
 * Holds the views of the outer carousel row, which are looked up once in the constructor. It also
 * serves as the factory the Banner calls to build each page.
 */
public class CommunityLargeCardViewHolder implements ItemViewFactory<TypedItem> {

    public static final int layoutId = R.layout.cg_index_layout_maincard;
    View itemView;
    Banner banner;
    MiniCardIndicator indicator;
    TextView tipsText;
    ImageView foldIcon;

    View moreLayout;
    private View.OnClickListener moreClickListener;

    /**
     * onNotify branches on exactly these three notification names. resume registers the page with
     * EventRegistry and pause unregisters it.
     */
    @PageRegistration(value = {commentActionName, "ACTION_UPDATA_COMMUNITYCARD_DATA", "ACTION_UPDATA_RECALL_DAMAKU_DATA"})
    public static class CommunityLargeCard extends FrameLayout implements NotificationObserver {
        // This is the entry shown by the page, set by setData. resume and pause hand the same
        // object to CardItemUpdateModel, so setData must run before either is called, as
        // createView ensures.
        IndexItem data;
        ImageLoadView gameCover;
        TextView eventTitle;
        ListFlipper commentList;

        View infoLayout;
        View channelLayout;
        TextView chatNumText;
        TextView roomNumText;
        TextView toolsText;
        TextView topicChannel1Text;
        TextView topicChannel2Text;

        View editorLayout;
        ImageLoadView editorAvatar;
        TextView editorRecommendationText;

        // The layout is inflated straight into this FrameLayout, which makes the card its own
        // root. The view lookups must come before adjustSize, because adjustSize writes into the
        // layout params of gameCover and commentList.
        public CommunityLargeCard(@NonNull Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.cg_index_maincard_item, this, true);
            gameCover = (ImageLoadView) findViewById(R.id.game_cover);
            eventTitle = (TextView) findViewById(R.id.event_title);
            commentList = (ListFlipper) findViewById(R.id.comment_list);
            infoLayout = findViewById(R.id.info_layout);
            channelLayout = findViewById(R.id.channel_layout);
            chatNumText = (TextView) findViewById(R.id.chat_num_tv);
            roomNumText = (TextView) findViewById(R.id.room_num_tv);
            toolsText = (TextView) findViewById(R.id.tools_tv);
            topicChannel1Text = (TextView) findViewById(R.id.topic_channel_1);
            topicChannel2Text = (TextView) findViewById(R.id.topic_channel_2);
            editorLayout = findViewById(R.id.editor_layout);
            editorAvatar = (ImageLoadView) findViewById(R.id.editor_avater);
            editorRecommendationText = (TextView) findViewById(R.id.editor_recommendation_tv);

            MultiTypeHolderFactory factory = new MultiTypeHolderFactory();
            // Type 0 is the only view type registered for the flipper, and it is backed by
            // LargeCardCommentViewHolder.
            factory.register(0, LargeCardCommentViewHolder.LAYOUT_RES, LargeCardCommentViewHolder.class);
            commentList.setViewHolderFactory(factory);
            // Looping makes the flipper wrap from its last comment back to the first instead of
            // stopping.
            commentList.setLoop(true);
            adjustSize();
        }


        // Sets the cover to 60% of the screen height. It then uses the height-to-width ratio to
        // choose how many comment rows the flipper shows and how tall it is, so that taller
        // screens get more rows.
        private void adjustSize() {
            gameCover.getLayoutParams().height = (int) (DensityUtil.getScreenHeight() * 0.6f);
            float u = (float) DensityUtil.getScreenHeight() / (float) DensityUtil.getScreenWidth();
            // Worked ratios: 1080x2400 gives 2.22, above 26/12 (about 2.167), so 4 rows at 118dp.
            // 1080x2160 gives 2.0, so 3 rows at 90dp. 1080x1920 gives exactly 16/9, which fails
            // the strict > test and falls to 2 rows at 62dp.
            if (u > 26 / 12.0f) {
                commentList.setItemMaxCount(4);
                commentList.getLayoutParams().height = DensityUtil.dip2px(getContext(), 118);
            } else if (u > 16 / 9.f && u <= 26 / 12.0f) {
                commentList.setItemMaxCount(3);
                commentList.getLayoutParams().height = DensityUtil.dip2px(getContext(), 90);
            } else {
                commentList.setItemMaxCount(2);
                commentList.getLayoutParams().height = DensityUtil.dip2px(getContext(), 62);
            }
        }

        // Fills the shared parts first: the cover, the room label and the tool label. It then
        // switches on the entry type. The title is re-anchored above whichever block sits under
        // it: the comment list for community cards, or the editor block when an editor comment
        // exists. The old ABOVE rule is removed before the new one is added.
        public void setData(IndexItem data) {
            this.data = data;
            ImageLoadHelper.loadImage(gameCover, data.bgUrl,new ImageLoader.ImageOptions().fadeIn(
                    true).placeholder(R.color.color_bg).error(R.color.color_bg));
            // A positive roomCount puts the number in front of the room label, so 5 gives a label
            // starting with 5. A count of zero or less shows the bare label. When there is no room
            // at all, the label is removed from layout.
            if (data.hasRoom()) {
                roomNumText.setVisibility(VISIBLE);
                if (data.roomCount > 0) {
                    roomNumText.setText(data.roomCount + "个开黑房间");
                } else {
                    roomNumText.setText("开黑房间");
                }
            } else {
                roomNumText.setVisibility(GONE);

            }
            if (!TextUtils.isEmpty(data.toolName)) {
                toolsText.setText(data.toolName);
                toolsText.setVisibility(VISIBLE);
            } else {
                toolsText.setVisibility(GONE);
            }

            if (data instanceof CommunityCardItem) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) eventTitle.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ABOVE);
                layoutParams.addRule(RelativeLayout.ABOVE, commentList.getId());
                editorLayout.setVisibility(GONE);
                CommunityCardItem communityCardItem = (CommunityCardItem) data;
                // Sets the flag on the entity object itself, the same instance held in the
                // carousel's item list.
                communityCardItem.isLargeCard = true;
                eventTitle.setText(communityCardItem.socialName);
                commentList.setVisibility(VISIBLE);
                // The flipper is emptied on every bind. Comments for this card are then added only
                // by the comment notification in onNotify.
                commentList.clear();
                infoLayout.setVisibility(VISIBLE);
                // The first channel fills the first label and its tag. With a single channel, the
                // second label gets empty text and its tag is not set here. With no channels, the
                // row is hidden but still takes up space.
                if (communityCardItem.socialChannelList != null && communityCardItem.socialChannelList.size() > 0) {
                    channelLayout.setVisibility(VISIBLE);
                    topicChannel1Text.setText(communityCardItem.socialChannelList.get(0).name);
                    // Both the channel entity and its name are stored on the label, the entity as
                    // the view tag.
                    topicChannel1Text.setTag(communityCardItem.socialChannelList.get(0));
                    topicChannel2Text.setText(communityCardItem.socialChannelList.size() > 1 ? communityCardItem.socialChannelList.get(1).name : "");
                    if (communityCardItem.socialChannelList.size() > 1) {
                        topicChannel2Text.setTag(communityCardItem.socialChannelList.get(1));
                    }
                } else {
                    channelLayout.setVisibility(INVISIBLE);
                }
            } else {
                // Non-community entries have no comment flipper. The editor block appears only
                // when an editor comment exists; otherwise it is removed and the title keeps its
                // existing anchor.
                if (data.getEditorComment() != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) eventTitle.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.ABOVE);
                    layoutParams.addRule(RelativeLayout.ABOVE, editorLayout.getId());
                    editorLayout.setVisibility(VISIBLE);
                    ImageLoadHelper.loadImage(editorAvatar, data.getEditorComment().avatarUrl);
                    editorRecommendationText.setText(data.getEditorComment().comment);
                } else {
                    editorLayout.setVisibility(GONE);
                }
                eventTitle.setText(data.gameTitle);
                commentList.setVisibility(GONE);
                // INVISIBLE rather than GONE keeps the info and channel rows taking up space, so
                // the title position matches the community layout.
                infoLayout.setVisibility(INVISIBLE);
                channelLayout.setVisibility(INVISIBLE);
            }
        }

        // Plays a staggered fade-and-slide-in over 280ms each. The title starts first, then the
        // comment list and editor block at 80ms, the info row at 160ms and the channel row at
        // 240ms. Each view moves back to translationY 0 from wherever hideAnimations left it.
        private void showAnimations() {
            eventTitle.animate().alpha(1).translationY(0).setDuration(280).start();
            commentList.animate().alpha(1).translationY(0).setDuration(280).setStartDelay(80).start();
            infoLayout.animate().alpha(1).translationY(0).setDuration(280).setStartDelay(160).start();
            channelLayout.animate().alpha(1).translationY(0).setDuration(280).setStartDelay(240).start();
            editorLayout.animate().alpha(1).translationY(0).setDuration(280).setStartDelay(80).start();

        }

        // Delays the entry animation by 320ms through the shared showRunnable, so that a pause
        // arriving within that window can still cancel it.
        private void scheduleShow() {
            postDelayed(showRunnable, 320);
        }

        // Drops any pending show, cancels running animators, and snaps alpha to 0 at once. It then
        // moves the views 24dp down so the next showAnimations slides them up into place. Because
        // createView calls pause, every new page starts in this hidden state.
        private void hideAnimations() {
            removeCallbacks(showRunnable);
            eventTitle.animate().cancel();
            commentList.animate().cancel();
            infoLayout.animate().cancel();
            channelLayout.animate().cancel();

            eventTitle.setAlpha(0);
            commentList.setAlpha(0);
            infoLayout.setAlpha(0);
            channelLayout.setAlpha(0);
            eventTitle.animate().translationY(DensityUtil.dip2px(getContext(), 24)).alpha(0).start();
            commentList.animate().translationY(DensityUtil.dip2px(getContext(), 24)).alpha(0).start();
            infoLayout.animate().translationY(DensityUtil.dip2px(getContext(), 24)).alpha(0).start();
            channelLayout.animate().translationY(DensityUtil.dip2px(getContext(), 24)).alpha(0).start();
            editorLayout.animate().translationY(DensityUtil.dip2px(getContext(), 24)).alpha(0).start();


        }

        // A single Runnable instance is kept so that removeCallbacks in hideAnimations matches the
        // exact object posted by scheduleShow.
        Runnable showRunnable = () -> showAnimations();

        // Schedules the entry animation, starts the comment flipper, and subscribes to
        // notifications. It also adds this page's entry to CardItemUpdateModel.
        protected void resume() {
            scheduleShow();
            commentList.start();
            EventRegistry.getInstance().register(this);
            CardItemUpdateModel.getInstance().addIndexItem(data);
        }

        // Reverses resume in the same order of concerns, then hides the views so the next resume
        // animates them in again.
        protected void pause() {
            commentList.stop();
            EventRegistry.getInstance().unregister(this);
            CardItemUpdateModel.getInstance().removeIndexItem(data);
            hideAnimations();
        }

        // Comment updates need both gameId and socialGroupId to match, and apply only to community
        // entries. Chat-count updates need only a gameId match, for any entry type. Recall updates
        // remove the carried comment without any id check.
        @Override
        public void onNotify(FrameworkNotification notification) {
            if (notification.name.equals(commentActionName) && data instanceof CommunityCardItem) {
                if (notification.data.getLong("gameId") == ((CommunityCardItem) data).gameId
                        && notification.data.getLong("socialGroupId") == ((CommunityCardItem) data).groupId) {
                    int messageId = notification.data.getInt("message_id", -1);
                    CardItemNewInfo.RoomDanmakuInfo roomDanmakuInfo = (CardItemNewInfo.RoomDanmakuInfo) notification.data.getSerializable("data");
                    // The hasItem check keeps a repeated delivery of the same comment from being
                    // added twice, as judged by the flipper's own equality.
                    if (!commentList.hasItem(TypedItem.wrap(roomDanmakuInfo))) {
                        commentList.addItem(TypedItem.wrap(roomDanmakuInfo));
                    }
                }
            } else if (notification.name.equals("ACTION_UPDATA_COMMUNITYCARD_DATA")) {
                // A payload with gamePlayingNum 0 still shows the label with a count of 0. A
                // negative count or a missing payload hides the label.
                if (notification.data.getLong("gameId") == data.gameId) {
                    CardItemNewInfo.GamePlayerNum gamePlayerNum = (CardItemNewInfo.GamePlayerNum) BundleUtils.getParcelable(notification.data, "data");
                    if (gamePlayerNum != null && gamePlayerNum.gamePlayingNum >= 0) {
                        chatNumText.setText(FormatUtils.formatCount(gamePlayerNum.gamePlayingNum) + "人正在热聊");
                        chatNumText.setVisibility(VISIBLE);
                    } else {
                        chatNumText.setVisibility(GONE);
                    }
                }
            } else if (notification.name.equals("ACTION_UPDATA_RECALL_DAMAKU_DATA")) {
                String messageId = notification.data.getString("message_id");
                CardItemNewInfo.RoomDanmakuInfo roomDanmakuInfo = (CardItemNewInfo.RoomDanmakuInfo) notification.data.getSerializable("data");
                // A null payload is ignored. Otherwise the comment wrapped from the payload is
                // removed from this page's flipper.
                if (roomDanmakuInfo != null) {
                    commentList.removeItem(
                            TypedItem.wrap(roomDanmakuInfo)
                    );
                }
            }
        }
    }

    /**
     * 评论更新指令
     */
    public final static String commentActionName = "ACTION_UPDATA_LARGE_COMMUNITYCARD_COMMENT_DATA";


    /**
     * The row must contain every id looked up here. bindData, resume and pause all use banner and
     * indicator directly.
     */
    public CommunityLargeCardViewHolder(View itemView) {
        this.itemView = itemView;
        banner = (Banner) itemView.findViewById(R.id.community_large_card);

        indicator = (MiniCardIndicator) itemView.findViewById(R.id.community_minicard_indicator);

        tipsText = (TextView) itemView.findViewById(R.id.slide_tips);
        foldIcon = (ImageView) itemView.findViewById(R.id.fold_iv);

        moreLayout = itemView.findViewById(R.id.more_layout);
    }

    /**
     * 创建视图
     *
     * @param context  bannerView的context对象
     * @param position 当前页面位置下标, 方便确定页面位置
     * @param data     当前位置对应的数据
     * @return 生成的View对象
     */
    @Override
    public View createView(Context context, int position, TypedItem data) {
        // Each page is built, bound and then paused straight away, so it starts hidden and
        // unsubscribed. The Banner's onPageSelected later resumes it.
        CommunityLargeCard view = new CommunityLargeCard(context);
        view.setData((IndexItem) data.getEntry());
        view.pause();
        return view;
    }

    /**
     * Links the indicator to the banner and configures the banner with auto-play off. Pages are
     * supplied by setPages, which is called last, after the factory, indicator and both listeners
     * are in place.
     */
    public void bindData(List<TypedItem> items) {
        indicator.set(items);
        indicator.setListener(new MiniCardIndicator.IndicatorListener() {
            @Override
            public void onItemClick(int position) {
                // An indicator tap calls the page's own click handler, so it behaves exactly like
                // tapping that page.
                banner.getPageView(position).callOnClick();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        banner.setItemViewFactory(this).setAutoPlay(false).setIndicator(indicator, false)
                .setPageListener(new Banner.PageListener() {
                    // The first selection is the initial display rather than a user switch. It
                    // logs only the show event, and every later selection also logs a change
                    // event.
                    boolean firstSelect = true;

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }


                    @Override
                    public void onPageSelected(int position) {
                        CommunityLargeCard largeCard = (CommunityLargeCard) banner.getPageView(position);
                        largeCard.resume();
                        // When a page carries a tag, the tag is cast to a second
                        // CommunityLargeCard and resumed along with the page.
                        if (largeCard.getTag() != null) {
                            ((CommunityLargeCard) largeCard.getTag()).resume();
                        }
                        // The change event records whether the switch came from a slide or a
                        // click, using banner.isSwitchedBySlide.
                        if (!firstSelect) {
                            BizLogBuilder.map("indexgame_change")
                                    .putValue("game_id", ((IndexItem) items.get(position).getEntry()).gameId)
                                    .putValue("position", position)
                                    .putValue("type", banner.isSwitchedBySlide() ? "slide" : "click")
                                    .commitAsync();
                        }
                        firstSelect = false;
                        BizLogBuilder.map("indexgame_show")
                                .putValue("game_id", ((IndexItem) items.get(position).getEntry()).gameId)
                                .putValue("position", position)
                                .commitAsync();
                    }

                    @Override
                    public void onPageUnselected(int i) {
                        // Pauses the page that lost selection, and its tagged companion if any.
                        // This stops its flipper, subscriptions and animations.
                        CommunityLargeCard largeCard = (CommunityLargeCard) banner.getPageView(i);
                        largeCard.pause();
                        if (largeCard.getTag() != null) {
                            ((CommunityLargeCard) largeCard.getTag()).pause();
                        }
                    }
                })
                .setOnPageItemClickListener((view, position) -> {
                    handleItemClick(items, view, position);
                })

                .setPages(items);
    }

    /**
     * Routes a tap by entity type, checked in order. Community cards open the social group page by
     * socialId. Live cards enter their room. A game card enters its fake room when
     * isFakeGameCardItem is true, and otherwise opens the game detail page by gameId. The click
     * event is then logged for every branch.
     */
    private static void handleItemClick(List<TypedItem> items, View view, int position) {
        if (items.get(position).getEntry() instanceof CommunityCardItem) {
            long socialId = ((CommunityCardItem) items.get(position).getEntry()).socialId;
            PageType.socialGroupPage.jumpWithParams(new BundleBuilder().putLong("socialGroupId", socialId).getBundle());
        } else if (items.get(position).getEntry() instanceof LiveCardItem) {
            ServiceLocator.getRoomService().enterRoom(((LiveCardItem) items.get(position).getEntry()).roomId,
                    null);
        } else if (items.get(position).getEntry() instanceof GameCardItem) {
            if (((GameCardItem) items.get(position).getEntry()).isFakeGameCardItem()) {
                ServiceLocator.getRoomService().enterRoom(((GameCardItem) items.get(position).getEntry()).getFakeRoomId(),
                        null);
            } else {
                Navigation.jumpToRouteWithParams(PageType.gameDetailPage, new BundleBuilder().putLong("gameId", ((IndexItem) items.get(position).getEntry()).gameId)
                        .getBundle());
            }
        }
        BizLogBuilder.map("indexgame_click")
                .putValue("game_id", ((IndexItem) items.get(position).getEntry()).gameId)
                .putValue("position", position)
                .commitAsync();
    }

    /**
     * The fold icon turns to 180 degrees when open and back to 0 when closed, animating from its
     * current rotation.
     */
    public void setTitle(String title, boolean isOpen) {
        tipsText.setText(title);
        foldIcon.animate().rotation(isOpen ? 180 : 0);
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        moreLayout.setOnClickListener(listener);
    }

    /**
     * Resumes the banner's current page and its tagged companion. It does nothing when getPageView
     * returns null for the current index.
     */
    public void resume() {
        CommunityLargeCard largeCard = (CommunityLargeCard) banner.getPageView(banner.getCurrentPager());
        if (largeCard != null) {
            largeCard.resume();
            if (largeCard.getTag() != null) {
                ((CommunityLargeCard) largeCard.getTag()).resume();
            }
        }
    }

    /**
     * Mirrors resume for the current page and its tagged companion, with the same null guard.
     */
    public void pause() {
        CommunityLargeCard largeCard = (CommunityLargeCard) banner.getPageView(banner.getCurrentPager());
        if (largeCard != null) {
            largeCard.pause();
            if (largeCard.getTag() != null) {
                ((CommunityLargeCard) largeCard.getTag()).pause();
            }
        }
    }
}
