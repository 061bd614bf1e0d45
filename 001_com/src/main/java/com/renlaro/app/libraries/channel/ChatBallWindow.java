/*
 * Shows a floating ball for a chat peer over app screens, with the peer's avatar and a click
 * handler supplied by the caller. The avatar is fetched asynchronously from the message center
 * after the view is built. Each time the window goes from hidden to shown, the ball's position is
 * reset once the view is laid out.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import com.renlaro.app.business.lineme.R;
import com.renlaro.app.business.lineme.databinding.LinemeChatBallViewBinding;
import com.renlaro.app.libraries.base.floating.FloatView;
import com.renlaro.app.libraries.base.floating.FloatWindow;
import com.renlaro.app.model.user.User;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;

import cn.gardero.accountsdk.base.util.ViewUtils;

public class ChatBallWindow extends FloatWindow {

    private final long chatUserId;

    private FloatView floatView;
    private LinemeChatBallViewBinding binding;

    public ChatBallWindow(long chatUserId) {
        super(AppContext.getInstance().getContext(), 1);
        this.chatUserId = chatUserId;

        floatView = new FloatView(getContext(), this);
        floatView.setFacingThreshold(Integer.MAX_VALUE);

        // attachToRoot is false, so the FloatView receives the root only through setContentView.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.lineme_chat_ball_view, floatView, false);
        floatView.setContentView(binding.getRoot());
        setContentView(floatView);

        MessageCenter.getInstance().getUserInfo(String.valueOf(chatUserId), this::updateAvatar);
    }

    private void updateAvatar(User user) {
        if (user != null) {
            ImageLoadHelper.loadImage(binding.imAvatar, user.avatar, ImageLoadHelper.getDefaultOptions());
        }
    }

    public void setBallClickListener(View.OnClickListener listener) {
        // The event is committed each time a listener is set, not on each click.
        BizLogBuilder.map("tel_at_click").putValue("", chatUserId).commitAsync();

        binding.rootLayout.setOnClickListener(listener);
    }

    @Override
    protected boolean canShowOverActivity(Activity activity) {
        // Compared by class name string, so renaming or moving that activity silently disables
        // this check.
        if (activity.getClass().getName().equals("com.renlaro.app.cloudgame.component.CloudGamePlayActivity")) {
            // 云游戏页面不显示
            return false;
        }
        return super.canShowOverActivity(activity);
    }

    @Override
    public void show() {
        // Read before super.show() so that calling show() on a window that is already visible
        // keeps its current position.
        boolean showing = isShowing();
        super.show();

        // 每次显示复原到默认位置
        if (!showing) {
            // Posted so it runs after the view is attached and measured.
            floatView.post(this::updatePosition);
        }
    }

    private void updatePosition() {
        Point point = DensityUtil.getScreenSize(getContext());
        int longerEdge = Math.max(point.x, point.y);
        int shorterEdge = Math.min(point.x, point.y);

        // Places the ball at the short edge minus the ball size and 64% of the way down the long
        // edge, in either orientation; e.g. a 1080x1920 screen with a 150px ball gives x = 930 and
        // y = 1228.8.
        floatView.setPositionInContainer(shorterEdge - getContext().getResources().getDimension(R.dimen.lineme_float_chat_ball_main_size), (float) (longerEdge * 0.64));
    }
}
