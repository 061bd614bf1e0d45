/*
 * Drives an in-page trial-play banner for one game. load asks a TryPlayRepository for the trial
 * status, and attachTo turns that status into an idle, playing or expired view inside the given
 * container, together with a login-help link; attachTo reads the repository, so load must run
 * first. Click handlers on the view open web dialogs, show a loading dialog and notify the
 * TryPlayListener, while postLoginSuccess and postLoginFailure close that dialog and log the
 * result. Each display and user action is logged as a BizLogBuilder event keyed by the game id,
 * and clear removes both added views.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.cloudgame.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaro.app.businessbase.ui.dialog.LoadingDialog;
import com.renlaro.app.businessbase.webview.WebDialog;
import com.renlaro.app.cloudgame.tryplay.model.TryPlayPojo;
import com.renlaro.app.cloudgame.tryplay.model.TryPlayRepository;
import com.renlaro.app.cloudgame.tryplay.view.BaseTryPlayView;
import com.renlaro.app.cloudgame.tryplay.view.TryPlayExpireView;
import com.renlaro.app.cloudgame.tryplay.view.TryPlayIdleView;
import com.renlaro.app.cloudgame.tryplay.view.TryPlayPlayingView;
import com.renlaro.app.stat.BizLogBuilder;

/**
 * 管理试玩的生命周期和事件
 */
public class TryPlayController {

    /**
     * Status codes compared against TryPlayPojo.status; the report methods switch on the same
     * numbers written as the literals 1 to 3.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_EXPIRED = 3;

    private int gameId;

    private TryPlayRepository model;

    private Fragment fragment;
    /**
     * Orientation saved before a web dialog forces portrait and restored when that dialog is
     * dismissed.
     */
    private int savedOrientation;
    private FrameLayout container;
    private BaseTryPlayView view;
    private TextView helpView;
    /**
     * The current loading dialog, shared by the trial click handler, which creates it, and the
     * login result callbacks, which dismiss it.
     */
    private LoadingDialog dialog;
    private TryPlayListener listener;

    /**
     * Sent as k2 in the login result event.
     */
    private String source;

    /**
     * Replaces the repository on each call, so any earlier status is dropped; the callback gets
     * the request result.
     */
    public void load(int gameId, String source, DataResultCallback<TryPlayPojo> callback) {
        this.gameId = gameId;
        this.source = source;
        model = new TryPlayRepository();
        model.requestStatus(gameId, callback);
    }

    /**
     * 监听进入试玩
     */
    public void setListener(TryPlayListener listener) {
        this.listener = listener;
    }

    /**
     * 将试玩view添加到父容器
     */
    public void attachTo(@NonNull final Fragment fragment, @NonNull FrameLayout container) {
        this.fragment = fragment;
        this.container = container;

        // When the repository holds no pojo, neither the trial view nor the help view is added.
        final TryPlayPojo pojo = model.getTryPlayPojo();
        if (pojo == null) {
            return;
        }

        this.view = createView(pojo);
        if (this.view == null) {
            // 没有view需要显示时
            return;
        }

        view.setItemClickListener(new TryPlayActionListener() {

            @Override
            public void onRegisterClick() {
                ToastUtils.ignoreMessage("跳转到注册页");

                if (!TextUtils.isEmpty(model.getRegisterUrl())) {
                    openWebDialog(model.getRegisterUrl());
                }

                reportRegister(pojo);
            }

            @Override
            public void onTrialClick() {
                ToastUtils.ignoreMessage("一键试玩");

                // 60秒后,关闭加载框
                AppTaskExecutor.postDelayed(60 * 1000, this::dismissLoading);

                // showLoading is posted rather than called inline. The delayed dismiss reads the
                // dialog field only when it fires, so it closes whichever loading dialog is
                // showing at that moment.
                AppTaskExecutor.post(this::showLoading);

                reportPlay(pojo);
            }

            private void dismissLoading() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // Dismisses any previous dialog first so only one is open, and notifies the listener
            // before showing. The dialog cannot be cancelled, so it closes only through
            // dismissLoading or a login result.
            private void showLoading() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                dialog = new LoadingDialog(view.getContext());
                dialog.setCancelable(false);
                dialog.setScrimColor(Color.parseColor("#99000000"));

                if (listener != null) {
                    listener.onTrialClick();
                }

                dialog.show();
            }

            @Override
            public void onCloseClick() {
                // Only removes the view; a later attachTo builds it again from the status.
                view.removeFromParent();
            }

            @Override
            public void onIgnoreClick() {
                // Afterwards createView makes no idle view, and canStartTrial returns true for an
                // idle status.
                model.markNotShowAgain();
                view.removeFromParent();
                reportIgnore();
            }
        });

        // The help view is added after this one, so in the FrameLayout it draws above the trial
        // view.
        this.container.addView(view);
        view.showWithAnimation();

        addLoginHelp();

