/*
 * Text button that shows and toggles whether the current account follows the user set by
 * setFollowUserId. A click sends a follow or unfollow request through the blacklist service and
 * disables clicks until the answer comes. On success it steps the state code and reports it to the
 * optional state callback; the caller's own click listener runs after the request is sent. While
 * attached to a window it is registered with EventRegistry and also updates from follow and
 * unfollow notifications about the same user. Codes 0 (or unknown) and 2 show not followed, 1
 * followed and 3 mutual, each with its own enabled flag.
 */
package com.renlaro.app.businessbase.ui;

import com.renlaro.app.businessbase.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.PageRegistration;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.uikit.DrawableCenterTextView;

@PageRegistration(value = {"notify_follow_user", "notify_unfollow_user"})
public class FollowBtn extends DrawableCenterTextView implements NotificationObserver {

    // 0 means unset; sendFollowRequest refuses to run while this is 0 or below.
    private long followUserId = 0;

    // Per-state enabled flags read by setFollowState; all are false until setEnableForState runs.
    private boolean enabledWhenFollowed, enabledWhenNotFollowed, enabledWhenMutual, enabledWhenDefault;

    private DataResultCallback<Integer> stateCallback;
    // The caller's click listener, stored by the overridden setOnClickListener and run after the
    // follow request is sent.
    private View.OnClickListener clickListener;

    private Context context;
    private Drawable followDrawable, followedDrawable, unfollowDrawable;

    // 0 and 2 mean not followed, 1 and 3 mean followed; a toggle adds or subtracts 1, so it moves
    // 0↔1 and 2↔3.
    private int followState = 0;

    public FollowBtn(Context context) {
        this(context, null);
    }

    public FollowBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        initView();
    }

    private void initView() {
        followDrawable = FollowDrawables.createFollowDrawable(context);
        followedDrawable = FollowDrawables.createFollowedDrawable(context);
        setTextColor(ContextCompat.getColor(context, R.color.btn_follow_upper_textcolor));
        // Runs before setEnableForState below, so state 0 is applied while enabledWhenDefault is
        // still false; the flags set next only take effect at the next setFollowState call.
        setFollowState(0);
        setGravity(Gravity.CENTER);
        setText("关注");
        setTextSize(12);
        setEnableForState(true, false, true, false);
        // Uses super because this class's setOnClickListener only stores the caller's listener,
        // which keeps this internal handler installed.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFollowRequest();
                // 延后回调
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    private void sendFollowRequest() {
        // A missing id sends no request; the user only sees a toast.
        if (followUserId <= 0) {
            ToastUtils.showAppShortToast("被关注用户ID为0");
            return;
        }

        // Blocks repeat taps until the service answers; both the success and failure paths
        // re-enable clicks.
        setClickable(false);
        // The first argument is true when the user is not followed yet, so the request flips the
        // current state.
        ServiceLocator.getBlacklistService().follow(!isFollowed(), followUserId, new DataResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean b) {
                setClickable(true);

                // Only a true result steps the state. For example, 2 (not followed) becomes 3
                // (mutual) and 1 becomes 0. A false result still reports the unchanged followState
                // to the callback.
                if (b) {
                    setFollowState(followState + (isFollowed() ? -1 : 1));
                }
                if (stateCallback != null) {
                    stateCallback.onSuccess(followState);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (stateCallback != null) {
                    stateCallback.onFailure(code, msg);
                }
                setClickable(true);
            }
        });
    }

    public boolean isFollowed() {
        // Any code other than 1 or 3, including 0 and 2, counts as not followed.
        return followState == 1 || followState == 3;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with the register call in onAttachedToWindow, so notifications only reach the
        // button while it is attached.
        EventRegistry.getInstance().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventRegistry.getInstance().register(this);
    }

    public void setFollowState(int state) {
        this.followState = state;

        // The default branch also catches unknown codes and is the only one that sets white text;
        // the other branches keep the current text color.
        switch (followState) {
            default: {
                setText("关注");
                setBackground(followDrawable);
                setTextColor(Color.WHITE);
                setEnabled(enabledWhenDefault);
                break;
            }
            case 1: {
                setText("已关注");
                setBackground(followedDrawable);
                setEnabled(enabledWhenFollowed);
                break;
            }
            case 2: {
                setText("关注");
                setBackground(followDrawable);
                setEnabled(enabledWhenNotFollowed);
                break;
            }
            case 3: {
                setText("互相关注");
                setBackground(followedDrawable);
                setEnabled(enabledWhenMutual);
                break;
            }
        }
    }

    public void setFollowUserId(long userId) {
        this.followUserId = userId;

        // Compared with the account service uid; the user's own id hides the button, and any other
        // id shows it.
        if (this.followUserId == ServiceLocator.getAccountService().getUid()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    // Only stores the flags; the enabled state changes at the next setFollowState call.
    public void setEnableForState(boolean whenFollowed, boolean whenNotFollowed, boolean whenMutual,
        boolean whenDefault) {
        this.enabledWhenFollowed = whenFollowed;
        this.enabledWhenNotFollowed = whenNotFollowed;
        this.enabledWhenMutual = whenMutual;
        this.enabledWhenDefault = whenDefault;
    }

    public void setCallback(DataResultCallback<Integer> stateCallback) {
        this.stateCallback = stateCallback;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void onNotify(FrameworkNotification notification) {

        if (!"notify_follow_user".equals(notification.name) && !"notify_unfollow_user".equals(notification.name)) {
            return;
        }

        // Notifications about other users, or with no positive userId, leave this button
        // unchanged.
        long userId = BundleUtils.getLong(notification.data, "userId");
        // 通知到不是自己的页面不会受到影响
        if (userId <= 0 || followUserId != userId) {
            return;
        }

        // An operation reported as failed leaves the state alone.
        boolean result = BundleUtils.getBoolean(notification.data, "is_success");
        if (!result) {
            return;
        }

        // Steps only when the state does not already match the notice, so a change this button
        // already applied is not applied twice. For example, state 2 with a follow notice becomes
        // 3, while state 3 with the same notice stays 3.
        if (!isFollowed() && "notify_follow_user".equals(notification.name)) {
            setFollowState(followState + 1);
        } else if (isFollowed() && "notify_unfollow_user".equals(notification.name)) {
            setFollowState(followState - 1);
        }
    }

}
