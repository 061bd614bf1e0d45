/*
 * Binds a live-room card: game icon, room or game title, hot flag, a live video stream and the
 * first playing friend. While attached, it receives framework notifications for new danmaku,
 * playing-user updates and recalled danmaku for its room. Recent danmaku are buffered and replayed
 * into the video layout by a main-thread Handler timer. A one-time tips bubble is tied to a shared
 * position and a preference flag. Clicks and impressions go to stat logs, and the VideoPlayable
 * methods let a list controller start and stop playback.
 */
package com.renlaro.app.index.ui.viewholder;

import com.renlaro.app.libraries.channel.R;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;

import com.noober.background.drawable.DrawableCreator;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.index.model.entity.CardItemNewInfo;
import com.renlaro.app.index.model.entity.LiveCardItem;
import com.renlaro.app.index.video.VideoLayoutWrapper;
import com.renlaro.app.index.video.VideoPlayable;
import com.renlaro.app.index.video.VideoReportParams;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.CardItemUpdateModel;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.FormatUtils;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.ArrayList;

/**
 * The three names listed are exactly the ones onNotify branches on.
 */
@PageRegistration(value = {LiveCardViewHolder.DANMAKU_DATA_ACTION, LiveCardViewHolder.PLAYING_USER_DATA_ACTION, "ACTION_UPDATA_RECALL_DAMAKU_DATA"})
public class LiveCardViewHolder extends VideoCardViewHolder<LiveCardItem> implements VideoLayoutWrapper.LiveInfoListener, VideoPlayable {

    public static final int LAYOUT_RES = R.layout.cg_index_live_card_item;

    public static final String DANMAKU_DATA_ACTION = "ACTION_UPDATA_LIVECARD_DANMAKU_DATA";
    public static final String PLAYING_USER_DATA_ACTION = "ACTION_UPDATA_LIVECARD_PLAYINGUSER_DATA";

    // Gap between timer ticks and the delay after each new danmaku, 2 seconds.
    private final long danmakuDelayMillis = 2 * 1000;

    // Static, so shared by every card: -1 means no card has shown the tips yet; after that, only
    // the card at the recorded adapter position may show it.
    public static int tipsShownPosition = -1;

    ImageLoadView gameIcon;
    TextView gameTitle;
    TextView playingNum;
    View friendLayout;
    ImageLoadView friendAvatar;
    TextView friendName;

    View areaLayout;
    View areaButton;
    View itemView;
    ImageView hotIcon;
    ImageView tipsBubble;
    // Buffer of recent danmaku used to refill the video layout; it holds at most 10 because
    // onNotify clears it once it is full, so the 11th item leaves a size of 1.
    ArrayList<CardItemNewInfo.RoomDanmakuInfo> danmakuList;

    Handler handler;

    @Override
    public void setData(LiveCardItem obj) {
        bindItem(obj);
    }

    public LiveCardViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        gameIcon = itemView.findViewById(R.id.gameicon);
        gameTitle = itemView.findViewById(R.id.gametitle);
        playingNum = itemView.findViewById(R.id.gameplay_num);

        videoLayout = itemView.findViewById(R.id.gamevideo);
        friendLayout = itemView.findViewById(R.id.friend_playing_layout);
        friendAvatar = itemView.findViewById(R.id.friend_avatar);
        friendName = itemView.findViewById(R.id.playing_friend_username);

        areaLayout = itemView.findViewById(R.id.area_layout);
        areaButton = itemView.findViewById(R.id.areabtn);
        hotIcon = itemView.findViewById(R.id.hot_iv);
        tipsBubble = itemView.findViewById(R.id.tips_bubble);
        danmakuList = new ArrayList<>(10);

