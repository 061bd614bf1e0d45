/*
 * Keeps one process-wide manager for up to two cloud game runtimes: a primary runtime used when a
 * game starts without takeControl, and a secondary runtime used when it starts with it.
 * startGameFull picks or creates the runtime. Each new runtime gets a status listener that drops
 * its field when the runtime goes idle, posts the exit-game-activity notification when no other
 * runtime needs the activity, and forwards statuses to the registered StatusChangeListeners. View
 * attachment, input, pause/resume and captures go to the secondary runtime when it exists,
 * otherwise to the primary. The play fragment set by setPlayFragment serves chat and the lifecycle
 * callback.
 */
package com.renlaro.app.cloudgame.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.cloudgame.CloudGameLifecycleListener;
import com.renlaro.app.businessbase.modelapi.cloudgame.StatusChangeListener;
import com.renlaro.app.cloudgame.CloudGamePlayFragment;
import com.renlaro.app.cloudgame.GameStatTracker;
import com.renlaro.app.cloudgame.component.CloudGamePlayActivity;
import com.renlaro.app.cloudgame.helpplay.CloudGameControlManager;
import com.renlaro.app.cloudgame.model.pojo.GameHeartBeat;
import com.renlaro.app.cloudgame.model.pojo.QueueGameResult;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.CloudGameRuntime;
import com.renlaro.app.libraries.channel.CloudGamePlayView;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.model.media.MediaItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * @Description 云游戏运行时管理站点
 */
public class CloudGameManager {

    private static final String TAG = "CloudGameManager# ";

    /**
     * Callback set for game status and heartbeat results; GameStatusNotifier implements it to
     * drive its status bar notification.
     */
    public interface GameStatusListener {
        void onGameStatusChanged(int type, int status);
        void onQueueHeartbeatResult(QueueGameResult result);
        void onGameHeartbeatResult(GameHeartBeat result);
        void onGameHeartbeatError(String errorMsg, String type);
    }

    /**
     * Weak keys, so a listener that is never removed does not keep its owner alive. Each put and
     * remove locks the map, and dispatchStatusChange copies the keys under that lock.
     */
    private final WeakHashMap<StatusChangeListener, Void> listeners = new WeakHashMap<>();

    /**
     * Runtime for games started without takeControl. It is volatile so that a write from a status
     * callback or a posted task is seen by threads that read it without a lock.
     */
    private volatile CloudGameRuntime primaryRuntime;

    /**
     * Runtime for games started with takeControl. While it is non-null it takes precedence over
     * the primary in the view, input and capture methods below.
     */
    private volatile CloudGameRuntime secondaryRuntime;

    /**
     * Returns the single controlCallback instance created with this manager.
     */
    public CloudGameLifecycleListener getCallback() {
        return controlCallback;
    }

    /**
     * Returned by getCallback. On enter, the current play fragment's chat observers are removed;
     * on exit, the keyboard-settings event is sent.
     */
    private CloudGameLifecycleListener controlCallback = new CloudGameLifecycleListener() {
        @Override
        public void onEnter() {
            // The fragment is null when none is registered or the registered one was released, and
            // the enter step is then skipped.
            if (playFragment != null) {
                playFragment.removeChatObservers();
            }
        }

        @Override
        public void onExit() {
            EventRegistry.getInstance().sendEvent("settingstate_show_keyboard");
        }
    };

    /**
     * Set by setPlayFragment and cleared only by releasePlayFragment called with this same
     * instance.
     */
    private CloudGamePlayFragment playFragment;

    /**
     * Double-checked lazy creation. The first null check avoids the lock once the instance exists.
     * The second check, inside the class lock, stops two threads that both saw null from each
     * building a manager.
     */
    public static CloudGameManager getInstance() {
        if (instance == null) {
            synchronized (CloudGameManager.class) {
                if (instance == null) {
                    instance = new CloudGameManager();
                }
            }
        }
        return instance;
    }