        reportShow(pojo);
    }

    /**
     * Statuses 1, 2 and 3 each map to their own show event; any other value logs nothing.
     */
    private void reportShow(TryPlayPojo pojo) {
        switch (pojo.status) {
            case 1:
                BizLogBuilder.map("steamtry_show")
                    .putValue("game_id", gameId)
                    .commitAsync();
                break;
            case 2:
                BizLogBuilder.map("steamtrying_show")
                    .putValue("game_id", gameId)
                    .commitAsync();
                break;
            case 3:
                BizLogBuilder.map("steamtryend_show")
                    .putValue("game_id", gameId)
                    .commitAsync();
                break;
            default:

                break;
        }
    }

    /**
     * Only statuses 1 and 2 log a play event; any other value logs nothing.
     */
    private void reportPlay(TryPlayPojo pojo) {
        switch (pojo.status) {
            case 1:
                BizLogBuilder.map("steamtry_play")
                    .putValue("game_id", gameId)
                    .commitAsync();
                break;
            case 2:
                BizLogBuilder.map("steamtrying_play")
                    .putValue("game_id", gameId)
                    .commitAsync();
                break;
            default:

                break;
        }
    }

    /**
     * Same split as reportPlay, with register event names.
     */
    private void reportRegister(TryPlayPojo pojo) {
        switch (pojo.status) {
            case 1:
                BizLogBuilder.map("steamtry_register")
                    .putValue("game_id", gameId)
                    .commitAsync();
                break;
            case 2:
                BizLogBuilder.map("steamtrying_register")
                    .putValue("game_id", gameId)
                    .commitAsync();
                break;
            default:

                break;
        }
    }

    private void reportIgnore() {
        BizLogBuilder.map("steamtry_ignore")
            .putValue("game_id", gameId)
            .commitAsync();
    }

    /**
     * Inflated without attaching and then added explicitly. A click opens the login help URL only
     * when the repository has a non-empty one.
     */
    private void addLoginHelp() {

        helpView = (TextView) LayoutInflater.from(container.getContext()).inflate(
            R.layout.cg_layout_try_play_login_help,
            container,
            false);
        helpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(model.getLoginHelpUrl())) {
                    openWebDialog(model.getLoginHelpUrl());
                }
            }
        });
        container.addView(helpView);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void openWebDialog(String url) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        savedOrientation = activity.getRequestedOrientation();

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        WebDialog helpDialog = new WebDialog(url, WebDialog.DialogStyle.LEFT);
        helpDialog.setOnDismissListener(this::onWebDialogDismissed);

        if (fragment.isAdded()) {
            helpDialog.showNow(fragment.getChildFragmentManager(), "");
        }
    }

    /**
     * Restores the orientation saved by openWebDialog if the activity is still present.
     */
    private void onWebDialogDismissed(DialogInterface dialog) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().setRequestedOrientation(savedOrientation);
        }
    }

    /**
     * Returns null when nothing should show: a zero or unknown status, an idle status marked not
     * to show again, or an expired status already shown. The expired flag is set as soon as the
     * view is made, so the expiry view is built once per flag.
     */
    private BaseTryPlayView createView(TryPlayPojo pojo) {
        BaseTryPlayView ret = null;

        switch (pojo.status) {
            case STATE_IDLE: {
                if (!model.isNotShowAgain()) {
                    ret = new TryPlayIdleView(container.getContext());
                }
                break;
            }
            case STATE_PLAYING: {
                // The playing view starts counting down from pojo.leftTime right away.
                TryPlayPlayingView playView = new TryPlayPlayingView(container.getContext());
                playView.setLeftTime(pojo.leftTime);
                playView.startCountDown();
                ret = playView;
                break;
            }
            case STATE_EXPIRED: {
                if (!model.isExpireShown()) {
                    ret = new TryPlayExpireView(container.getContext());
                    model.markExpireShown();
                }
                break;
            }
            default:

                break;
        }

        return ret;
    }

    /**
     * Both fields are nulled after removal, so a second call does nothing.
     */
    public void clear() {
        if (view != null) {
            view.removeFromParent();
            view = null;
        }

        if (helpView != null) {
            ViewParent parent = helpView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(helpView);
            }

            helpView = null;
        }
    }

    /**
     * 是否有试玩状态
     */
    public boolean isTrialActive() {
        // True only when a pojo is held and its status is not STATE_NONE; model is set by load, so
        // load must run first.
        return model.getTryPlayPojo() != null && model.getTryPlayPojo().status != STATE_NONE;
    }

    public boolean canStartTrial() {
        // False for a playing status and for an idle status that is still shown. For example,
        // status 1 with not-show-again set gives true, and status 2 gives false.
        return model.getTryPlayPojo() == null
            || model.getTryPlayPojo().status == STATE_NONE
            || model.getTryPlayPojo().status == STATE_EXPIRED
            || (model.getTryPlayPojo().status == STATE_IDLE && model.isNotShowAgain());
    }

    /**
     * 试玩登录成功
     */
    public void postLoginSuccess() {
        // Runs onLoginSuccess later through AppTaskExecutor.post instead of inline on the caller's
        // thread.
        AppTaskExecutor.post(this::onLoginSuccess);
    }

    private void onLoginSuccess() {

        // k1 is "1" here and "0" on failure; k2 is the source given to load.
        BizLogBuilder.map("steamtry_play_result")
            .putValue("k1", "1")
            .putValue("k2", source)
            .commitAsync();

        ToastUtils.ignoreMessage("试玩登录成功");

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 试玩登录失败
     */
    public void postLoginFailure() {
        AppTaskExecutor.post(this::onLoginFailure);
    }

    private void onLoginFailure() {
        BizLogBuilder.map("steamtry_play_result")
            .putValue("k1", "0")
            .putValue("k2", source)
            .commitAsync();
        ToastUtils.showAppShortToast("试玩登录失败，请重试");

        // A failure shows a toast and also closes the loading dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
