/*
 * A room button that follows or unfollows one user and shows whether the current user already
 * follows them. setFollowUser loads the initial status over HTTP and sets the target id and
 * avatar, clicks go through toggleFollow to the blacklist service, and onNotify keeps the state in
 * step with follow and unfollow notifications. All display changes pass through setFollowState,
 * which stores the numeric status that isFollowing reads. The click listener from
 * setOnClickListener is stored and called after the toggle has started, not installed directly.
 */
package com.renlaro.app.room.view;

import com.renlaro.app.businessbase.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.PageRegistration;

import com.alibaba.fastjson.JSONObject;
import com.noober.background.drawable.DrawableCreator;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ThreadUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.model.user.User;

/**
 * 房间里的关注按钮
 */
@PageRegistration(value = {"notify_follow_user", "notify_unfollow_user"})
public class RoomFollowBtn extends FrameLayout implements NotificationObserver {

    // The followed state uses a flat block color; the unfollowed state uses a pink gradient that
    // darkens while pressed.
    private Drawable unfollowDrawable;
    private Drawable followedDrawable;
    // Zero until setFollowUserId runs; toggleFollow refuses to act while it is zero or negative.
    private long followUserId = 0;
    // Server follow status: 1 and 3 count as followed, any other value counts as not followed, and
    // a toggle moves the status by exactly one.
    private int followState = 0;
    // When false, a click on a followed button sends no request, so the button can only follow.
    private boolean canUnFollow = false;
    // Receives the new followState after each successful request, or the failure code and message.
    private DataResultCallback<Integer> callback;
    private OnClickListener clickListener;

    public RoomFollowBtn(Context context) {
        this(context,null);
    }

