/*
 * Runs one cloud game session as an integer status machine in which setGameStatus is the only
 * writer of status. startGame logs the user in, then checkSwitchGame or requestPermission (which
 * may first show a floating-window permission dialog) leads to startGameInner, which clears
 * per-session fields before startGameByModel asks the server to start and maps its reply to a
 * status. Each transition in setGameStatus runs that status's side effects: heartbeats, floating
 * dialogs, delayed check tasks, vibration and framework notifications. It then tells the weakly
 * held GameStatusListener set and the strongly held StatusChangeListener set. Heartbeat callbacks,
 * the two delayed Runnables and room-exit events feed later transitions back into setGameStatus,
 * and status 0 ends the session and clears its fields.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.modelapi.cloudgame.StatusChangeListener;
import com.renlaro.app.businessbase.modelapi.room.RoomEventListener;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.cloudgame.GameStatTracker;
import com.renlaro.app.cloudgame.helpplay.CloudGameControlManager;
import com.renlaro.app.cloudgame.manager.CloudGameFloatingWindow;
import com.renlaro.app.cloudgame.manager.CloudGameHeartbeat;
import com.renlaro.app.cloudgame.manager.CloudGameManager;
import com.renlaro.app.cloudgame.manager.CloudGameManager.GameStatusListener;
import com.renlaro.app.cloudgame.manager.GameStatusNotifier;
import com.renlaro.app.cloudgame.manager.QueueTimer;
import com.renlaro.app.cloudgame.manager.SpeedTester;
import com.renlaro.app.cloudgame.model.pojo.CloudGame;
import com.renlaro.app.cloudgame.model.pojo.GameHeartBeat;
import com.renlaro.app.cloudgame.model.pojo.QueueGameResult;
import com.renlaro.app.cloudgame.model.pojo.StartGameResult;
import com.renlaro.app.cloudgame.model.pojo.StartGameTip;
import com.renlaro.app.libraries.base.floating.FloatingDialog;
import com.renlaro.app.libraries.base.floating.FloatingManager;
import com.renlaro.app.model.game.GameQuality;
import com.renlaro.app.model.game.GameToolInfo;
import com.renlaro.app.model.group.Group;
import com.renlaro.app.model.media.MediaItem;
import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.stat.BizLogBuilder;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

public class CloudGameRuntime implements RoomEventListener {

    private static final String TAG = "CloudGameRuntime";

    /**
     * Heartbeat helper bound to this runtime. setGameStatus starts its queue heartbeat at status 3
     * and its game heartbeat at status 7, and resetGameState stops it; resetGameState also asks
     * isGameHeartbeat to decide whether to end the queue on the server.
     */
    private final CloudGameHeartbeat gameTaskManager = new CloudGameHeartbeat(this);

    /**
     * Countdown started with the server's left-confirm time on entering status 4 from any status
     * but 7, and cancelled at status 9 and in resetGameState; getSessionDuration reports its
     * remaining time.
     */
    private final QueueTimer sessionTimer = new QueueTimer(this);

    /**
     * Listener set kept as map keys with null values, so adding the same listener twice stores it
     * once. Keys are weak, so a listener nobody else references can vanish; every access is under
     * a lock on the map.
     */
    private final WeakHashMap<GameStatusListener, Void> listeners = new WeakHashMap<>();

    /**
     * Strongly held listener set with null values; a caller must remove its listener for it to be
     * released. notifyCloudGameStatus tells each one the game id captured before the status
     * change.
     */
    private final HashMap<StatusChangeListener, Void> cloudGameListeners = new HashMap<>();

    /**
     * Kept in a final field so the weak listener map cannot drop it while this runtime is alive.
     */
    private final GameStatusNotifier gameLifecycle;

    private final Context appContext;

    /**
     * Created and given onCreate in the constructor before it is registered as a status listener;
     * the field keeps it strongly reachable.
     */
    private final CloudGameFloatingWindow cloudFloatingWindow;

    /**
     * Starts at 0. Only setGameStatus writes it, so every transition runs the side effects for the
     * new value.
     */
    private int status = 0;

    /**
     * Copied from canPlay in startGameInner. It is sent with the start request, with each game
     * heartbeat and with endGame, and it is passed to every StatusChangeListener; status 0 does
     * not clear it.
     */
    private boolean inRoom;

    private CloudGamePlayView gameView;

    /**
     * SystemClock.uptimeMillis stamp taken when the server reports status 4; it is zeroed by
     * startGameInner.
     */
    private long gameReadyTime;

    /**
     * First queue position reported for this session. It is written only while it is still 0, so
     * later replies do not move the starting point; startGameInner and status 0 reset it.
     */
    private int queueStartPosition;

    /**
     * Uptime in milliseconds when the server first put this session in its queue. It is set only
     * while it is 0 and zeroed by startGameInner.
     */
    private long queueStartTime;

    /**
     * Game id the caller asked for. startGameByModel starts this id, and getGameId falls back to
     * it until a stored server result carries a positive id.
     */
    private int fallbackGameId;

    /**
     * Room id the caller asked for; getRoomId returns it only while no server result is stored.
     */
    private long fallbackRoomId;

    /**
     * Schedule id passed to the start request so the server can relate a retry to an earlier
     * failed run. A value above 0 makes hasLastFailedScheduleId true, and status 0 clears it.
     */
    private long lastFailedScheduleId;

    private String sourceTag;

    /**
     * Per-session id of the form acg_ followed by a random UUID, created in startGameInner and
     * attached to the start tech logs; resetGameState sets it to null.
     */
    private String gameSessionId;

    /**
     * Set when the server reports status 4. While it is true, startGameByModel skips the server
     * request and goes straight to status 7; resetGameState and startGameInner clear it.
     */
    private boolean gameReady;

    /**
     * Accepted server reply for the current session. It stays null until the reply passes the
     * game-id check, heartbeats update its queue fields in place, and status 0 drops it.
     */
    private StartGameResult startResult;

    /**
     * Main chat group looked up after the start reply; it is null if the lookup failed and is
     * cleared at status 0.
     */
    private Group socialGroup;

    /**
     * One-shot flag: gameHeartBeat sends it with the next game heartbeat and then clears it.
     */
    private boolean reconnectFlag = false;

    /**
     * When true, notifyExit runs its exit handling on every call instead of only the first.
     */
    private boolean keepAlive;

    private String startFrom;

    /**
     * Push video URL given at start; when non-empty it takes precedence over the server's URL in
     * getPushVideoUrl.
     */
    private String overridePushVideoUrl;

    private String qualityType;

    private GameQuality selectedQuality;

    /**
     * Non-null only while a vibration started by startVibration has not been cancelled, which
     * keeps repeated calls from restarting the pattern.
     */
    private Vibrator vibrator;

    /**
     * The single floating dialog this runtime currently owns; showFloatingWindow replaces it and
     * dismissFloatingWindow clears it.
     */
    private FloatingDialog floatingWindow;

    /**
     * Guards attachGameView so the play view is built once. Only status 0 sets it back to false,
     * which allows a later session to attach again.
     */
    private boolean viewAttached = false;

    private ViewGroup gameContainer;

    /**
     * Player object cached by requestGameInfo and destroyed by releaseGameInfo.
     */
    private CloudGamePlayer gameInfo;

    private boolean restartPending;

    private boolean exitNotified;

    private boolean pendingStart;

    private int queuePosition;

    /**
     * Builds the lifecycle notifier and the floating window, both bound to this runtime, and
     * registers them as status listeners. It then registers this runtime with the room service so
     * onUserExited reaches it. The application context is taken once and reused for system
     * services and overlay checks.
     */
    public CloudGameRuntime(boolean keepAlive) {
        this.keepAlive = keepAlive;
        this.appContext = AppContext.getInstance().getContext();
        gameLifecycle = new GameStatusNotifier(this);
        cloudFloatingWindow = new CloudGameFloatingWindow(appContext, this);
        cloudFloatingWindow.onCreate();
        addListener(gameLifecycle);
        addListener(cloudFloatingWindow);
        ServiceLocator.getRoomService().addRoomListener(this);
    }

    /**
     * Null is ignored. Registration only adds a weak key; the caller must keep its own reference
     * for callbacks to continue.
     */
    public void addListener(GameStatusListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(listener, null);
            }
        }
    }

    public void removeListener(GameStatusListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Null is ignored; the map holds the listener strongly until removeCloudGameListener is
     * called.
     */
    public void addCloudGameListener(StatusChangeListener listener) {
        if (listener != null) {
            synchronized (cloudGameListeners) {
                cloudGameListeners.put(listener, null);
            }
        }
    }

    public void removeCloudGameListener(StatusChangeListener listener) {
        if (listener != null) {
            synchronized (cloudGameListeners) {
                cloudGameListeners.remove(listener);
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public String getQualityType() {
        return qualityType;
    }

    public int getPlayerIndexValue() {
        return queuePosition;
    }

    /**
     * Prefers the server's game id when a result is stored and its id is positive. Example:
     * request for 25 and a reply with game id 0 gives 25; a reply with 31 gives 31.
     */
    public int getGameId() {
        return startResult != null && startResult.game != null && startResult.game.gameId > 0 ? startResult.game.gameId : fallbackGameId;
    }

    /**
     * Once a server result is stored its room id is used without any fallback; before that, the
     * requested room id is returned.
     */
    public long getRoomId() {
        return startResult == null ? fallbackRoomId : startResult.getRoomId();
    }

    public long getChatGroupId() {
        return startResult == null ? 0L : startResult.getChatGroupId();
    }

    /**
     * True only when both the room id and the chat group id are positive, so it is false before
     * the server replies.
     */
    public boolean isRoomReady() {
        return getRoomId() > 0 && getChatGroupId() > 0;
    }

    /**
     * Only an exact value of 1 from the server allows re-entry after failure; other values and a
     * missing result give false.
     */
    public boolean canFailReEnter() {
        return startResult != null && startResult.canFailReEnter == 1;
    }

    public boolean hasLastFailedScheduleId() {
        return lastFailedScheduleId > 0;
    }

    public boolean isOfficialRoom() {
        return startResult == null ? false : startResult.isOfficialRoom();
    }

    public int getLookNumber() {
        return startResult == null ? 0 : startResult.getLookNumber();
    }

    public int getApplyCount() {
        return startResult == null ? 0 : startResult.getApplyCount();
    }

    public boolean isRoomAdmin() {
        // Compares against the logged-in user's id through the stored result; false before any
        // result is stored.
        return startResult == null ? false : startResult.isRoomAdmin(ServiceLocator.getAccountService().getUserId());
    }

    public String getGameName() {
        return startResult == null ? null : startResult.getGameName();
    }

    public String getGameIcon() {
        return startResult == null ? null : startResult.getGameIcon();
    }

    public String getGameLoadingCover() {
        return startResult == null ? null : startResult.getGameLoadingCover();
    }

    public String getManualUrl() {
        // Returns an empty string rather than null when there is no result or game.
        return startResult != null && startResult.game != null ? startResult.game.manualUrl : "";
    }

    public String getNodeCode() {
        return startResult == null ? null : startResult.nodeCode;
    }

    public int getQueuePosition() {
        return startResult == null ? 0 : startResult.position;
    }

    public int getQueueStartPosition() {
        return queueStartPosition;
    }

    public String getPushVideoUrl() {
        return TextUtils.isEmpty(overridePushVideoUrl) ? startResult == null || startResult.pushVideoUrl == null ? "" : startResult.pushVideoUrl : overridePushVideoUrl;
    }

    public long getTotalTime() {
        return startResult == null ? 0L : startResult.totalTime;
    }

    public void updateRoomInfo(RoomInfo result) {
        if (startResult != null) {
            startResult.updateRoomInfo(result);
        }
    }

    public boolean isInRoom() {
        return inRoom;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public String getGameSessionId() {
        return gameSessionId;
    }

    public long getQueueStartTime() {
        return queueStartTime;
    }

    public long getGameReadyTime() {
        return gameReadyTime;
    }

    public long getLeftTime() {
        return startResult == null ? 0L : startResult.leftTime;
    }

    public long getEstimateWaitTime() {
        return startResult == null ? 0L : startResult.estimateWaitTime;
    }

    public long getLeftConfirmTime() {
        return startResult == null ? 0L : startResult.leftConfirmTime;
    }

    public String getSupplierGameId() {
        return startResult == null ? null : startResult.getSupplierGameId();
    }

    public String getSupplierId() {
        return startResult == null ? null : startResult.getSupplierId();
    }

    public String getToken() {
        return startResult == null ? null : startResult.token;
    }

    public long getScheduleId() {
        return startResult == null ? 0L : startResult.scheduleId;
    }

    public String getScId() {
        return startResult == null ? null : startResult.scId;
    }

    public List<StartGameTip> getTopTips() {
        return startResult == null ? null : startResult.topTips;
    }

    public List<String> getBottomTips() {
        return startResult == null ? null : startResult.bottomTips;
    }

    public String getLookInfoTip() {
        return startResult == null ? null : startResult.lookInfoTip;
    }

    public long getSessionDuration() {
        // Reads the live remaining time of the confirm countdown, not a value stored in the
        // result.
        return sessionTimer.getRemainingTime();
    }

    public int getPlayerIndex() {
        return startResult == null ? 0 : startResult.getPlayerIndex();
    }

    public long getGameEstimateLoadTime() {
        return startResult == null ? 0L : startResult.getGameEstimateLoadTime();
    }

    public boolean isMultiPlayer() {
        return startResult == null ? false : startResult.isMultiPlayer();
    }

    public List<GameToolInfo> getQueueGameTools() {
        return startResult == null ? null : startResult.queueGameTools;
    }

    public long getSocialGroupId() {
        // Returns 0 when the group lookup has not run or failed.
        Group group = getSocialGroup();
        return group == null ? 0L : group.groupId;
    }

    @Nullable
    public Group getSocialGroup() {
        return socialGroup;
    }

    /**
     * Resolution order: the quality whose type equals the game's recommended type, else the first
     * entry of the list, else DEFAULT_QUALITY. Example: list [hd, sd] with recommendation "sd"
     * gives sd; with recommendation "4k" gives hd; with no list, or a null first entry, gives
     * DEFAULT_QUALITY.
     */
    public GameQuality getQuality() {
        GameQuality result;
        List<GameQuality> qualities = getGameQualities();
        String recommend = getRecommendQuality();
        GameQuality current;
        if (qualities != null && qualities.size() > 0) {
            current = getQualityByType(recommend);
            if (current == null) {
                current = qualities.get(0);
            }
            result = current;
        } else {
            result = null;
        }
        return result == null ? GameQuality.DEFAULT_QUALITY : result;
    }

    /**
     * Linear scan that returns the first non-null entry whose type matches exactly; an empty or
     * null type, or a missing list, returns null without scanning.
     */
    public GameQuality getQualityByType(String type) {
        if (!TextUtils.isEmpty(type)) {
            List<GameQuality> qualities = getGameQualities();
            if (qualities != null && qualities.size() > 0) {
                Iterator<GameQuality> iterator = qualities.iterator();

                while(iterator.hasNext()) {
                    GameQuality quality = iterator.next();
                    if (quality != null && TextUtils.equals(type, quality.type)) {
                        return quality;
                    }
                }
            }
        }
        return null;
    }

    public List<GameQuality> getGameQualities() {
        return startResult == null ? null : startResult.gameQualities;
    }

    public String getRecommendQuality() {
        return startResult != null && startResult.game != null ? startResult.game.recommendQuality : null;
    }

    public void setReconnectFlag(boolean reconnectFlag) {
        this.reconnectFlag = reconnectFlag;
    }

    /**
     * Needs a positive game id, from the stored result or the requested id; the relaunch itself is
     * handed to the manager with this runtime. Without an id it only logs a warning.
     */
    public void restartGameWithLastFailedScheduleId() {
        int gameId = getGameId();
        if (gameId > 0) {
            CloudGameManager.getInstance().relaunchGame(this);
        } else {
            LogFacade.warnObject((Object) "CloudGameRuntime restartGameWithLastFailedScheduleId fail, no game id");
        }
    }

    /**
     * Same id check and relaunch path as restartGameWithLastFailedScheduleId.
     */
    public void restartGame(Context context) {
        int gameId = getGameId();
        if (gameId > 0) {
            CloudGameManager.getInstance().relaunchGame(this);
        } else {
            LogFacade.warnObject((Object) "CloudGameRuntime restartGame fail, no game id");
        }
    }

    /**
     * Ends the session through status 0, which stops the game on the server while its ids are
     * still known, clears the session and posts the exit notification.
     */
    public void destroyGame() {
        LogFacade.warnObject((Object) ("CloudGameRuntime destroyGame " + getGameId()));
        setGameStatus(0);
    }

    public void startGameWithExtras(Context context, int gameId, String sourceScene, int recordId, int feedType, int scheduleId, int rankType, int playerIndex, boolean canPlay) {
    }

    /**
     * Starts without a last failed schedule id by passing 0.
     */
    public void startGameWithRoom(Context context, int gameId, long roomId, String from, boolean canPlay, String startFrom, String pushVideoUrl) {
        this.startGame(context, gameId, roomId, 0L, from, canPlay, startFrom, pushVideoUrl);
    }

    /**
     * Builds the play view inside the given container and starts it. Later calls do nothing until
     * status 0 clears viewAttached, even if resetGameState has dropped gameView in between.
     */
    public void attachGameView(ViewGroup context) {
        if (!viewAttached) {
            viewAttached = true;
            gameContainer = context;
            gameView = new CloudGamePlayView(gameContainer.getContext(), this);
            View view = gameView.createView(LayoutInflater.from(gameContainer.getContext()), context, null);
            gameContainer.addView(view);
            gameView.start();
        }
    }

    public boolean isExitNotified() {
        return exitNotified;
    }

    public boolean isViewAttached() {
        return viewAttached;
    }

    public CloudGamePlayView getGameView() {
        return gameView;
    }

    public int getPushType() {
        return startResult == null ? 0 : startResult.pushType;
    }

    /**
     * Logs the click first, then runs the rest only after a successful login. With canPlay, a
     * start request while isGameActive is true is silently dropped; without it, checkSwitchGame
     * decides. A failed or cancelled login leaves status unchanged.
     */
    public void startGame(final Context context, final int gameId, final long roomId, final long lastFailedScheduleId, final String from, final boolean canPlay, final String startFrom, final String pushVideoUrl) {
        LogFacade.infoObject((Object) ("CloudGameRuntime startGame " + gameId + ", roomId=" + roomId + ", lastFailedScheduleId=" + lastFailedScheduleId + ", from=" + from));
        GameStatTracker.reportGameClick(gameId, roomId, this);
        ServiceLocator.getAccountService().login(LoginOptions.create("room"), new BindPhoneCallback() {
            @Override
            public void onSuccess() {
                if (canPlay) {
                    if (!CloudGameRuntime.this.isGameActive()) {
                        CloudGameRuntime.this.requestPermission(context, gameId, roomId, lastFailedScheduleId, from, canPlay, startFrom, pushVideoUrl);
                    }
                } else {
                    CloudGameRuntime.this.checkSwitchGame(context, gameId, roomId, lastFailedScheduleId, from, canPlay);
                }
            }

            @Override
            public void onError(String errorCode, int code, String errorMessage) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Active means status 1, 3, 4, 7, 9, 10 or 12; 0, 2, 5, 6, 11 and any other value count as
     * inactive and let a new start begin.
     */
    public boolean isGameActive() {
        return status == 1 || status == 3 || status == 4 || status == 7 || status == 9 || status == 10 || status == 12;
    }

    /**
     * Three outcomes. With nothing active it starts the new game with empty startFrom and push
     * URL. Asking again for the current game re-shows that session's dialog through
     * resumeGameStatus. A different game gets a switch dialog whose confirm ends the current
     * session before starting the new one through the manager.
     */
    private void checkSwitchGame(final Context context, final int gameId, final long roomId, long lastFailedScheduleId, final String from, final boolean canPlay) {
        LogFacade.debugObject((Object) ("CloudGameRuntime checkSwitchGame " + gameId));
        if (!this.isGameActive()) {
            this.requestPermission(context, gameId, roomId, lastFailedScheduleId, from, canPlay, "", "");
        } else if (gameId == this.getGameId()) {
            this.resumeGameStatus();
        } else {
            (new SwitchGameDialog(this.getStatus())).setConfirmListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CloudGameRuntime.this.destroyGame();
                    CloudGameManager.getInstance().startGameSimple(context, gameId, roomId, from, canPlay);
                    GameStatTracker.reportChangeGameDialogRequeue(CloudGameRuntime.this);
                }
            }).setCancelListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GameStatTracker.reportChangeGameDialogCancel(CloudGameRuntime.this);
                }
            }).show();
        }

    }

    /**
     * Starts at once when floating windows are allowed. Otherwise it shows the permission dialog,
     * and the settings screen failing, the settings screen finishing, the cancel button and
     * dismissing the dialog each lead to startGameInner. The game therefore starts whether or not
     * permission was granted; the settings onSuccess path only logs and waits for onFinish.
     */
    private void requestPermission(final Context context, final int gameId, final long roomId, final long lastFailedScheduleId, final String from, final boolean canPlay, final String startFrom, final String pushVideoUrl) {
        LogFacade.debugObject((Object) ("CloudGameRuntime requestPermission " + gameId));
        if (FloatingManager.getInstance().canShowFloating()) {
            startGameInner(gameId, roomId, lastFailedScheduleId, from, canPlay, startFrom, pushVideoUrl);
        } else {
            FloatPermissionDialog floatDialog = (new FloatPermissionDialogBuilder(this)).setConfirmListener((v) -> {
                GameStatTracker.reportFloatDialogOpen(this);
                RomCompat.getInstance().startSetting(context, "open_floating", new Bundle(), new RomCompat.ActivityStartCallback() {
                    public void onSuccess() {
                        LogFacade.debugObject((Object) "CloudGameRuntime onStartActivity");
                    }

                    public void onFailure() {
                        LogFacade.debugObject((Object) "CloudGameRuntime onStartActivityFail");
                        CloudGameRuntime.this.startGameInner(gameId, roomId, lastFailedScheduleId, from, canPlay, startFrom, pushVideoUrl);
                    }

                    public void onFinish(Bundle result) {
                        LogFacade.debugObject((Object) "CloudGameRuntime onFinishActivity#%s", result);
                        CloudGameRuntime.this.startGameInner(gameId, roomId, lastFailedScheduleId, from, canPlay, startFrom, pushVideoUrl);
                    }
                });
            }).setCancelListener((v) -> {
                GameStatTracker.reportFloatDialogCancel(this);
                this.startGameInner(gameId, roomId, lastFailedScheduleId, from, canPlay, startFrom, pushVideoUrl);
            });
            floatDialog.setOnDialogCancelListener((DialogInterface dialog) -> {
                GameStatTracker.reportFloatDialogCancel(this);
                this.startGameInner(gameId, roomId, lastFailedScheduleId, from, canPlay, startFrom, pushVideoUrl);
            });
            floatDialog.show();
        }

    }

    /**
     * Clears every per-session field before the server call so no accessor mixes data from an
     * earlier run. Because startResult becomes null, getGameId returns the newly requested id
     * until the reply is accepted. A fresh session id is generated for the logs.
     */
    private void startGameInner(int gameId, long roomId, long lastFailedScheduleId, String from, boolean canPlay, String startFrom, String pushVideoUrl) {
        LogFacade.debugObject((Object) ("CloudGameRuntime startGameInner " + gameId));
        this.gameSessionId = String.format("acg_%s", UUID.randomUUID().toString());
        this.selectedQuality = null;
        this.qualityType = null;
        this.queuePosition = 0;
        this.gameReady = false;
        this.fallbackGameId = gameId;
        this.fallbackRoomId = roomId;
        this.sourceTag = from;
        this.startResult = null;
        this.lastFailedScheduleId = lastFailedScheduleId;
        this.queueStartPosition = 0;
        this.queueStartTime = 0L;
        this.gameReadyTime = 0L;
        this.inRoom = canPlay;
        this.startFrom = startFrom;
        this.overridePushVideoUrl = pushVideoUrl;
        this.startGameByModel();
    }

    /**
     * Reads its inputs from fields set by startGameInner, so it can be called again to retry the
     * same request. A non-positive id ends the session with status 0, and an already ready game
     * goes to 7 without a server call. Otherwise status becomes 1 before the request, which also
     * carries the speed test results.
     */
    public void startGameByModel() {
        final int gameId = this.fallbackGameId;
        LogFacade.debugObject((Object) ("CloudGameRuntime startGameByModel " + gameId));
        if (gameId <= 0) {
            this.setGameStatus(0);
        } else if (this.gameReady) {
            this.setGameStatus(7);
        } else {
            final long roomId = this.fallbackRoomId;
            long lastFailedScheduleId = this.lastFailedScheduleId;
            this.setGameStatus(1);
            BizLogBuilder.createTech("game_manager_start_game_start").putValue("game_id", gameId).putValue("room_id", roomId).putValue("game_session_id", this.gameSessionId).commitAsync();
            GameHelpApi.startGame(gameId, roomId, lastFailedScheduleId, SpeedTester.getInstance().getResults(), this.inRoom, this.startFrom, new DataResultCallback<StartGameResult>() {

                public void onSuccess(final StartGameResult result) {
                    LogFacade.debugObject((Object) ("CloudGameRuntime startGameByModel onSuccess " + result.toString()));
                    BizLogBuilder.createTech("game_manager_start_game_success").putValue("game_id", gameId).putValue("room_id", roomId).putValue("game_session_id", CloudGameRuntime.this.gameSessionId).commitAsync();
                    // Fills gaps in the reply before checking it: a missing game object, a
                    // non-positive game id, an empty supplier game id (set to the requested id as
                    // text) and an empty supplier id (set to a fixed supplier value).
                    if (result.game == null) {
                        result.game = new CloudGame();
                    }

                    if (result.getGameId() <= 0) {
                        result.game.gameId = gameId;
                    }

                    if (TextUtils.isEmpty(result.getSupplierGameId())) {
                        result.game.supplierGameId = String.valueOf(gameId);
                    }

                    if (TextUtils.isEmpty(result.getSupplierId())) {
                        result.game.supplierId = "ttg";
                    }

                    int resultGameId = result.getGameId();
                    if (resultGameId <= 0) {
                        this.onFailure("", "无效的游戏");
                    } else if (resultGameId != CloudGameRuntime.this.getGameId()) {
                        LogFacade.warnObject((Object) ("CloudGameRuntime startGameByModel gameId has changed, " + CloudGameRuntime.this.getGameId() + " -> " + resultGameId));
                    } else {
                        // Stored before the status mapping so dialogs and listeners created by the
                        // following transitions can read it.
                        CloudGameRuntime.this.startResult = result;
                        int status = result.status;
                        // Server status 5 maps to local status 2. Server statuses 2 and 4 first
                        // fetch the social group and continue there, and any other value is
                        // treated as a failure.
                        switch(status) {
                            case 5:
                                CloudGameRuntime.this.setGameStatus(2);
                                break;
                            case 2:
                            case 4:
                                // Social group lookup failure does not stop the start; it
                                // continues with a null group.
                                GameHelpApi.getMainChannelByGameId(gameId, new DataResultCallback<Group>() {
                                    public void onSuccess(Group group) {
                                        LogFacade.warnObject((Object) ("CloudGameRuntime startGameByModel getGameSocialGroup onSuccess group=" + group));
                                        this.applySocialGroup(group);
                                    }

                                    public void onFailure(String code, String msg) {
                                        LogFacade.warnObject((Object) ("CloudGameRuntime startGameByModel getGameSocialGroup onFailure errorCode=" + code + " " + msg));
                                        this.applySocialGroup(null);
                                    }

                                    private void applySocialGroup(Group group) {
                                        // Re-checks that this reply still belongs to the current
                                        // session. Status 0 clears startResult, and a newer start
                                        // changes the game id, so a late group answer cannot
                                        // change either of them.
                                        if (gameId == CloudGameRuntime.this.getGameId() && CloudGameRuntime.this.startResult != null) {
                                            CloudGameRuntime.this.socialGroup = group;
                                            int groupStatus = result.status;
                                            switch(groupStatus) {
                                                case 2:
                                                    if (CloudGameRuntime.this.queueStartTime == 0L) {
                                                        CloudGameRuntime.this.queueStartTime = SystemClock.uptimeMillis();
                                                    }

                                                    if (CloudGameRuntime.this.queueStartPosition == 0) {
                                                        CloudGameRuntime.this.queueStartPosition = result.position;
                                                    }

                                                    // Keeps only tools for which isInQueue is true.
                                                    // Example: three tools with one in-queue tool give a
                                                    // one-item list, and none give null. A null tool
                                                    // list keeps the previous value, and a lookup
                                                    // failure still moves on to status 3.
                                                    GameHelpApi.queryToolConfig(gameId, new DataResultCallback<List<GameToolInfo>>() {
                                                        public void onSuccess(List<GameToolInfo> tools) {
                                                            if (gameId == CloudGameRuntime.this.getGameId() && CloudGameRuntime.this.startResult != null) {
                                                                if (tools != null) {
                                                                    List<GameToolInfo> queueTools = null;
                                                                    Iterator<GameToolInfo> iterator = tools.iterator();

                                                                    while(iterator.hasNext()) {
                                                                        GameToolInfo tool = iterator.next();
                                                                        if (tool != null && tool.isInQueue()) {
                                                                            if (queueTools == null) {
                                                                                queueTools = new ArrayList<>();
                                                                            }

                                                                            queueTools.add(tool);
                                                                        }
                                                                    }

                                                                    CloudGameRuntime.this.startResult.queueGameTools = queueTools;
                                                                }

                                                                CloudGameRuntime.this.setGameStatus(3);
                                                            }
                                                        }

                                                        public void onFailure(String code, String msg) {
                                                            LogFacade.warnObject((Object) ("CloudGameRuntime startGameByModel getGameTools onFailure errorCode=" + code + " " + msg));
                                                            if (gameId == CloudGameRuntime.this.getGameId() && CloudGameRuntime.this.startResult != null) {
                                                                CloudGameRuntime.this.setGameStatus(3);
                                                            }
                                                        }
                                                    });
                                                    break;
                                                default:
                                                    this.onFailure("", "服务器返回非法状态码 status = " + result.status);
                                                    break;
                                                case 4:
                                                    // Marking the game ready makes a later
                                                    // startGameByModel skip the server and go straight
                                                    // to status 7.
                                                    CloudGameRuntime.this.gameReady = true;
                                                    CloudGameRuntime.this.gameReadyTime = SystemClock.uptimeMillis();
                                                    CloudGameRuntime.this.setGameStatus(7);
                                            }

                                        }
                                    }
                                });
                                break;
                            default:
                                this.onFailure("", "服务器返回非法状态码 status = " + result.status);
                        }

                    }
                }

                // Sets status 0 first, which ends the game on the server and clears the session,
                // and then informs the user. The four listed codes get a modal dialog on the top
                // activity, if it is still alive, with the parsed value as sub-text; every other
                // code gets a toast with the built key.
                public void onFailure(String errorCode, String errorMessage) {
                    LogFacade.warnObject((Object) ("CloudGameRuntime startGameByModel onFailure errorCode=" + errorCode + " " + errorMessage));
                    CloudGameRuntime.this.setGameStatus(0);
                    ChannelKey channelKey = ChannelKeyParser.parseKey(errorCode, errorMessage);
                    if (channelKey.number != 4008015 && channelKey.number != 4008016 && channelKey.number != 4008017 && channelKey.number != 4008018) {
                        ToastUtils.showAppShortToast("启动游戏失败，请重试" + ":" + channelKey.buildKey());
                    } else {
                        Activity activity = AppContext.getInstance().getTopActivity();
                        if (activity != null && !activity.isFinishing()) {
                            MessageDialog dialog = new MessageDialog(activity);
                            dialog.setCancelVisible(false);
                            dialog.setConfirmText("我知道了");
                            dialog.setContent((CharSequence)"启动游戏失败");
                            dialog.setSubContent((CharSequence)channelKey.value);
                            dialog.show();
                        }
                    }

                    BizLogBuilder.createTech("game_manager_start_game_fail").putValue("game_id", gameId).putValue("room_id", roomId).putValue("game_session_id", CloudGameRuntime.this.gameSessionId).putValue("code", errorCode).putValue("message", errorMessage).commitAsync();
                }
            });
        }
    }

    /**
     * Does nothing when the status is unchanged, so side effects and notifications run once per
     * real transition. The old status and old game id are captured first because case 0 clears the
     * ids. After the status-specific step it sets vibration, reports the change, then notifies
     * status listeners and finally StatusChangeListeners.
     */
    public void setGameStatus(int newStatus) {
        if (this.status != newStatus) {
            LogFacade.warnObject((Object) ("CloudGameRuntime setGameStatus status=" + newStatus));
            int oldStatus = this.status;
            int oldGameId = this.getGameId();
            this.status = newStatus;
            switch (newStatus) {
                case 0:
                    // resetGameState must run before the ids are cleared, because it uses
                    // getGameId and getScheduleId to end the queue and game on the server.
                    resetGameState();
                    this.fallbackGameId = 0;
                    this.fallbackRoomId = 0L;
                    this.sourceTag = null;
                    this.startResult = null;
                    this.socialGroup = null;
                    this.lastFailedScheduleId = 0L;
                    this.queueStartPosition = 0;
                    this.viewAttached = false;
                    // The exit notification carries the game id from before the reset, since
                    // getGameId returns 0 at this point.
                    Framework.getInstance().getNavigator().postNotification(FrameworkNotification.create("notification_cloud_game_exit", (new BundleBuilder()).putInt("gameId", oldGameId).getBundle()));
                    LogFacade.errorObject((Object) ("RoomManager### send notify——game——exit" + this.hashCode()));
                    this.notifyExit();
                    break;
                case 1:
                    GameStatTracker.reportGameStart(this);
                    break;
                case 2:
                    // Statuses 2 and 5 run the same steps: end the session on the server, then
                    // show the queue error dialog. Unlike status 0, they keep the stored result.
                    this.resetGameState();
                    this.showFloatingWindow(new QueueErrorDialog(this));
                    break;
                case 3:
                    // Queue heartbeats begin here; their replies can later move status 3 to 4 or
                    // 5.
                    this.gameTaskManager.startQueueHeartbeat();
                    this.showFloatingWindow(new QueueInfoDialog(this));
                    GameStatTracker.reportQueueDialogShow(this);
                    break;
                case 4:
                    // Coming from 7 means statusCheckTask found no play start within 5000 ms, so a
                    // launch timeout dialog is shown. Any other route, such as the queue heartbeat
                    // from 3, starts the confirm countdown and shows the can-play dialog.
                    if (oldStatus == 7) {
                        GameStatTracker.reportLaunchGameTimeout(false, this);
                        this.showFloatingWindow(new LaunchTimeoutDialog());
                    } else {
                        this.sessionTimer.startTimer(this.getLeftConfirmTime());
                        this.showFloatingWindow(new QueueCanPlayDialog(this));
                    }
                    break;
                case 5:
                    this.resetGameState();
                    this.showFloatingWindow(new QueueErrorDialog(this));
                    break;
                case 6:
                    this.resetGameState();
                    this.showFloatingWindow(new QueueRestartDialog(this));
                    break;
                case 7:
                    // Starts game heartbeats and opens the game activity in non-playing mode. The
                    // 5000 ms check is removed before it is re-posted so only one is pending; if
                    // status 9 has not arrived when it runs, status moves to 4.
                    this.gameTaskManager.startGameHeartbeat();
                    this.notifyFloatingWindow(false);
                    AppTaskExecutor.removeTask(statusCheckTask);
                    AppTaskExecutor.postDelayed(STATUS_CHECK_DELAY_MS, statusCheckTask);
                    break;
                case 9:
                    // Reaching play cancels the floating dialog, the confirm countdown and both
                    // delayed tasks, so neither the launch check nor the idle timeout can fire
                    // during play.
                    this.dismissFloatingWindow();
                    this.sessionTimer.cancelTimer();
                    GameStatTracker.reportGameStarted(this);
                    AppTaskExecutor.removeTask(statusCheckTask);
                    AppTaskExecutor.removeTask(idleTimeoutTask);
                    Framework.getInstance().getNavigator().postNotification(FrameworkNotification.create("notification_cloud_game_playing", (new BundleBuilder()).putInt("gameId", getGameId()).getBundle()));
                    break;
                case 10:
                    // From 12, status 10 means the relaunch check timed out, so a timeout dialog
                    // is shown; otherwise it is an ordinary pause. Either way a 300000 ms (five
                    // minute) idle countdown to status 11 starts, unless control is currently
                    // being taken.
                    if (oldStatus == 12) {
                        GameStatTracker.reportLaunchGameTimeout(true, this);
                        this.showFloatingWindow(new PauseLaunchTimeoutDialog());
                    } else {
                        GameStatTracker.reportGamePaused(this);
                    }

                    AppTaskExecutor.removeTask(idleTimeoutTask);
                    if (!CloudGameControlManager.INSTANCE.isTakingControl()) {
                        AppTaskExecutor.postDelayed(300000L, idleTimeoutTask);
                    }
                    break;
                case 11:
                    GameStatTracker.reportGamePauseTimeout(this);
                    this.resetGameState();
                    break;
                case 12:
                    // Reopens the game activity in playing mode and restarts the 5000 ms check,
                    // which falls back to 10 if play does not resume.
                    this.notifyFloatingWindow(true);
                    AppTaskExecutor.removeTask(statusCheckTask);
                    AppTaskExecutor.postDelayed(STATUS_CHECK_DELAY_MS, statusCheckTask);
                    break;
                default:
                    break;
            }

            // Vibration runs only while the status is 4; every other transition stops it.
            if (newStatus == 4) {
                this.startVibration();
            } else {
                this.stopVibration();
            }

            GameStatTracker.reportGameStatus(oldStatus, newStatus, this);
            this.notifyStatusChanged(oldStatus, newStatus);
            this.notifyCloudGameStatus(oldGameId, newStatus);
        }
    }

    /**
     * With keepAlive the exit is forwarded to the manager on every call. Otherwise exitNotified,
     * which this class only ever sets to true, limits it to the first call in this runtime's life.
     */
    public void notifyExit() {
        if (this.keepAlive || !this.exitNotified) {
            this.exitNotified = true;
            CloudGameManager.getInstance().exitHelpPlayIfNeeded(this.keepAlive);
        }

    }

    public void resumeGameStatus() {
        // Opens the overlay settings when overlays are not allowed, except at status 10.
        if (this.status != 10 && !OverlayPermission.canDrawOverlays(appContext)) {
            RomCompat.getInstance().startSetting(appContext, "open_floating", new Bundle(), null);
        }

        // Re-shows the dialog that matches the current status. Status 10 instead moves to 12,
        // which reopens the activity. Statuses without a branch, such as 7 or 9, show nothing
        // here.
        if (this.status == 3) {
            this.showFloatingWindow(new QueueInfoDialog(this));
        } else if (this.status == 4) {
            this.showFloatingWindow(new QueueCanPlayDialog(this));
        } else if (this.status == 6) {
            this.showFloatingWindow(new QueueRestartDialog(this));
        } else if (this.status == 5) {
            this.showFloatingWindow(new QueueErrorDialog(this));
        } else if (this.status == 10) {
            this.setGameStatus(12);
        } else if (this.status == 11) {
            this.showFloatingWindow(new OverTimeDialog(this));
        }

    }

    /**
     * Copies the keys under the lock so callbacks can add or remove listeners without disturbing
     * the iteration; it returns null rather than an empty set when nobody is registered.
     */
    private HashSet<GameStatusListener> copyStatusListeners() {
        synchronized (listeners) {
            return listeners.isEmpty() ? null : new HashSet<>(listeners.keySet());
        }
    }

    private void notifyStatusChanged(int oldStatus, int newStatus) {
        // Calls listeners outside the lock, in HashSet order with no set priority.
        HashSet<GameStatusListener> set = copyStatusListeners();
        if (set != null) {
            Iterator<GameStatusListener> iterator = set.iterator();

            while (iterator.hasNext()) {
                GameStatusListener listener = iterator.next();
                listener.onGameStatusChanged(oldStatus, newStatus);
            }
        }

    }

    private void notifyHeartBeat(GameHeartBeat result) {
        HashSet<GameStatusListener> set = copyStatusListeners();
        if (set != null) {
            Iterator<GameStatusListener> iterator = set.iterator();

            while (iterator.hasNext()) {
                GameStatusListener listener = iterator.next();
                listener.onGameHeartbeatResult(result);
            }
        }

    }

    private void notifyHeartBeatError(String errorCode, String errorMsg) {
        HashSet<GameStatusListener> set = copyStatusListeners();
        if (set != null) {
            for (GameStatusListener listener : set) {
                listener.onGameHeartbeatError(errorCode, errorMsg);
            }
        }

    }

    private void notifyQueueHeartBeat(QueueGameResult result) {
        HashSet<GameStatusListener> set = copyStatusListeners();
        if (set != null) {
            for (GameStatusListener listener : set) {
                listener.onQueueHeartbeatResult(result);
            }
        }

    }

    /**
     * Passes the current inRoom value, which status 0 does not clear, so exit events still carry
     * the last session's value.
     */
    private void notifyCloudGameStatus(int gameId, int status) {
        if (!this.cloudGameListeners.isEmpty()) {
            for (StatusChangeListener listener : this.cloudGameListeners.keySet()) {
                listener.onStatusChange(gameId, status, this.inRoom);
            }
        }

    }

    /**
     * Ends the queue (when the game heartbeat is running) and the game on the server only when a
     * positive game id is known, then stops the heartbeat, the countdown and both delayed tasks.
     * It keeps startResult, so after statuses 2, 5, 6 and 11 the accessors still return the last
     * server data.
     */
    private void resetGameState() {
        int gameId = this.getGameId();
        if (gameId > 0) {
            if (this.gameTaskManager.isGameHeartbeat()) {
                GameHelpApi.endQueue(gameId);
            }

            GameHelpApi.endGame(gameId, this.getScheduleId(), this.inRoom);
        }

        this.gameSessionId = null;
        this.gameReady = false;
        this.gameView = null;
        this.gameTaskManager.stopHeartbeat();
        this.sessionTimer.cancelTimer();
        AppTaskExecutor.removeTask(idleTimeoutTask);
        AppTaskExecutor.removeTask(statusCheckTask);
    }

    public void queueHeartBeat() {
        // Uses the shared callback field, so all queue heartbeat replies go through one handler
        // that checks the current status.
        GameHelpApi.queueHeartbeat(this.getGameId(), this.queueHeartbeatCallback);
    }

    public void gameHeartBeat() {
        // The reconnect flag is cleared right after the request is sent, so only one heartbeat
        // carries it.
        GameHelpApi.sendGameHeartbeat(this.getGameId(), this.getRoomId(), this.reconnectFlag, this.inRoom, this.gameHeartbeatCallback);
        this.setReconnectFlag(false);
    }

    public void onControlRequested() {
        // Records the automatic dialog event before moving to status 6, which ends the session and
        // shows the restart dialog.
        GameStatTracker.reportQueueSucDialogAuto(this);
        this.setGameStatus(6);
    }

    public void onPlayRequested() {
        this.setGameStatus(9);
    }

    public void onPlayEnd() {
        this.setGameStatus(10);
    }

    /**
     * Passes false on entering 7 and true on entering 12.
     */
    private void notifyFloatingWindow(boolean playing) {
        CloudGameManager.getInstance().launchCloudGameActivity(playing, this);
    }

    /**
     * Starts only when no vibration is active. The six 1000 ms timings alternate off and on,
     * beginning with off, and -1 means no repeat: about six seconds with three one-second buzzes.
     * Any exception is logged and dropped, leaving the status change unaffected.
     */
    private void startVibration() {
        try {
            if (this.vibrator == null) {
                this.vibrator = (Vibrator) this.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.vibrator.vibrate(VibrationEffect.createWaveform(new long[]{1000L, 1000L, 1000L, 1000L, 1000L, 1000L}, -1));
                } else {
                    this.vibrator.vibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L, 1000L}, -1);
                }
            }
        } catch (Exception e) {
            LogFacade.warn(e);
        }

    }

    /**
     * Clears the reference so the next status 4 can vibrate again; errors from cancel are logged
     * and dropped.
     */
    private void stopVibration() {
        try {
            if (this.vibrator != null) {
                this.vibrator.cancel();
                this.vibrator = null;
            }
        } catch (Exception e) {
            LogFacade.warn(e);
        }

    }

    /**
     * Keeps the current dialog when it has the same class and is still showing, so repeated calls
     * do not stack copies. Example: resuming twice at status 3 discards the second
     * QueueInfoDialog. Any other case dismisses the old dialog before showing the new one.
     */
    private void showFloatingWindow(FloatingDialog dialog) {
        if (dialog != null) {
            if (this.floatingWindow == null || this.floatingWindow.getClass() != dialog.getClass() || !this.floatingWindow.isShowing()) {
                this.dismissFloatingWindow();
                this.floatingWindow = dialog;
                dialog.show();
            }
        }
    }

    /**
     * Errors while dismissing are swallowed and the reference is always dropped, so a later show
     * is not blocked.
     */
    private void dismissFloatingWindow() {
        if (this.floatingWindow != null) {
            try {
                this.floatingWindow.dismiss();
            } catch (Throwable ignored) {
            }

            this.floatingWindow = null;
        }
    }

    @Override
    public void onSelfAdminChanged(RoomInfo room) {
    }

    @Override
    public void onRoomInfoUpdated(RoomInfo room) {
    }

    @Override
    public void onApplyQueueChanged(RoomInfo room) {
    }

    @Override
    public void onPositionApplied(RoomInfo room, UserDetail user) {
    }

    @Override
    public void onUserEnteredRoom(UserDetail user, RoomInfo room) {
    }

    @Override
    public void onUserExited(long roomId, UserDetail detail, String reason) {
        if (detail != null && roomId > 0L && this.getRoomId() == roomId && detail.userId == ServiceLocator.getAccountService().getUserId()) {
            LogFacade.infoObject((Object) ("CloudGameRuntime onRoomUserKickedOutPosition, roomId=" + roomId));
            if (this.status != 9 && this.status != 10) {
                LogFacade.infoObject((Object) "CloudGameRuntime onRoomUserKickedOutPosition: not playing, just stop");
                this.setGameStatus(0);
            } else {
                LogFacade.infoObject((Object) "CloudGameRuntime onRoomUserKickedOutPosition: playing, send notification");
                Framework.getInstance().getNavigator().postNotification(FrameworkNotification.create("Cloud_Game_Force_Exit", (new BundleBuilder()).putString("reason", reason).getBundle()));
            }
        }

    }

    public boolean isPlayingOrQueued() {
        // True for statuses 7, 12 and 9.
        return this.status == 7 || this.status == 12 || this.status == 9;
    }

    /**
     * Returns the cached player at once when present. Otherwise it asks the engine service using
     * the stored supplier id and caches the result on success. An error leaves the cache empty, so
     * the next call asks again.
     */
    public void requestGameInfo(final ServiceResultCallback<CloudGamePlayer> callback) {
        if (gameInfo == null) {
            ServiceLocator.getEngineService().getEngine(getSupplierId(), null, new ServiceResultCallback<CloudGamePlayer>() {
                @Override
                public void onSuccess(CloudGamePlayer data) {
                    gameInfo = data;
                    if (callback != null) {
                        callback.onSuccess(gameInfo);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            });
        } else if (callback != null) {
            callback.onSuccess(gameInfo);
        }
    }

    /**
     * Destroys the cached player and clears it so the next requestGameInfo fetches a new one.
     */
    public void releaseGameInfo() {
        if (gameInfo != null) {
            gameInfo.onDestroy();
            gameInfo = null;
        }
    }

    /**
     * Fails with code 1 when no view exists, for example before attachGameView or after
     * resetGameState dropped it.
     */
    public void captureScreenshot(ServiceResultCallback<Bitmap> callback) {
        if (gameView != null) {
            gameView.captureBitmap(callback);
        } else {
            if (callback != null) {
                callback.onError(1, "CloudGameView is null");
            }
        }
    }

    public void captureVideoFrame(ServiceResultCallback<MediaItem> callback) {
        if (gameView != null) {
            gameView.captureMediaItem(callback);
        } else {
            if (callback != null) {
                callback.onError(1, "CloudGameView is null");
            }
        }
    }

    public void stopGameView() {
        if (gameView != null) {
            gameView.resume();
        }
    }

    public boolean isRestartPending() {
        return restartPending;
    }

    public void setRestartPending(boolean pending) {
        restartPending = pending;
    }

    public boolean isPendingStart() {
        return pendingStart;
    }

    public void setPendingStart(boolean pending) {
        pendingStart = pending;
    }

    /**
     * Pushes back the pause-to-11 timeout by a full five minutes from now; the task only acts if
     * the status is 10 when it runs.
     */
    public void resetIdleTimeout() {
        AppTaskExecutor.removeTask(idleTimeoutTask);
        AppTaskExecutor.postDelayed(IDLE_TIMEOUT_MS, idleTimeoutTask);
    }

    /**
     * Delay in milliseconds before statusCheckTask checks whether play has started after statuses
     * 7 and 12.
     */
    private static final int STATUS_CHECK_DELAY_MS = 5000;

    /**
     * Five minutes in milliseconds; status 10 posts the same value as a literal.
     */
    private static final int IDLE_TIMEOUT_MS = 300000;

    // Moves status 7 on to 4 and status 12 on to 10 once the delay has passed.
    private final Runnable statusCheckTask = new Runnable() {
        // Any other status at run time, such as 9 once play has begun, is left alone; status 9 and
        // resetGameState also remove the pending task.
        public void run() {
            int currentStatus = CloudGameRuntime.this.getStatus();
            if (currentStatus == 7) {
                CloudGameRuntime.this.setGameStatus(4);
            } else if (currentStatus == 12) {
                CloudGameRuntime.this.setGameStatus(10);
            }

        }
    };

    // Moves a game still paused (status 10) on to 11.
    private final Runnable idleTimeoutTask = new Runnable() {
        // Any status other than 10 is left alone; resetIdleTimeout can push this task back, and
        // status 9 and resetGameState remove it.
        public void run() {
            int currentStatus = CloudGameRuntime.this.getStatus();
            if (currentStatus == 10) {
                CloudGameRuntime.this.setGameStatus(11);
            }

        }
    };

    private final DataResultCallback<QueueGameResult> queueHeartbeatCallback = new DataResultCallback<QueueGameResult>() {
        // Copies position, wait estimate and confirm time into the stored result before any status
        // check. Server status 3 moves local 3 to 4 and is forwarded at local 4; at any other
        // local status it returns without notifying. A null reply or no stored result does
        // nothing.
        public void onSuccess(QueueGameResult result) {
            LogFacade.debugObject((Object) ("CloudGameRuntime QueueHeartBeat# onSuccess = " + result));
            StartGameResult currentResult = CloudGameRuntime.this.startResult;
            if (result != null && currentResult != null) {
                int status = result.status;
                currentResult.position = result.position;
                currentResult.estimateWaitTime = result.estimateWaitTime;
                currentResult.leftConfirmTime = result.leftConfirmTime;
                if (status == 3) {
                    int currentGameStatus = CloudGameRuntime.this.getStatus();
                    if (currentGameStatus == 3) {
                        CloudGameRuntime.this.setGameStatus(4);
                    } else if (currentGameStatus != 4) {
                        return;
                    }
                }
                CloudGameRuntime.this.notifyQueueHeartBeat(result);
            }

        }

        public void onFailure(String errorCode, String errorMsg) {
            // Only acts while local status is 3 or 4 and a result is stored, and it always shows
            // the key as a toast. Codes from 4008401 to 4008599 and 5004001 to 5004008 end the
            // queue with status 5. Example: 4008450 gives status 5, while 4009000 only shows the
            // toast.
            LogFacade.debugObject((Object) ("CloudGameRuntime QueueHeartBeat# onFailure = " + errorCode + " " + errorMsg));
            int status = getStatus();
            if (status == 3 || status == 4) {
                if (CloudGameRuntime.this.startResult != null) {
                    ChannelKey channelKey = ChannelKeyParser.parseKey(errorCode, errorMsg);
                    ToastUtils.showAppShortToast(channelKey.buildKey());

                    if (channelKey.number >= 4008401 && channelKey.number <= 4008599) {
                        CloudGameRuntime.this.setGameStatus(5);
                    } else {
                        switch (channelKey.number) {
                            case 5004001:
                            case 5004002:
                            case 5004003:
                            case 5004004:
                            case 5004005:
                            case 5004006:
                            case 5004007:
                            case 5004008:
                                CloudGameRuntime.this.setGameStatus(5);
                        }
                    }
                }
            } else {
                LogFacade.warnObject((Object) ("CloudGameRuntime QueueHeartBeat# invalid status:" + status + ", ignored"));
            }

        }
    };

    private final DataResultCallback<GameHeartBeat> gameHeartbeatCallback = new DataResultCallback<GameHeartBeat>() {
        // Forwards a non-null result only at statuses 7, 9, 10 or 12, so replies arriving after
        // the session ended are dropped.
        public void onSuccess(GameHeartBeat data) {
            LogFacade.debugObject((Object) ("CloudGameRuntime GameHeartBeat# onSuccess = " + data));
            int currentStatus = CloudGameRuntime.this.getStatus();
            if (data != null && (currentStatus == 7 || currentStatus == 9 || currentStatus == 10 || currentStatus == 12)) {
                CloudGameRuntime.this.notifyHeartBeat(data);
            }

        }

        public void onFailure(String errorCode, String errorMsg) {
            // Errors are forwarded only at the same four statuses; this handler never changes the
            // status itself.
            LogFacade.debugObject((Object) ("CloudGameRuntime GameHeartBeat# onFailure = " + errorCode + " " + errorMsg));
            int currentStatus = CloudGameRuntime.this.getStatus();
            if (currentStatus == 7 || currentStatus == 9 || currentStatus == 10 || currentStatus == 12) {
                CloudGameRuntime.this.notifyHeartBeatError(errorCode, errorMsg);
            }

        }
    };

}