    /**
     * Prefers the primary runtime and returns null only when neither runtime exists.
     */
    public CloudGameRuntime getPrimaryOrSecondaryRuntime() {
        if (primaryRuntime != null) {
            return primaryRuntime;
        }
        if (secondaryRuntime != null) {
            return secondaryRuntime;
        }
        return null;
    }

    /**
     * Prefers the secondary runtime. captureScreenshot and getMediaItem use this order, so a
     * runtime started with takeControl is captured when present.
     */
    public CloudGameRuntime getSecondaryOrPrimaryRuntime() {
        if (secondaryRuntime != null) {
            return secondaryRuntime;
        }
        if (primaryRuntime != null) {
            return primaryRuntime;
        }
        return null;
    }

    public void setPlayFragment(CloudGamePlayFragment playFragment) {
        this.playFragment = playFragment;
    }

    public void releasePlayFragment(CloudGamePlayFragment playFragment) {
        // The field is cleared only if it still holds this exact fragment, so a fragment torn down
        // after a newer one registered does not drop the newer one.
        if (this.playFragment == playFragment) {
            this.playFragment = null;
        }
    }

    private CloudGameManager() {
    }

    public void openChat() {
        if (playFragment != null) {
            playFragment.openChat();
        }
    }

    /**
     * Registers a listener for status changes of both runtimes. Adding the same listener twice
     * keeps one entry, since it is a map key.
     */
    public void addListener(StatusChangeListener l) {
        synchronized (listeners) {
            listeners.put(l, null);
        }
    }

    public void removeListener(StatusChangeListener listener) {
        synchronized (listeners) {
            // The two-argument remove deletes the entry only when it maps to null, which every
            // entry does because put always stores null.
            listeners.remove(listener, null);
        }
    }

    /**
     * 拉起游戏
     *
     * @param gameId      游戏 ID
     * @param takeControl 是否拿起手柄
     */
    public void startGameSimple(Context context, int gameId, long scheduleId, String sourceTag, boolean takeControl) {
        // Delegates with an empty scId and bmExtra.
        startGameWithExtras(context, gameId, scheduleId, sourceTag, takeControl, "", "");
    }

    public void startGameWithExtras(Context context, int gameId, long scheduleId, String sourceTag, boolean takeControl, String scId, String bmExtra) {
        // Passes 0 as baseScheduleId. Only relaunchGame supplies a runtime's own schedule id
        // through startGameFull.
        startGameFull(context, gameId, scheduleId, 0, sourceTag, takeControl, scId, bmExtra);
    }


    /**
     * 拉起游戏
     *
     * @param gameId      游戏 ID
     * @param takeControl 是否拿起手柄
     */
    public void startGameFull(Context context, int gameId, long scheduleId, long baseScheduleId, String sourceTag, boolean takeControl, String scId, String bmExtra) {
        LogFacade.debugObject(TAG + "startGame gameId = " + gameId + ", takeControl = " + takeControl);
        CloudGameRuntime runtime;
        // takeControl selects the secondary runtime, otherwise the primary. Each ensure method
        // makes its field non-null before the field is read on the next line.
        if (takeControl) {
            ensureSecondaryRuntime();
            runtime = secondaryRuntime;
        } else {
            ensurePrimaryRuntime(gameId);
            runtime = primaryRuntime;
        }
        runtime.startGame(context, gameId, scheduleId, baseScheduleId, sourceTag, takeControl, scId, bmExtra);
    }

    public void startGameTest(Context context, int gameId, String sourceTag, int maxPlayerNum, int firstFrameTimeout, int startTimeout, int heartbeatPeriod, int heartbeatTimeout, boolean takeControl) {
        LogFacade.debugObject(TAG + "startGameTest gameId = " + gameId + ", takeControl = " + takeControl);
        CloudGameRuntime runtime;
        // Same runtime choice as startGameFull, but it forwards the test player count and timing
        // values instead of schedule ids.
        if (takeControl) {
            ensureSecondaryRuntime();
            runtime = secondaryRuntime;
        } else {
            ensurePrimaryRuntime(gameId);
            runtime = primaryRuntime;
        }
        runtime.startGameWithExtras(context, gameId, sourceTag, maxPlayerNum, firstFrameTimeout, startTimeout,heartbeatPeriod, heartbeatTimeout, takeControl);
    }