    public RoomFollowBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.btn_follow_layout, this, true);
        followedDrawable = new DrawableCreator.Builder()
            .setShape(DrawableCreator.Shape.Rectangle)
            .setSolidColor(getResources().getColor(R.color.color_block_1))
            .setCornersRadius(DensityUtil.dpToPx(getContext(), 50), 0, DensityUtil.dpToPx(getContext(), 50), 0).build();
        unfollowDrawable = new DrawableCreator.Builder()
            .setShape(DrawableCreator.Shape.Rectangle)
            .setPressedDrawable(new DrawableCreator.Builder()
                .setGradientColor(getResources().getColor(R.color.color_pink_gradient_press_start),
                    getResources().getColor(R.color.color_pink_gradient_press_end))
                .setCornersRadius(DensityUtil.dpToPx(getContext(), 50), 0, DensityUtil.dpToPx(getContext(), 50), 0).setGradientAngle(-45)
                .build()
            )
            .setUnPressedDrawable(new DrawableCreator.Builder()
                .setGradientColor(getResources().getColor(R.color.color_pink_gradient_start),
                    getResources().getColor(R.color.color_pink_gradient_end))
                .setCornersRadius(DensityUtil.dpToPx(getContext(), 50), 0, DensityUtil.dpToPx(getContext(), 50), 0).setGradientAngle(-45)
                .build()
            )
            .build();
        // Starts unfollowed (status 0) until setFollowUser or a notification supplies the real
        // status.
        setFollowState(0);

        // Goes through super because this class's setOnClickListener only stores the caller's
        // listener; the caller's listener runs right after the asynchronous toggle begins.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollow();
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    // Sends a follow request when not followed and an unfollow request when followed, then applies
    // the result locally.
    private void toggleFollow() {
        if (followUserId <= 0) {
            ToastUtils.showAppShortToast("被关注用户ID为0");
            return;
        }
        if (isFollowing() && !canUnFollow) {
            return;
        }
        // Disabled until the request answers, so repeated taps cannot send overlapping requests;
        // both callbacks turn it back on.
        setClickable(false);
        ServiceLocator.getBlacklistService().follow(!isFollowing(),
            followUserId, new DataResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean value) {
                    setClickable(true);
                    // A false result leaves the state unchanged. On true, for example 2 becomes 3
                    // after a follow and 1 becomes 0 after an unfollow.
                    if (value) {
                        setFollowState(followState + (isFollowing() ? -1 : 1));
                    }
                    // Called even when value is false, so the listener gets the unchanged state.
                    if (callback != null) {
                        callback.onSuccess(followState);
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    if (callback != null) {
                        callback.onFailure(code, msg);
                    }
                    setClickable(true);
                }
            });
    }

    private void setText(String text) {
        final TextView textView = findViewById(R.id.text);
        textView.setText(text);
    }

    private void setTextColor(int color) {
        final TextView textView = findViewById(R.id.text);
        textView.setTextColor(color);
    }

    public void setCanUnFollow(boolean canUnFollow) {
        this.canUnFollow = canUnFollow;
    }

    // The status request answers later, so the id and avatar below are set first and the button
    // shows the unfollowed look until the response arrives.
    public void setFollowUser(User user) {
        //初始化关注状态
        HttpClient.create().host(ChannelHost.NON_CORE).put("targetUserId", user.userId)
            .api("/client/1/relation.follow.followStatus")
            .execute(new DataResultCallback<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject result) {
                    // Posted through ThreadUtils because setFollowState changes views.
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result == null) {
                                // Uses this callback's own onFailure, which only logs, so a null
                                // result keeps the current state.
                                onFailure("0", "Null result");
                                return;
                            }
                            int status = result.getIntValue("followStatus");
                            RoomFollowBtn.this.setFollowState(status);
                        }
                    });
                }

                @Override
                public void onFailure(String code, String msg) {
                    LogFacade.debug("IMMessageList loadFollowInfo onFailure " + code + " " + msg);
                }
            });

        setFollowUserId(user.userId);
        setFollowUserAvatar(user.avatar);
    }

    // Case 2 and the default branch show the same unfollowed look; only 1 and 3 show the followed
    // text, background and color.
    public void setFollowState(int state) {
        this.followState = state;
        switch (followState) {
            // 1 和 3 都表示已关注
            case 1:
            case 3:
                setText("已关注");
                setBackground(followedDrawable);
                setTextColor(getResources().getColor(R.color.color_accent_alpha_2));
                break;
            case 2:
                setText("关注主播");
                setBackground(unfollowDrawable);
                setTextColor(getResources().getColor(R.color.color_accent));
                break;
            default:
                setText("关注主播");
                setBackground(unfollowDrawable);
                setTextColor(getResources().getColor(R.color.color_accent));
        }
    }

    public void setFollowUserId(long followUserId) {
        this.followUserId = followUserId;
        // Hides the button when the target is the logged-in user, since nobody follows themselves.
        if (this.followUserId == ServiceLocator.getAccountService().getUserId()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    public void setFollowUserAvatar(String avatar) {
        ImageView img = findViewById(R.id.avatar);
        ImageLoadHelper.loadImage(img, avatar);
    }

    public long getFollowUserId() {
        return followUserId;
    }

    public boolean isFollowing() {
        return followState == 1
            || followState == 3;
    }

    public void setCallback(DataResultCallback<Integer> callback) {
        this.callback = callback;
    }

    // Overridden so the internal toggle listener set in initViews stays installed.
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // Acts only on the notifications declared in the PageRegistration annotation, only when
        // the carried userId is positive and matches this button's target.
        if ("notify_follow_user".equals(notification.name)
            || "notify_unfollow_user".equals(notification.name)) {
            long userid = BundleUtils.getLong(notification.data, "userId");
            if (userid > 0) {
                if (followUserId == userid) {
                    // Notifications about failed operations are ignored.
                    if (!BundleUtils.getBoolean(notification.data, "is_success")) {
                        return;
                    }
                    // Changes the state only when it differs from the notification, so a duplicate
                    // follow notice on a followed button does nothing. For example, 0 becomes 1 on
                    // follow and 3 becomes 2 on unfollow.
                    if (!isFollowing() && "notify_follow_user".equals(notification.name)) {
                        setFollowState(followState + 1);
                    } else if (isFollowing() && "notify_unfollow_user".equals(notification.name)) {
                        setFollowState(followState - 1);
                    }
                }
            }
        }
    }
}
