/*
 * A FrameLayout button that shows the user's state for joining the room game. The states are
 * start, disabled by the admin, apply or queue, and applying with a queue position. setStatus
 * swaps the text and Lottie views and records lastStatus, so leaving APPLYING plays a pop-in of
 * the status text. While applying, a 2-second self-rescheduling task pushes the background Lottie
 * view down as the apply time runs out. When the time is up it falls back to CLICKABLE.
 * bindRoomDetail must come before CLICKABLE or APPLYING and before any click, because those paths
 * read roomDetail.
 */
package com.renlaro.app.room.view;

import com.renlaro.app.room.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.noober.background.drawable.DrawableCreator;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.room.PositionManager;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.stat.RoomStatUtil;

public class UserStartGameButton extends FrameLayout implements View.OnClickListener {
    /**
     * This is the initial lastStatus. Passing it, or any unknown value, to setStatus changes no
     * views but is still recorded.
     */
    public static final int STATUS_NONE = 0;
    // 管理员关闭申请
    public static final int STATUS_DISABLED = 1;
    // 申请一起玩
    public static final int STATUS_CLICKABLE = 2;
    // 申请中/排队中 当前排位
    public static final int STATUS_APPLYING = 3;
    // 开始游戏
    public static final int STATUS_START = 4;

    /**
     * This is the base downward offset of the background view while applying, and also its
     * position when the full time remains.
     */
    private static final int APPLY_OFFSET_DP = 15;
    private static final int MAX_APPLY_SECONDS = 60;
    /**
     * This is the tick period of refreshTask while applying.
     */
    private static final int REFRESH_INTERVAL_MS = 2000;

    private LottieAnimationView bgAnimationView;
    private LottieAnimationView frameAnimationView;
    private TextView applyingText;
    private TextView statusText;

    private RoomDetail roomDetail;
    private int lastStatus = STATUS_NONE;

    /**
     * Holds the uptime of the last progress tick. The value 0 means no tick yet, so the first
     * computation uses the room's currentTime unchanged.
     */
    private long lastTickTime;

    public UserStartGameButton(Context context) {
        super(context);
        initViews();
    }