    /**
     * Keeps the primary runtime when it is active, or when it is inactive but holds the same
     * gameId. An inactive runtime for a different game is destroyed and replaced. Example: the
     * primary holds game 7 and is not active; a start for 7 keeps it, and a start for 8 destroys
     * it and creates a new one.
     */
    private void ensurePrimaryRuntime(int gameId) {
        if (primaryRuntime != null && !primaryRuntime.isGameActive()) {
            if (primaryRuntime.getGameId() != gameId) {
                primaryRuntime.destroyGame();
                primaryRuntime = null;
            }
        }

        if (primaryRuntime == null) {
            // true builds the primary kind; the secondary is built with false.
            primaryRuntime = new CloudGameRuntime(true);
            LogFacade.debugObject(TAG + "startGame new mPrimaryRuntime ref = " + primaryRuntime);
            primaryRuntime.addCloudGameListener(new StatusChangeListener() {
                @Override
                public void onStatusChange(final int gameId, final int status, boolean inRoom) {
                    // 0: idle, 11: pause timeout
                    if (status == 0 || status == 11) {
                        // On pause timeout (11) the field is kept, so a later start can reuse or
                        // replace the runtime; only idle (0) drops it here.
                        if (status == 11) {
                            LogFacade.debugObject(TAG + "onStatusChange#STATE_PAUSE_TIMEOUT, PrimaryRuntime recycle ref = " + primaryRuntime);
                        } else {
                            LogFacade.debugObject(TAG + "onStatusChange#STATE_IDLE, PrimaryRuntime recycle ref = " + primaryRuntime);
                            primaryRuntime = null;
                        }

                        // The exit-game-activity notification is posted only when no secondary
                        // runtime exists, so the activity stays open while a secondary runtime is
                        // running.
                        if (secondaryRuntime == null) {
                            Framework.getInstance().getNavigator().postNotification(FrameworkNotification.createWithoutData("notify_exit_game_activity"));
                        }
                    }
                    // Every status, including 0 and 11, reaches the registered listeners after the
                    // field handling above.
                    dispatchStatusChange(gameId, status, inRoom);
                }
            });
        }
    }