        // 处理弹幕的计时器
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                // Every dispatched message, what 0 or the holder's hashCode, refills the layout
                // from the buffer when it shows nothing. It then reschedules the hashCode message,
                // so once started the loop repeats every 2 s until notifyDetached removes it;
                // removing first keeps only one copy pending.
                if (!videoLayout.hasDanmakuItems()) {
                    videoLayout.addDanmakuList(danmakuList);
                }
                if (handler.hasMessages(LiveCardViewHolder.this.hashCode())) {
                    handler.removeMessages(LiveCardViewHolder.this.hashCode());
                }
                handler.sendEmptyMessageDelayed(LiveCardViewHolder.this.hashCode(), danmakuDelayMillis);
                super.dispatchMessage(msg);
            }
        };
    }

    public void bindItem(LiveCardItem item) {
        // The title prefers roomName and falls back to gameTitle when roomName is empty.
        super.setData(item);
        ImageLoadHelper.loadImage(gameIcon, item.gameIconUrl, new ImageLoader.ImageOptions()
                .circle(true)
                .placeholder(R.color.color_fg_1)
                .error(R.color.color_fg_1));
        gameTitle.setText(item.roomName);
        if (TextUtils.isEmpty(item.roomName)) {
            gameTitle.setText(item.gameTitle);
        }
        hotIcon.setVisibility(item.isHot() ? View.VISIBLE : View.GONE);
        bindLiveVideo(item);

        // A new 6 dp rounded mask background is built on each bind.
        Drawable bg = new DrawableCreator.Builder().setCornersRadius(DensityUtil.dpToPx(getContext(), 6)).
                setSolidColor(getContext().getResources().getColor(R.color.color_mask_1)).build();
        friendLayout.setBackground(bg);
        areaLayout.setOnClickListener(this::onAreaClicked);

        tipsBubble.setOnClickListener(this::onTipsClicked);
        // The lambda captures this bind's item for enterRoom, while the log inside reads
        // getData().
        areaButton.setOnClickListener(v -> onJoinClicked(item, v));
        itemView.findViewById(R.id.gamecard_head).setOnClickListener(this::onHeadClicked);

        bindGameInfo(item.gameInfo);
    }

    // The area, tips bubble and card head all forward to areaButton, so each enters the room and
    // logs the same click.
    private void onAreaClicked(View view) {
        areaButton.callOnClick();
    }

    private void onTipsClicked(View view) {
        areaButton.callOnClick();
    }

    private void onJoinClicked(LiveCardItem item, View view) {
        ServiceLocator.getRoomService().enterRoom(item.roomId, null);
        // Logged with column "info"; onLiveInfoRequest logs column "video" for taps on the video.
        BizLogBuilder.map("index_card_click")
            .putValue("game_id", getData().gameId)
            .putValue("position", getAdapterPosition())
            .putValue("roomid", getData().roomId)
            .putPairs("type", "zbfj")
            .putPairs("column", "info")
            .commitAsync();
    }

    private void onHeadClicked(View view) {
        areaButton.callOnClick();
    }

    @Override
    public void notifyAttached() {
        super.notifyAttached();
        // Registration and the update-model entry are undone in notifyDetached, but only when the
        // video is not fullscreen.
        EventRegistry.getInstance().register(this);
        CardItemUpdateModel.getInstance().addLiveCard(getData());

        // Example: the first card attached at position 2 sets tipsShownPosition to 2, so cards at
        // other positions skip the tips, while position 2 can show it again until onBecomeHidden
        // sets the preference to false.
        if (tipsShownPosition == -1 || tipsShownPosition == getAdapterPosition()) {
            if (AppContext.getInstance().getPreferences().getBoolean("isLiveCardFristTipsShow", true)) {
                tipsBubble.setVisibility(View.VISIBLE);
                // Bounces the bubble 10 dp down and back, one second each way, until
                // onBecomeHidden cancels it.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, DensityUtil.dpToPxFloat(getContext(), 10));
                translateAnimation.setDuration(1000L);
                translateAnimation.setRepeatCount(Animation.INFINITE);
                translateAnimation.setRepeatMode(Animation.REVERSE);
                tipsBubble.setAnimation(translateAnimation);
                translateAnimation.start();
                tipsShownPosition = getAdapterPosition();
            }
        }
    }

    @Override
    public void notifyDetached() {
        super.notifyDetached();
        // While fullscreen, the registration, timer and buffer stay in place so danmaku keep
        // flowing; pause() runs in either case.
        if (!videoLayout.isVideoFullscreen()) {
            EventRegistry.getInstance().unregister(this);
            if (handler.hasMessages(this.hashCode())) {
                handler.removeMessages(this.hashCode());
            }
            // Also drops the what=0 message posted by onNotify.
            handler.removeMessages(0);

            danmakuList.clear();
            CardItemUpdateModel.getInstance().removeLiveCard(getData());
        }
        pause();
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // The bundle must carry a roomId; only danmaku for this card's room are taken.
        if (notification.name.equals(DANMAKU_DATA_ACTION) && notification.data.getLong("roomId") == getData().roomId) {
            CardItemNewInfo.RoomDanmakuInfo item = (CardItemNewInfo.RoomDanmakuInfo) notification.data.getSerializable("data");
            if (danmakuList.size() >= 10) {
                danmakuList.clear();
            }
            danmakuList.add(item);
            videoLayout.addDanmaku(item);

            // Each new danmaku pushes the what=0 message back 2 s, and its dispatch starts the
            // repeating timer.
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendEmptyMessageDelayed(0, danmakuDelayMillis);
            return;
        } else if (notification.name.equals(PLAYING_USER_DATA_ACTION) && notification.data.getLong("gameId") == getData().gameId && notification.data.getLong("roomId") == getData().roomId) {
            CardItemNewInfo.GameInfo gameInfo = (CardItemNewInfo.GameInfo) BundleUtils.getSerializable(notification.data, "data");
            // Skips the rebind when the info is unchanged; a null incoming gameInfo counts as
            // changed.
            if (getData().gameInfo != null && gameInfo != null && gameInfo.equals(getData().gameInfo)) {
                return;
            }
            bindGameInfo(gameInfo);
            return;
        } else if (notification.name.equals("ACTION_UPDATA_RECALL_DAMAKU_DATA")) {
            notification.data.getString("message_id");
            CardItemNewInfo.RoomDanmakuInfo item = (CardItemNewInfo.RoomDanmakuInfo) notification.data.getSerializable("data");
            if (item != null) {
                // ArrayList.remove uses equals on the deserialized item; recalls are not filtered
                // by room, so every attached card handles them.
                danmakuList.remove(item);
                videoLayout.blankDanmaku(item);
            }
        }
        // Recalls and unmatched names reach super; the two other branches return before it.
        super.onNotify(notification);
    }

    // A null gameInfo hides the friend row. Otherwise friends must be non-null and only its first
    // entry is shown. The value is stored back into the data so onNotify compares against the last
    // bound info.
    private void bindGameInfo(CardItemNewInfo.GameInfo gameInfo) {
        if (gameInfo != null) {
            playingNum.setText(FormatUtils.formatCount(gameInfo.gamePlayingNum));
            if (gameInfo.friends.size() > 0) {
                friendLayout.setVisibility(View.VISIBLE);
                friendName.setText(gameInfo.friends.get(0).nickname);
                ImageLoadHelper.loadImage(friendAvatar, gameInfo.friends.get(0).avatar, ImageLoadHelper.getDefaultOptions());
            } else {
                friendLayout.setVisibility(View.GONE);
            }
        } else {
            friendLayout.setVisibility(View.GONE);
        }
        getData().gameInfo = gameInfo;
    }

    @Override
    public void onPlayStateChanged(VideoLayoutWrapper wrapper) {
        // Any play-state change of this card's own layout is reported as the live being over;
        // getListener() must implement LiveOverListener or the cast throws.
        if (wrapper == videoLayout) {
            ((LiveOverListener) getListener()).onLiveOver(getPosition(), getData());
        }
    }

    @Override
    public void onLiveInfoRequest() {
        // The button's click logs column "info", and this method then logs column "video", so one
        // tap commits two click events.
        areaButton.callOnClick();
        BizLogBuilder.map("index_card_click")
            .putValue("game_id", getData().gameId)
            .putValue("position", getAdapterPosition())
            .putValue("roomid", getData().roomId)
            .putPairs("type", "zbfj")
            .putPairs("column", "video")
            .commitAsync();
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        // Alpha hides the friend row while keeping its place in the layout.
        if (isFullscreen) {
            friendLayout.setAlpha(0);
        } else {
            friendLayout.setAlpha(1);
        }
    }

    @Override
    protected void onPageTick() {
        super.onPageTick();
        BizLogBuilder.map("index_card_show")
            .putValue("game_id", getData().gameId)
            .putValue("position", getAdapterPosition())
            .putValue("roomid", getData().roomId)
            .putPairs("type", "zbfj")
            .commitAsync();
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
    }

    @Override
    protected void onBecomeHidden() {
        // Writing false to the preference stops the bubble from showing again on any card.
        super.onBecomeHidden();
        tipsBubble.setVisibility(View.GONE);
        if (tipsBubble.getAnimation() != null) {
            tipsBubble.getAnimation().cancel();
        }
        AppContext.getInstance().getPreferences().putBoolean("isLiveCardFristTipsShow", false);
    }

    private void bindLiveVideo(LiveCardItem item) {
        String liveUrl = item.getLiveUrl();
        // gameId is narrowed to int here.
        VideoReportParams reportParams = new VideoReportParams.Builder()
            .setColumn("live")
            .setPageName("index")
            .setExtra(item.getCover())
            .setGameId((int) item.gameId)
            .setLiveCard(item)
            .build();
        videoLayout.bind(liveUrl, reportParams);
        videoLayout.setLiveInfoChangeListener(this);
    }

    @Override
    public void play() {
        // When no video is available, the listener is told the live is over instead of playing.
        if (videoLayout.isVideoAvailable()) {
            videoLayout.restorePlayback();
            videoLayout.setLiveInfoChangeListener(this);
        } else {
            ((LiveOverListener) getListener()).onLiveOver(getPosition(), getData());
        }
    }

    @Override
    public void pause() {
        // Playback is saved only while it is actually playing.
        if (videoLayout != null && videoLayout.isVideoAvailable() && videoLayout.isPlaying()) {
            videoLayout.savePlayback();
            videoLayout.setLiveInfoChangeListener(this);
        }
    }

    @Override
    public boolean isPlaying() {
        if (videoLayout != null) {
            return videoLayout.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isAutoPlayable() {
        return true;
    }

    // Implemented by the object from getListener(); play and onPlayStateChanged cast to it.
    public interface LiveOverListener<T> {
        void onLiveOver(int position, T data);
    }
}