    public UserStartGameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserStartGameButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_user_start_game_btn, this, true);
        bgAnimationView = (LottieAnimationView) findViewById(R.id.av_bg);
        frameAnimationView = (LottieAnimationView) findViewById(R.id.av_frame);
        applyingText = (TextView) findViewById(R.id.tv_applying);
        statusText = (TextView) findViewById(R.id.tv_other);
    }

    /**
     * The click listener is attached only here, so an unbound button ignores taps.
     */
    public void bindRoomDetail(RoomDetail roomDetail) {
        this.roomDetail = roomDetail;
        setOnClickListener(this);
    }

    /**
     * Uses the measured size for the pivot, so it relies on the view having been laid out. The
     * applying views stay shown, and the button stays disabled, until the 200 ms pop-in ends.
     */
    private void playEntryAnimation() {
        statusText.setPivotX(statusText.getWidth() / 2);
        statusText.setPivotY(statusText.getHeight() / 2);
        statusText.setScaleX(0.2F);
        statusText.setScaleY(0.2F);
        statusText.setAlpha(0.3F);

        statusText.animate()
            .alpha(1)
            .scaleX(1)
            .scaleY(1)
            .setDuration(200)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setApplyingViewVisible(false);
                    setEnabled(true);
                }
            })
            .start();
    }

    public void setStatus(int status, int position) {
        // This is read before lastStatus is overwritten at the end, so each branch can tell
        // whether it is leaving APPLYING.
        int previous = lastStatus;
        if (status == STATUS_START) {
            statusText.setText("开始游戏");
            statusText.setTextColor(Color.WHITE);
            statusText.setBackground(com.renlaro.app.businessbase.ui.ButtonDrawables.createStartButtonBackground(getContext()));
            statusText.setVisibility(VISIBLE);

            // Stops any pending progress tick left over from the applying state.
            cancelRefresh();

            if (previous == STATUS_APPLYING) {
                playEntryAnimation();
            } else {
                setApplyingViewVisible(false);
                setEnabled(true);
            }
        } else if (status == STATUS_DISABLED) {
            statusText.setText("管理员关闭了申请");
            statusText.setBackground(createButtonBackground(getContext()));
            statusText.setTextColor(createTextColor(getContext()));
            statusText.setVisibility(VISIBLE);

            setApplyingViewVisible(false);
            setEnabled(false);

            cancelRefresh();
        } else if (status == STATUS_CLICKABLE) {
            String statusStr = "申请一起玩";
            // In auto-position games the label depends on whether a free seat exists. Otherwise it
            // stays the plain apply text.
            if (roomDetail.isGameAutoPosition()) {
                if (roomDetail.hasEmptyPosition()) {
                    statusStr = "点击一起玩";
                } else {
                    statusStr = "排队一起玩";
                }
            }

            statusText.setText(statusStr);
            statusText.setBackground(com.renlaro.app.businessbase.ui.ButtonDrawables.createApplyButtonBackground(getContext()));
            statusText.setTextColor(Color.WHITE);
            statusText.setVisibility(VISIBLE);

            cancelRefresh();

            if (previous == STATUS_APPLYING) {
                playEntryAnimation();
            } else {
                setApplyingViewVisible(false);
                setEnabled(true);
            }
        } else if (status == STATUS_APPLYING) {
            String applyingMode = "申请中";
            if (roomDetail.isGameAutoPosition()) {
                applyingMode = "排队中";
            }
            // For example, position 3 gives the queue or apply word followed by " 当前第3位".
            applyingText.setText(applyingMode + " 当前第" + position + "位");
            statusText.setVisibility(INVISIBLE);
            // Resets the background to the 15 dp base, which is the offset for a full remaining
            // time.
            bgAnimationView.setTranslationY(DensityUtil.dpToPx(getContext(), APPLY_OFFSET_DP));
            setApplyingViewVisible(true);

            setEnabled(false);
            // lastTickTime is reset only when applying begins, so repeated APPLYING updates (new
            // positions) keep the local time tracking continuous.
            if (previous != STATUS_APPLYING) {
                lastTickTime = 0;
            }
            scheduleRefresh();
        }
        lastStatus = status;
    }

    /**
     * Uses position 0, which only the APPLYING branch reads.
     */
    public void setStatus(int status) {
        setStatus(status, 0);
    }

    /**
     * INVISIBLE rather than GONE keeps the views' layout space, so the button does not resize
     * between states.
     */
    private void setApplyingViewVisible(boolean visible) {
        bgAnimationView.setVisibility(visible ? VISIBLE : INVISIBLE);
        frameAnimationView.setVisibility(visible ? VISIBLE : INVISIBLE);
        applyingText.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Three outcomes: a user who already holds a position enters the game with the room id.
        // Otherwise, if the room's position switch is on, the user applies. If neither holds, the
        // tap does nothing.
        RoomDetail room = roomDetail;
        if (room.hasInPosition()) {
            // 已占位的，点击进入
            ServiceLocator.getCloudGameService().startGame(getContext(), (int) room.getGameId(),
                room.getRoomId(), "room_together");
            RoomStatUtil.addAction("pos_entry", room);
        } else if (room.getPositionSwitch()) {
            // 未占位，申请
            PositionManager.INSTANCE.applyPosition();

            // The stat action mirrors the label choice in the CLICKABLE branch: pos_click,
            // pos_direct or pos_line.
            String action = "pos_click";
            if (room.isGameAutoPosition()) {
                if (room.hasEmptyPosition()) {
                    action = "pos_direct";
                } else {
                    action = "pos_line";
                }
            }
            RoomStatUtil.addAction(action, room);
        }
    }

    /**
     * Used for the DISABLED state. It picks the block-colour or the disabled-colour rounded
     * rectangle (4 dp corners) by enabled state.
     */
    private Drawable createButtonBackground(Context context) {
        return new DrawableCreator.Builder()
            .setShape(DrawableCreator.Shape.Rectangle)
            .setEnabledDrawable(
                new DrawableCreator.Builder()
                    .setSolidColor(context.getResources().getColor(R.color.color_block_1))
                    .setCornersRadius(DensityUtil.dpToPx(context, 4))
                    .build())
            .setUnEnabledDrawable(
                new DrawableCreator.Builder()
                    .setSolidColor(context.getResources().getColor(R.color.color_button_dis))
                    .setCornersRadius(DensityUtil.dpToPx(context, 4))
                    .build()
            )
            .setEnabledTextColor(Color.WHITE)
            .setUnEnabledTextColor(context.getResources().getColor(R.color.color_divider))
            .build();
    }

    private ColorStateList createTextColor(Context context) {
        return new DrawableCreator.Builder()
            .setEnabledTextColor(Color.WHITE)
            .setUnEnabledTextColor(context.getResources().getColor(R.color.color_accent_alpha_3))
            .buildTextColor();
    }

    /**
     * 更新排队状况
     *
     * @return true 成功
     */
    private boolean updateApplyProgress() {
        // Returning false stops refreshTask from rescheduling.
        if (roomDetail == null) {
            return false;
        }

        // 有效性检测
        if (!roomDetail.isApplyTimeValid()) {
            return false;
        }

        // A negative offset means the progress has ended or is out of range.
        int offset = computeApplyOffset();
        if (offset >= 0) {
            bgAnimationView.setTranslationY(offset);
            return true;
        }
        return false;
    }

    /**
     * Maps the remaining time to a pixel offset. rate is the remaining time divided by
     * getExpireDuration. For example, 30000 of 60000 ms left gives rate 0.5. If 45 dp is 90 px and
     * 15 dp is 30 px, the offset is 90 × 0.5 + 30 = 75 px. A rate above 1 returns -1 with no state
     * change. An interval of 0 makes rate infinite or NaN: a positive remaining time returns -1, a
     * negative one takes the rate-below-0 branch, and 0 remaining returns -1 because NaN fails
     * every comparison.
     */
    private int computeApplyOffset() {
        long endTime = roomDetail.currentUserInfo.expireTime;
        long interval = roomDetail.getExpireDuration();

        if (lastTickTime > 0) {
            // 按本地流逝的时间推进当前时间
            roomDetail.currentUserInfo.currentTime += SystemClock.uptimeMillis() - lastTickTime;
        }

        float rate = (endTime - roomDetail.currentUserInfo.currentTime) * 1.0F / interval;
        // The tick time is taken after the rate, so the next call adds only the time elapsed since
        // this one.
        lastTickTime = SystemClock.uptimeMillis();

        if (rate >= 0 && rate <= 1) {
            return (int) (DensityUtil.dpToPx(getContext(), 45) * (1.0F - rate))
                + DensityUtil.dpToPx(getContext(), APPLY_OFFSET_DP);
        } else if (rate < 0) {
            // Time has run out. Because lastStatus is still APPLYING, this plays the pop-in and
            // cancels the refresh, and the -1 return also stops rescheduling.
            setStatus(STATUS_CLICKABLE);
            roomDetail.setApplyStatus(0);
            bgAnimationView.setTranslationY(DensityUtil.dpToPx(getContext(), APPLY_OFFSET_DP));
            return -1;
        }
        return -1;
    }

    /**
     * Reschedules itself only while updateApplyProgress succeeds, so a null room, an invalid apply
     * time or an out-of-range rate ends the loop.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (updateApplyProgress()) {
                scheduleRefresh();
            }
        }
    };

    private void scheduleRefresh() {
        postDelayed(refreshTask, REFRESH_INTERVAL_MS);
    }

    private void cancelRefresh() {
        removeCallbacks(refreshTask);
    }

    /**
     * Drops the pending tick so that refreshTask does not run after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelRefresh();
    }
}