    /**
     * A secondary runtime with a restart pending is torn down first: its dialog is dismissed, then
     * the field is cleared before destroyGame. If the old runtime later reports idle, its listener
     * finds it is no longer current and returns early.
     */
    private void ensureSecondaryRuntime() {
        if (secondaryRuntime != null && secondaryRuntime.isRestartPending()) {
            CloudGamePlayView controller = secondaryRuntime.getGameView();
            if (controller != null) {
                controller.dismissDialog();
            }
            CloudGameRuntime staleRuntime = secondaryRuntime;
            secondaryRuntime = null;
            staleRuntime.destroyGame();
        }
        if (secondaryRuntime == null) {
            // The final local lets the listener below compare against the runtime it was attached
            // to, not whatever the field holds later.
            final CloudGameRuntime runtime = new CloudGameRuntime(false);
            secondaryRuntime = runtime;
            LogFacade.debugObject(TAG + "startGame new mSecondaryRuntime ref = " + secondaryRuntime);
            secondaryRuntime.addCloudGameListener(new StatusChangeListener() {
                @Override
                public void onStatusChange(final int gameId, final int status, boolean inRoom) {
                    // 0: idle, 11: pause timeout
                    if (status == 0 || status == 11) {
                        // The listener detaches itself from its own runtime, and clears the field
                        // only while that runtime is still the current secondary.
                        runtime.removeCloudGameListener(this);
                        if (secondaryRuntime != runtime) {
                            // Returning here also skips dispatchStatusChange, so a replaced
                            // runtime's idle or pause-timeout status never reaches the registered
                            // listeners.
                            return;
                        }
                        LogFacade.debugObject(TAG + "SecondaryRuntime Game Status Change CloudGameConstants.STATE_IDLE");
                        secondaryRuntime = null;
                        // When the primary still has its view attached, control goes back to it in
                        // a posted task instead of closing the activity. The field is read again
                        // inside the task because it may be cleared before the task runs.
                        if (CloudGameManager.this.primaryRuntime != null && CloudGameManager.this.primaryRuntime.isViewAttached()) {
                            AppTaskExecutor.post(() -> {
                                LogFacade.debugObject(TAG + "onStatusChange#STATE_IDLE mPrimaryRuntime onResume");
                                CloudGameRuntime primary = CloudGameManager.this.primaryRuntime;
                                if (primary == null) {
                                    return;
                                }
                                // A pause timeout of the secondary resets the primary's idle
                                // timeout; idle stops the primary's game view.
                                if (status == 11) {
                                    primary.resetIdleTimeout();
                                } else {
                                    primary.stopGameView();
                                }
                            });
                        } else {
                            // With no attached primary, the activity is asked to exit.
                            Framework.getInstance().getNavigator().postNotification(FrameworkNotification.createWithoutData("notify_exit_game_activity"));
                        }
                    }
                    dispatchStatusChange(gameId, status, inRoom);
                }
            });
        }
    }

    /**
     * Reads all start parameters from the runtime, destroys it, then starts again after 300 ms.
     * The values are mapped this way: room id becomes scheduleId, schedule id becomes
     * baseScheduleId, isInRoom becomes takeControl, and the push video url becomes bmExtra.
     */
    public void relaunchGame(CloudGameRuntime runtime) {
        long scheduleId = runtime.getRoomId();
        long baseScheduleId = runtime.getScheduleId();
        String sourceTag = runtime.getSourceTag();
        boolean takeControl = runtime.isInRoom();
        String scId = runtime.getScId();
        String bmExtra = runtime.getPushVideoUrl();
        int gameId = runtime.getGameId();
        runtime.destroyGame();
        // The delayed start runs through startGameFull, so takeControl picks primary or secondary
        // again and the matching ensure method creates or reuses the runtime.
        AppTaskExecutor.postDelayed(300, () -> startGameInternal(gameId, scheduleId, baseScheduleId, sourceTag, takeControl, scId, bmExtra));
    }

    private void startGameInternal(int gameId, long scheduleId, long baseScheduleId, String sourceTag, boolean takeControl, String scId, String bmExtra) {
        // Supplies the application context, because the delayed task from relaunchGame has no
        // caller context to pass.
        startGameFull(AppContext.getInstance().getContext(), gameId, scheduleId, baseScheduleId, sourceTag, takeControl, scId, bmExtra);
    }

    private void dispatchStatusChange(int gameId, int status, boolean inRoom) {
        List<StatusChangeListener> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners.keySet());
        }
        // Listeners run on the copy outside the lock, so one can add or remove listeners in its
        // callback. A listener removed after the copy is taken is still called this once.
        if (!snapshot.isEmpty()) {
            Iterator<StatusChangeListener> iterator = snapshot.iterator();
            while (iterator.hasNext()) {
                StatusChangeListener listener = iterator.next();
                listener.onStatusChange(gameId, status, inRoom);
            }
        }
    }

    /**
     * NEW_TASK is always added. With two runtimes at once, the activity is started without
     * CLEAR_TOP, so an existing activity is not cleared. With one runtime, CLEAR_TOP is added.
     */
    public void launchCloudGameActivity(boolean inRoom, CloudGameRuntime runtime) {
        LogFacade.debugObject(TAG + "launchCloudGameActivity");
        boolean hasTwo = primaryRuntime != null && secondaryRuntime != null;
        Context context = AppContext.getInstance().getContext();
        Intent intent = new Intent(context, CloudGamePlayActivity.class);
        // NEW_TASK is needed because the application context, not an activity, starts the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!hasTwo) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
        GameStatTracker.reportLaunchGame(inRoom, runtime);
    }

    /**
     * The secondary takes the root view when present. If the primary's view was attached, the
     * primary is told play ended and its view is paused. Without a secondary, the primary attaches
     * instead.
     */
    public void attachView(ViewGroup rootView) {
        if (secondaryRuntime != null) {
            secondaryRuntime.attachGameView(rootView);
            if (primaryRuntime != null && primaryRuntime.isViewAttached()) {
                primaryRuntime.onPlayEnd();
                if (primaryRuntime.getGameView() != null) {
                    primaryRuntime.getGameView().pause();
                }
            }
        } else if (primaryRuntime != null) {
            primaryRuntime.attachGameView(rootView);
        }
    }

    /**
     * Secondary first. When a secondary exists, its view is returned even if that view is null,
     * with no fallback to the primary.
     */
    public CloudGamePlayView getActiveController() {
        if (secondaryRuntime != null) {
            return secondaryRuntime.getGameView();
        } else if (primaryRuntime != null) {
            return primaryRuntime.getGameView();
        }
        return null;
    }

    public CloudGameRuntime getSecondaryRuntime() {
        return secondaryRuntime;
    }

    /**
     * This and the following control methods go through getActiveController. Each does nothing, or
     * returns false, when no view is available.
     */
    public void resumeGame() {
        CloudGamePlayView controller = getActiveController();
        if (controller != null) {
            controller.resume();
        }
    }

    public void pauseGame() {
        CloudGamePlayView controller = getActiveController();
        if (controller != null) {
            controller.pause();
        }
    }

    public boolean isGamePlaying() {
        boolean ret = false;
        CloudGamePlayView controller = getActiveController();
        if (controller != null) {
            // The result is whatever onExitRequested on the active view reports.
            ret = controller.onExitRequested();
        }
        return ret;
    }

    public void exitGame() {
        CloudGamePlayView controller = getActiveController();
        if (controller != null) {
            controller.exitGame();
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        CloudGamePlayView controller = getActiveController();
        if (controller != null) {
            return controller.onKeyEvent(event);
        }
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        CloudGamePlayView controller = getActiveController();
        if (controller != null) {
            return controller.onMotionEvent(motionEvent);
        }
        return false;
    }

    /**
     * True when the secondary is playing or queued. Otherwise the primary's answer decides, and
     * the result is false when neither runtime exists.
     */
    public boolean isAnyRuntimeActive() {
        if (secondaryRuntime != null && secondaryRuntime.isPlayingOrQueued()) {
            return true;
        }
        if (primaryRuntime != null) {
            return primaryRuntime.isPlayingOrQueued();
        }
        return false;
    }

    /**
     * With no runtime, the callback gets error code 0, and the call is skipped when the callback
     * is null.
     */
    public void captureScreenshot(ServiceResultCallback<Bitmap> callback) {
        CloudGameRuntime runtime = getSecondaryOrPrimaryRuntime();
        if (runtime != null) {
            runtime.captureScreenshot(callback);
        } else {
            if (callback != null) {
                callback.onError(0, "Runtime is null");
            }
        }
    }

    /**
     * Gets the MediaItem through the runtime's captureVideoFrame, with the same runtime order and
     * error path as captureScreenshot.
     */
    public void getMediaItem(ServiceResultCallback<MediaItem> callback) {
        CloudGameRuntime runtime = getSecondaryOrPrimaryRuntime();
        if (runtime != null) {
            runtime.captureVideoFrame(callback);
        } else {
            if (callback != null) {
                callback.onError(0, "Runtime is null");
            }
        }
    }


    /**
     * Allowed only when there is no secondary runtime and the primary is non-idle. The room id is
     * queried first, and if that query fails the invite still goes out with roomId 0. Each refusal
     * calls the callback with code 0 and shows a toast with the same text.
     */
    public void inviteHelpPlay(final long userId, final VoidResultCallback callback) {
        if (secondaryRuntime == null) {
            // status 0 means idle
            final CloudGameRuntime primary = primaryRuntime;
            if (primary != null && primary.getStatus() != 0) {
                ServiceLocator.getMediaService().queryRoomId(primary.getGameId(), new DataResultCallback<Long>() {
                    @Override
                    public void onSuccess(Long roomId) {
                        CloudGameControlManager.INSTANCE.inviteHelpPlay(userId,
                            primary.getGameId(), primary.getScheduleId(), primary.getScId(), primary.getGameName(), roomId, callback);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        CloudGameControlManager.INSTANCE.inviteHelpPlay(userId,
                            primary.getGameId(), primary.getScheduleId(),
                            primary.getScId(), primary.getGameName(), 0L, callback);
                    }
                });
            } else {
                if (callback != null) {
                    callback.onError(0, "当前没有游戏正在运行，无法发起帮玩");
                }
                ToastUtils.showAppShortToast("当前没有游戏正在运行，无法发起帮玩");
            }
        } else {
            if (callback != null) {
                callback.onError(0, "正在帮玩中，无法发起帮玩");
            }
            ToastUtils.showAppShortToast("正在帮玩中，无法发起帮玩");
        }
    }


    /**
     * Acts only with a primary runtime: its game info is released, then the pad and game scene are
     * shown as in showGameView.
     */
    public void resumeGameView() {
        if (primaryRuntime != null) {
            primaryRuntime.releaseGameInfo();
            showGameView();
        }
    }

    public void cancelHelpPlay() {
        LogFacade.debugObject("CloudGameControlManager#cancelHelpPlay mSecondaryRuntime = " + secondaryRuntime);
        // Does nothing without a secondary runtime; otherwise it only sets the pending-start flag.
        if (secondaryRuntime != null) {
            secondaryRuntime.setPendingStart(true);
        }
    }

    public void exitHelpPlayIfNeeded(boolean show) {
        // With show false, help play is always exited; with show true, it is exited only when no
        // secondary runtime exists.
        if (show) {
            if (secondaryRuntime == null) {
                CloudGameControlManager.INSTANCE.exitHelpPlay();
            }
        } else {
            CloudGameControlManager.INSTANCE.exitHelpPlay();
        }
    }

    /**
     * hideGameView and showGameView act on the primary runtime only, and only while its view is
     * attached and non-null; the secondary is never touched.
     */
    public void hideGameView() {
        setGameViewState(View.GONE);
        hideGameControls();
    }

    public void showGameView() {
        setGameViewState(View.VISIBLE);
        showGameControls();
    }

    private void hideGameControls() {
        if (primaryRuntime != null && primaryRuntime.isViewAttached()) {
            if (primaryRuntime.getGameView() != null) {
                primaryRuntime.getGameView().suspendGameScene();
            }
        }
    }

    private void showGameControls() {
        if (primaryRuntime != null && primaryRuntime.isViewAttached()) {
            if (primaryRuntime.getGameView() != null) {
                primaryRuntime.getGameView().resumeGameScene();
            }
        }
    }

    /**
     * visibility is an android.view.View constant such as View.GONE or View.VISIBLE, applied to
     * the primary's pad.
     */
    public void setGameViewState(int visibility) {
        if (primaryRuntime != null && primaryRuntime.isViewAttached()) {
            if (primaryRuntime.getGameView() != null) {
                primaryRuntime.getGameView().setPadVisibility(visibility);
            }
        }
    }

    /**
     * volatile is required by the double-checked locking in getInstance, so a thread never sees a
     * partly built manager.
     */
    private static volatile CloudGameManager instance;
}
