/*
 * Runs one cloud-game play screen. It inflates the layout, checks the runtime's state, gets a
 * player engine from the runtime, starts the remote game in a FrameLayout, and sends touch, pad,
 * key and motion input to that engine. Engine callbacks arrive as start, error and info codes,
 * which drive the loading view, reconnect banner, delay icon, settings panel, password keyboard
 * and statistics. Settings events reach onNotify through the navigator, and live commands come
 * through the message center, registered in resume() and dropped in pause() and exitGame(). The
 * call order is createView(), start(), resume()/pause() pairs, then a one-way exitGame().
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.cloudgame.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.Navigator;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.ui.BaseFragment;
import cn.belrador.genericframework.ui.HostActivity;
import cn.gardero.accountsdk.base.util.CollectionUtils;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.activity.MainActivity;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.businessbase.modelapi.volume.IVolumeChangeListener;
import com.renlaro.app.businessbase.modelapi.volume.VolumeCallback;
import com.renlaro.app.businessbase.modelapi.volume.VolumeSituation;
import com.renlaro.app.businessbase.ui.dialog.DanmakuInputDialog;
import com.renlaro.app.businessbase.ui.dialog.LoadingDialog;
import com.renlaro.app.cloudgame.FeedbackDialogs;
import com.renlaro.app.cloudgame.gamearchive.dialog.CommonConfirmDialog;
import com.renlaro.app.cloudgame.gamearchive.dialog.GameArchiveListDialog;
import com.renlaro.app.cloudgame.gamearchive.model.pojo.GameArchive;
import com.renlaro.app.cloudgame.helpplay.CloudGameControlManager;
import com.renlaro.app.cloudgame.model.pojo.GameHeartBeat;
import com.renlaro.app.cloudgame.model.pojo.GameSettings;
import com.renlaro.app.cloudgame.model.pojo.QueueGameResult;
import com.renlaro.app.cloudgame.tryplay.model.TryPlayPojo;
import com.renlaro.app.cloudgame.view.LoadingView;
import com.renlaro.app.model.game.GameQuality;
import com.renlaro.app.model.media.MediaItem;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.handle.PadSettings;
import com.renlaro.handle.VirtualPadView;
import com.renlaro.handle.entity.AxisDataEvent;
import com.renlaro.handle.entity.KeyDataEvent;
import com.renlaro.engine.entity.MouseDataEvent;
import com.renlaro.handle.model.GamePadConfig;
import com.renlaro.handle.model.GamePadConfigEx;
import com.renlaro.handle.model.VirtualPadConfig;
import com.renlaro.handle.view.PasswordKeyboardView;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.PushCommandHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * One object is the click listener for its own buttons, the navigator observer for settings
 * events, the status listener on the runtime and the push handler for live commands. Every outside
 * signal therefore lands here, and the shared flags destroyed, playing and gameEntered stay in one
 * place.
 */
public class CloudGamePlayView implements View.OnClickListener, NotificationObserver,
        com.renlaro.app.cloudgame.manager.CloudGameManager.GameStatusListener, PushCommandHandler {

    public static final String LOG_PREFIX = "CloudGameView#";

    /**
     * Seconds that a forced dialog counts down before it cancels itself; showDialog turns this
     * into 30 * 1000 + 100 = 30100 ms.
     */
    private static final int DEFAULT_TIMEOUT = 30;

    /**
     * Page states reported by info code 80026. currentPage holds one of them and keeps the default
     * state until the first report arrives.
     */
    private static final String LAUNCHER_STATE = "launcher";
    private static final String INGAME_STATE = "ingame";
    private static final String DEFAULT_STATE = "default";

    // 游戏页面埋点key
    private static final String PAGE_INGAME = "game_ingame";
    // 游戏工具开关持久化key
    public static final String GAME_TOOL_SWITCH_PREFIX = "game_tool_switch_";

    private FrameLayout inGameTipsContainer;
    private VirtualPadView virtualPad;

    private View reconnectContainer;

    private TextView topTipsText;
    private View topTipsContainer;
    private LoadingView loadingView;
    private ImageView netDelayIcon;
    private TextView netDelayText;
    private TextView debugInfoText;
    private View volumeButton;
    private View keyboardShowButton;
    /**
     * Created in start() and shown over the root view's parent by showPasswordKeyboard; info code
     * 80028 and the keyboard's own hide callback take it down again.
     */
    private PasswordKeyboardPanel passwordKeyboard;

    /**
     * Set when the keyboard's enter key switches to the text dialog, so that the dialog's submit
     * sends one extra command afterwards and then clears the flag.
     */
    private boolean passwordInputPending;

    private EntranceView webEntrance;
    /**
     * Settings panel, created lazily by whichever path needs it first (a heartbeat, the
     * launcher/in-game switch or the settings event) and nulled in exitGame.
     */
    private SettingPanel timeRemindView;
    private TryPlayController tryPlayView;

    private final Context context;
    private CloudGameRuntime gameController;
    /**
     * Loaded per game in start() and given the engine once it exists; quality, volume, pad mode
     * and button options all pass through it.
     */
    private final GameSettings gameSettings = new GameSettings();

    private CloudGamePlayer engineProxy;

    private View rootView;
    private LoadingDialog restartDialog;
    private BaseChannelDialog exitDialog;
    private InputDialog passwordDialog;
    private com.renlaro.app.cloudgame.gamescene.GameSceneManager gameScene;
    private com.renlaro.app.cloudgame.gamescene.ButtonAlphaScene gameSceneHelper;

    /**
     * Bit set of the TipFlags values already shown, so each tip level appears at most once for the
     * life of this view; see showTopTip.
     */
    private int shownTipFlags = 0;
    private int gameId;
    private String supplierId;
    private String fromSource;
    private String gameTitle;
    private String gameSessionId;

    /**
     * Current page as last reported by the engine; the trial answer and mouse-mode changes only
     * act on, or are blocked on, the launcher page.
     */
    private String currentPage = DEFAULT_STATE;

    /**
     * Connection details filled in by info code 80001. buildStat adds them to every statistics
     * record once they are non-empty, and serverIp also feeds the error text in onGamePlayError.
     */
    private String serverIp;
    private String proxyIp;
    private String proxyDomain;
    private String applyIp;
    private int serverPort;
    private boolean useProxy;
    private String sessionTag;

    /**
     * True from the engine's start callback on. It selects which exit statistic is sent and gates
     * the password keyboard.
     */
    private boolean gameEntered;

    /**
     * True between the engine start and the first non-playable error or exit. Heartbeats show
     * remaining time, and the reconnect banner appears, only while it is set.
     */
    private boolean playing;

    /**
     * Marks an ongoing reconnect so that code 80008 sends its statistic once per episode; code
     * 80009 clears it.
     */
    private boolean reconnecting;

    /**
     * Each flag uses its own bit (0x1, 0x10, 0x100), so they can be OR-ed into shownTipFlags and
     * tested one at a time.
     */
    public final class TipFlags {
        public static final int TIP_NORMAL = 0x00000001;
        public static final int TIP_WARNING = 0x00000010;
        public static final int TIP_ERROR = 0x00000100;
    }

    /**
     * Set once a forced dialog is shown. After that, exit requests are swallowed and later dialogs
     * do not replace a forced dialog that is still showing.
     */
    private boolean errorDialogShown;
    /**
     * Shared by onGamePlayError and exitGame so that at most one exit statistic is sent, whichever
     * path runs first.
     */
    private boolean exitReported;

    private long roomId;

    /**
     * Server pad layout, or test data when the server sends none or the request fails. The
     * settings and edit-layout handlers read it directly.
     */
    private GamePadConfig gamePadConfig;
    private GamePadConfigEx gamePadConfigEx;

    /**
     * Audio mixing channel, present only when a media channel is needed. The engine's audio frames
     * feed it, and its output is pushed back to the engine by bindAudioPush.
     */
    private BaseChannel audioPlayer;

    /**
     * Copied from the runtime in start() and written into every statistics record; scheduleId also
     * goes into the engine parameters.
     */
    private boolean queueFlag;
    private long scheduleId;

    /**
     * Lifecycle flags. paused makes the next resume send a resume statistic, and destroyed makes
     * every later lifecycle call, engine callback and exit request return early.
     */
    private boolean resumed;
    private boolean paused;
    private boolean destroyed;

    /**
     * Uptime stamps. enterTime is taken once start() passes its checks and measures loading;
     * startTime is taken when the engine reports play start and measures play time.
     */
    private long startTime;
    private long enterTime;

    /**
     * Last seen trigger values: the first pair mirrors the brake and gas axes, the second the left
     * and right trigger axes. onMotionEvent compares against them to detect a change, and
     * onKeyEvent reads them to drop the pad's own L2/R2 presses while an axis is held.
     */
    private float axisLeftX;
    private float axisLeftY;
    private float axisRightX;
    private float axisRightY;

    /**
     * Room chat helper, built only when the runtime reports the room ready, and destroyed in
     * exitGame.
     */
    private com.renlaro.app.cloudgame.manager.RoomChatManager cloudGameManager;

    /**
     * Held while resumed to keep the screen bright. acquireWakeLock runs in resume, and
     * releaseWakeLock runs in pause and exitGame.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set when a live-start command names the signed-in user, so a later live-end command only
     * acts on a live that this view saw begin.
     */
    private boolean liveStarted;

    /**
     * Stores the context and runtime only. No view or engine exists until createView() and start()
     * run, and start() needs createView() first because findView reads rootView.
     */
    public CloudGamePlayView(@NonNull Context context, @NonNull CloudGameRuntime controller) {
        this.context = context;
        this.gameController = controller;
    }

    /**
     * Handles the two live commands registered in registerLiveListeners. A start command is parsed
     * as JSON from a string payload and acts only when liveInfo.userInfo.userId equals the
     * signed-in user; that work is posted to the UI thread. A missing key or a non-string payload
     * throws inside the try and is only logged. An end command tells the game service to exit only
     * after a matching start, and it clears the flag first, so repeated end commands do nothing.
     */
    @Override
    public void onPushCommand(String cmd, Object data) {
        if ("cmd_custom_cg_live_start".equals(cmd)) {
            try {
                JSONObject object = JSON.parseObject((String) data);
                long myId = object.getJSONObject("liveInfo").getJSONObject("userInfo").getLong("userId");
                if (myId == ServiceLocator.getAccountService().getUserId()) {
                    AppTaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showAppShortToast("");
                            ServiceLocator.getCloudGameService().onEnter();
                            liveStarted = true;
                        }
                    });
                }
            } catch (Exception e) {
                LogFacade.error(e);
            }
        } else if ("cmd_custom_cg_live_end".equals(cmd)) {
            if (liveStarted) {
                liveStarted = false;
                ServiceLocator.getCloudGameService().onExit();
                ToastUtils.showAppShortToast("");
            }
        }
    }

    /**
     * Shorthand for a map-type statistics record that carries the common game fields.
     */
    private BizLogBuilder newStat(String subAction) {
        return buildStat(false, subAction);
    }

    /**
     * Picks the record type by v3 (a tech record when true), then adds the game, source, room,
     * session, schedule and entry fields that every record shares. Server, proxy and apply
     * addresses are added only after code 80001 has set them, so records sent earlier lack them.
     * The last value asks the runtime, at send time, whether this is a room game.
     */
    private BizLogBuilder buildStat(boolean v3, String subAction) {
        BizLogBuilder builder;
        if (v3) {
            builder = BizLogBuilder.createTech(subAction);
        } else {
            builder = BizLogBuilder.map(subAction);
        }
        builder.putValue("game_id", gameId)
                .putValue("from", fromSource)
                .putValue("supplier_id", supplierId)
                .putValue("room_id", roomId)
                .putValue("game_session_id", gameSessionId)
                .putValue("page", PAGE_INGAME)
                .putValue("", scheduleId)
                .putValue("", queueFlag)
                .putValue("", gameEntered)
                .putValue("", sessionTag);

        if (!TextUtils.isEmpty(serverIp)) {
            builder.putValue("", serverIp);
            builder.putValue("", serverPort);
        }
        if (!TextUtils.isEmpty(proxyIp)) {
            builder.putValue("", proxyIp);
        }
        if (!TextUtils.isEmpty(proxyDomain)) {
            builder.putValue("", proxyDomain);
        }
        if (!TextUtils.isEmpty(applyIp)) {
            builder.putValue("", applyIp);
        }
        builder.putValue("", gameController.isInRoom());
        return builder;
    }

    /**
     * Any new status other than 7, 9, 10 or 12 tears the screen down through exitGame; those four
     * leave it running. The old status is not consulted.
     */
    @Override
    public void onGameStatusChanged(int oldStatus, int status) {
        if (status == 7
                || status == 9
                || status == 10
                || status == 12) {
            return;
        }
        exitGame();
    }

    /**
     * Shows remaining play time from a heartbeat, but only while playing and never for room games.
     * leftTime is in milliseconds, as the minute and hour divisions below show.
     */
    @Override
    public void onGameHeartbeatResult(GameHeartBeat beat) {
        if (beat == null || gameController.isInRoom()) {
            return;
        }

        long leftTime = beat.leftTime;
        LogFacade.debug("CloudGamePlayView onNotify game_heartbeat leftTime = " + leftTime);

        // 显示剩余时间
        if (playing) {
            if (timeRemindView == null) {
                timeRemindView = new SettingPanel((ViewGroup) rootView);
            }
            timeRemindView.setCanPlayTime(leftTime);

            // Official rooms show a fixed notice and skip the time checks.
            if (gameController.isOfficialRoom()) {
                showTopTip("您正在官方房间游戏，不会消耗您的免费时长", TipFlags.TIP_NORMAL);
            } else {
                double timeLeft = leftTime;
                // With under 66000 ms left, the end-of-day dialog is scheduled 60000 ms later and
                // no tip is shown. If the activity is gone or finishing by then, the game exits
                // instead of showing the dialog.
                if (timeLeft < 66000.0) {
                    AppTaskExecutor.runOnUiThreadDelayed(60000L, new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity == null || activity.isFinishing()) {
                                exitGame();
                                return;
                            }
                            showDialog("您今天已经玩了" + gameController.getTotalTime() / (60 * 60 * 1000) + "个小时，明天再来吧!", true, false);
                        }
                    });
                    return;
                }

                // Minutes left are leftTime / 60000, floored at 1, and hours played are the total
                // time / 3600000 by integer division. For example, 30000 ms left still shows 1
                // minute.
                Spanned spanned = Html.fromHtml(context.getResources().getString(R.string.cloud_game_top_tips,
                        Math.max(1L, leftTime / (60 * 1000)), gameController.getTotalTime() / (60 * 60 * 1000) + ""));

                // Picks the tip level by time left. 300000 ms is under 312000 and gives
                // TIP_WARNING, 600000 ms is under 918000 and gives TIP_ERROR, and 1200000 ms gives
                // TIP_NORMAL. Because showTopTip shows each level once, later heartbeats in the
                // same band show nothing new.
                if (timeLeft < 312000.0) {
                    showTopTip(spanned, TipFlags.TIP_WARNING);
                } else if (timeLeft < 918000.0) {
                    showTopTip(spanned, TipFlags.TIP_ERROR);
                } else {
                    showTopTip(spanned, TipFlags.TIP_NORMAL);
                }
            }
        }
    }

    /**
     * Shows the top banner for five seconds, once per flag. The first call with a flag sets its
     * bit and shows the text; later calls with that flag are ignored, even after the banner hides.
     * A tip at another level still shows because its bit is separate.
     */
    private void showTopTip(CharSequence tip, int flag) {
        boolean showed = (shownTipFlags & flag) > 0;
        if (!showed) {
            shownTipFlags |= flag;
            topTipsText.setText(tip);
            topTipsContainer.setVisibility(View.VISIBLE);
            topTipsText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    topTipsContainer.setVisibility(View.GONE);
                }
            }, 5000L);
        }
    }

    /**
     * Parses the server code and message into a key. Codes 5004004, 5004013 and 5004104, and any
     * code from 4008401 to 4008599, end play with a forced dialog showing the key's text; other
     * errors are only logged.
     */
    @Override
    public void onGameHeartbeatError(String code, String msg) {
        LogFacade.warn("CloudGamePlayView onGameHeartbeatError " + code + " " + msg);
        ChannelKey key = ChannelKeyParser.parseKey(code, msg);

        if (key.number == 5004004
                || key.number == 5004013
                || key.number == 5004104
                || key.number >= 4008401 && key.number <= 4008599) {
            showDialog(key.buildKey(), true, false);
        }
    }

    /**
     * Queue heartbeats need no handling once this screen is up.
     */
    @Override
    public void onQueueHeartbeatResult(QueueGameResult data) {

    }

    /**
     * Inflates the play layout without attaching it. The root is kept because every later view
     * lookup, the settings panel and the dialogs hang off it.
     */
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_cloudgame_view, container, false);
        return rootView;
    }

    /**
     * Validates the runtime, copies the game's identity into fields, binds views, then asks the
     * runtime for an engine asynchronously. It registers as status listener before any check, so
     * exitGame's removeListener always has a match. Only status 7 is accepted. Any other status,
     * an exit already notified by the other player, an empty supplier game id or a game id of 0 or
     * less exits at once.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void start() {
        gameController.addListener(this);

        int status = gameController.getStatus();
        LogFacade.debug("" + status);
        if (status != 7) {
            Toast.makeText(context, "无效的游戏状态: " + status, Toast.LENGTH_SHORT).show();
            exitGame();
            return;
        }

        if (gameController.isExitNotified()) {
            ToastUtils.showAppShortToast("对方已取消帮玩");
            exitGame();
            return;
        }

        gameId = gameController.getGameId();
        gameTitle = gameController.getGameName();
        fromSource = gameController.getSourceTag();
        gameSessionId = gameController.getGameSessionId();
        supplierId = gameController.getSupplierId();
        roomId = gameController.getRoomId();
        scheduleId = gameController.getScheduleId();
        queueFlag = gameController.hasLastFailedScheduleId();
        sessionTag = gameController.getNodeCode();

        final String supplierGameId = gameController.getSupplierGameId();
        if (TextUtils.isEmpty(supplierGameId) || gameId <= 0) {
            newStat("game_activity_play_error").putValue("code", 5002).
                    putValue("message", "empty game id").commitAsync();
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            exitGame();
            return;
        }

        // Loading time, first-frame time and the exit-without-entry statistic are all measured
        // from here, so the stamp is taken only after the early exits.
        enterTime = SystemClock.uptimeMillis();

        gameSettings.load(gameId, gameController);

        newStat("").putValue("column", "cloud_game_loading").commitAsync();

        newStat("game_activity_create").commitAsync();

        // Room chat is set up only for rooms that the runtime reports ready; other games have no
        // chat manager.
        if (gameController.isRoomReady()) {
            cloudGameManager = new com.renlaro.app.cloudgame.manager.RoomChatManager((ViewGroup) rootView, gameController);
        }

        // Forces sensor landscape. getActivity() is whatever the navigator reports as current, so
        // start() must run while this screen's activity is in front.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        netDelayText = findView(R.id.tv_net_delay);
        volumeButton = findView(R.id.btn_volume);
        netDelayIcon = findView(R.id.iv_net_delay);
        loadingView = findView(R.id.loading_container);
        topTipsContainer = findView(R.id.top_tips_container);
        topTipsText = findView(R.id.tv_top_tips);
        debugInfoText = findView(R.id.tv_debug_info);
        debugInfoText.setVisibility(View.GONE);

        reconnectContainer = findView(R.id.reconnect_container);
        inGameTipsContainer = findView(R.id.in_game_tips_container);

        final View closeTipsButton = findView(R.id.iv_close_tips);
        closeTipsButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);

        // The recents title takes the game name, or an empty title when none is known;
        // TaskDescription exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().setTaskDescription(new ActivityManager.TaskDescription(TextUtils.isEmpty(gameTitle) ? "" : gameTitle));
        }


        loadingView.setLaunchInfo(gameController);

        // The pad stays hidden until the loading view finishes after play starts.
        virtualPad = findView(R.id.virtual_pad);
        virtualPad.setGameId(gameId);
        virtualPad.setVisibility(View.GONE);

        keyboardShowButton = findView(R.id.keyboard_show_btn);
        // The button sends the keyboard event that onNotify handles under the same name while the
        // settings listeners are registered.
        keyboardShowButton.setOnClickListener(CloudGamePlayView::showKeyboard);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = 0;
        passwordKeyboard = new PasswordKeyboardPanel();

        checkDecorView();

        // Engine loading is asynchronous, and the success callback may arrive after the user has
        // left, so it checks destroyed and the activity before touching any view. A failure is
        // passed to onGamePlayError as non-playable, which shows the forced error dialog.
        gameController.requestGameInfo(new ServiceResultCallback<CloudGamePlayer>() {
            @Override
            public void onSuccess(final CloudGamePlayer engine) {
                Activity activity = getActivity();
                if (destroyed || activity == null || activity.isFinishing()) {
                    return;
                }
                newStat("game_activity_load_engine_success").commitAsync();
                engineProxy = engine;
                gameSettings.setEngineProxy(engineProxy);
                loadingView.setVersion(ServiceLocator.getEngineService().getVersionName());

                // Fetches the game's pad layout in parallel with starting the engine, so the pad
                // may receive its layout after play has begun.
                new GameHelpApi().getGamePadConfig(gameId, new DataResultCallback<GamePadConfigEx>() {
                    @Override
                    public void onSuccess(GamePadConfigEx data) {
                        if (destroyed) {
                            return;
                        }

                        gamePadConfigEx = data;
                        gamePadConfig = gamePadConfigEx.gamePadConfig;
                        // Without a server layout, test data for this game is used. With one, the
                        // server's handle and mouse-key buttons become the defaults that later
                        // layout resets return to.
                        if (gamePadConfig == null) {
                            gamePadConfig = GamePadConfig.getTestData(gameId, "");
                        } else {
                            if (gamePadConfig.hasHandleKeyConfig()) {
                                VirtualPadConfig.resetDefaultHandleConfig(gamePadConfig.getHandleKeyConfig().getBtnParamsList());
                            }

                            if (gamePadConfig.hasMouseKeyConfig()) {
                                VirtualPadConfig.resetDefaultMouseKeyConfig(gamePadConfig.getMouseKeyConfig().getBtnParamsList());
                            }

                        }
                        // 使用专属布局
                        virtualPad.setGamePadConfig(gamePadConfig);

                        // 当前游戏模式没有配置，进行应用配置
                        int currentPadMode = PadSettings.getPadMode(gameId);
                        // The recommendation applies only when the player has no saved layout for
                        // the current mode, and a saved mode choice wins over the server's
                        // recommendation. Mode 0 applies the handle layout and 1 the mouse-key
                        // layout. Mode 2, or a support value of 2, sends the event that hides all
                        // buttons.
                        if (!PadSettings.hasConfig(gameId, currentPadMode)) {
                            int recommend;
                            if (PadSettings.hasPadMode(gameId)) {
                                recommend = PadSettings.getPadMode(gameId);
                            } else {
                                recommend = gamePadConfig.getRecommendConfig();
                            }
                            if (recommend == 0) {
                                // 遥控杆
                                virtualPad.applyConfig(gamePadConfig.getHandleKeyConfig());
                            } else if (recommend == 1) {
                                // 鼠标键盘
                                virtualPad.applyConfig(gamePadConfig.getMouseKeyConfig());
                            } else if (recommend == 2 || gamePadConfig.getSupportConfig() == 2) {
                                // 不支持，隐藏任何按钮
                                EventRegistry.getInstance().sendEvent("settingstate_unuse_key_layout");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // 网络访问异常时，用测试数据兜底
                        gamePadConfig = GamePadConfig.getTestData(gameId, "");
                    }
                });

                virtualPad.setGameId(gameId);
                // Each forwarded key, axis and mouse event sets the runtime's reconnect flag, so
                // any pad input counts as activity; plain motion events are forwarded without
                // setting it.
                virtualPad.setListener(new PadEventDispatcher(engine, virtualPad) {

                    @Override
                    public void onKeyEvent(int keyCode, KeyDataEvent event, MotionEvent motionEvent) {
                        super.onKeyEvent(keyCode, event, motionEvent);
                        gameController.setReconnectFlag(true);
                    }

                    @Override
                    public void onAxisEvent(int keyCode, AxisDataEvent event, double x, double y, int axisCode) {
                        super.onAxisEvent(keyCode, event, x, y, axisCode);
                        gameController.setReconnectFlag(true);
                    }

                    @Override
                    public void onMouseDataEvent(int keyCode, MouseDataEvent event, MotionEvent motionEvent) {
                        super.onMouseDataEvent(keyCode, event, motionEvent);
                        gameController.setReconnectFlag(true);
                        event.getAction();
                    }

                    @Override
                    public void onMotionEvent(int axisCode, MotionEvent event, int index, int action) {
                        super.onMotionEvent(axisCode, event, index, action);
                        event.getAction();
                    }
                });

                final String token = gameController.getToken();
                final FrameLayout layout = findView(R.id.engine_container);
                newStat("game_activity_start_game").commitAsync();

                // The engine container's size is known only after layout. The pad gets the game
                // screen size on the first layout change, then the listener removes itself, so
                // later size changes are not passed on.
                layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        layout.removeOnLayoutChangeListener(this);
                        virtualPad.setGameScreen(layout.getMeasuredWidth(), layout.getMeasuredHeight());
                    }
                });

                // 使用用户选择的画质
                GameQuality quality = gameSettings.getGameQuality();
                LogFacade.info("CloudGamePlayView start game quality: " + quality);

                // 获取推流地址
                String pushUrl = gameController.getPushVideoUrl();
                LogFacade.info("CloudGamePlayView start game push url is: " + pushUrl);

                // 需要媒体通道时初始化音频通道
                if (needsMediaChannel()) {
                    // The audio channel is created before startGame so that the first audio frames
                    // have somewhere to go; needsMediaChannel is read again for the need_mc
                    // parameter.
                    startAudioPlayer();
                }

                // Engine start parameters: the chosen quality gives fps, bit rate and resolution,
                // take_control is true for room games, and the player index and schedule id
                // identify this seat and its allocation.
                final ParamsBuilder paramsBuilder = new ParamsBuilder()
                        .put("player_index", gameController.getPlayerIndex())
                        .put("schedule_id", scheduleId)
                        .put("fps", quality.fps)
                        .put("bit_rate", quality.bps)
                        .put("width", quality.resX)
                        .put("need_mc", needsMediaChannel())
                        .put("take_control", gameController.isInRoom())
                        .put("push_video_url", pushUrl)
                        .put("height", quality.resY);

                // Per-game tool switches saved under GAME_TOOL_SWITCH_PREFIX plus the game id are
                // passed only when a value is stored.
                String gameTools = AppContext.getInstance().getPreferences().getString(GAME_TOOL_SWITCH_PREFIX + gameId, null);
                if (gameTools != null) {
                    paramsBuilder.put("game_tools", gameTools);
                }


                // Engine callbacks go to onGamePlayError, onGamePlayStart and onGamePlayInfo.
                // Audio frames go to the mixing channel, which is read once into a local because
                // exitGame nulls the field.
                engine.startGame(activity, layout, supplierGameId, token, paramsBuilder.getParams(), new CloudGameCallback() {
                    @Override
                    public void onCloudGameError(boolean playable, int code, String message) {
                        onGamePlayError(playable, code, message);
                    }

                    @Override
                    public void onCloudGameStart() {
                        onGamePlayStart();
                    }

                    @Override
                    public void onCloudGameInfo(int code, Map<String, Object> data) {
                        onGamePlayInfo(code, data);
                    }

                    @Override
                    public void onCloudGameVideoFrameData(byte[] frame) {
                    }

                    @Override
                    public void onCloudGameAudioFrameData(byte[] frame) {
                        BaseChannel player = audioPlayer;
                        if (player != null) {
                            player.onGameData(frame);
                        }
                    }


                });

                // The current game-stream volume is handed to the settings, so the game's volume
                // setting starts at the user's level.
                int volume = ServiceLocator.getVolumeService().getVolume(IVolumeChangeListener.Stream.GAME);
                LogFacade.info("", volume);
                gameSettings.setGameVolume(volume);
            }

            @Override
            public void onError(int code, String message) {
                LogFacade.warn("CloudGamePlayView load engine failed, supplier=" + supplierId + " " + code + " " + message);
                newStat("game_activity_load_engine_fail").
                        putValue("code", code).
                        putValue("message", message).commitAsync();
                onGamePlayError(false, code, message);
            }
        });
    }

    /**
     * Static so that it can serve as a method reference for the click listener; it only sends the
     * show-keyboard event.
     */
    private static void showKeyboard(View view) {
        EventRegistry.getInstance().sendEvent("settingstate_show_keyboard");
    }

    /**
     * Subscribes to both live commands. It runs on every resume, and pause and exitGame undo it
     * through removeObserver for all of this object's subscriptions.
     */
    private void registerLiveListeners() {
        MessageCenter.getInstance().addObserver("cmd_custom_cg_live_start", this);
        MessageCenter.getInstance().addObserver("cmd_custom_cg_live_end", this);
    }

    /**
     * Room games always need the media channel; other games need it only in live mode.
     */
    private boolean needsMediaChannel() {
        if (gameController.isInRoom()) {
            return true;
        }

        return isLiveMode();
    }

    /**
     * Live mode is push type 2 as reported by the runtime.
     */
    private boolean isLiveMode() {
        return gameController.getPushType() == 2;
    }

    /**
     * Creates and initialises the mixing channel once; later calls keep the existing one until
     * exitGame releases it.
     */
    private void startAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new MixingChannel();
            audioPlayer.init();
        }
    }

    /**
     * Registers the listeners again, resumes the engine and the scene, and takes the wake lock;
     * after exitGame it returns at once. The resume statistic is sent only when a pause came
     * before, not on the first resume after start.
     */
    public void resume() {
        LogFacade.debug("");
        if (destroyed) {
            return;
        }

        resumed = true;
        if (gameScene != null) {
            gameScene.resume();
        }

        if (paused) {
            paused = false;
            newStat("game_activity_play_resume").commitAsync();
        }
        registerSettingListeners();
        registerLiveListeners();
        if (engineProxy != null) {
            engineProxy.onResume();
        }
        gameController.resumeGameStatus();
        // The shown view asks the runtime to play (9), as pause() ends the play (10).
        gameController.onPlayRequested();
        acquireWakeLock();
    }

    /**
     * Mirrors resume: it drops the listeners, pauses the engine and scene, and releases the wake
     * lock. When the activity itself is finishing, the whole game is torn down here instead of
     * only ending play, and the release at the end then finds no lock left to release.
     */
    public void pause() {
        LogFacade.debug("");

        if (destroyed) {
            return;
        }

        resumed = false;
        if (gameScene != null) {
            gameScene.pause();
        }
        unregisterSettingListeners();
        unregisterMessages();
        paused = true;
        if (engineProxy != null) {
            engineProxy.onPause();
        }

        // 退出页面也需要停止流程
        if (getActivity().isFinishing()) {
            exitGame();
        } else {
            gameController.onPlayEnd();
            newStat("game_activity_play_pause").commitAsync();
        }
        releaseWakeLock();
    }


    /**
     * Always consumes the request. While a forced dialog is shown nothing happens, and a second
     * request while the exit dialog is open just closes it. The host of a multi-player room
     * (player index 0 with a room id above 0) is warned that everyone leaves; room guests and solo
     * players get the plain confirmation.
     */
    public boolean onExitRequested() {
        if (errorDialogShown) {
            return true;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        } else {
            if (gameController.getRoomId() > 0L && gameController.isMultiPlayer() && gameController.getPlayerIndex() == 0) {
                showDialog("退出游戏将导致房间其他用户一并退出，确认退出游戏吗？", false, false);
            } else {
                String msg = gameController.isInRoom() ? "是否确定断开帮玩？" : "确认要退出游戏吗？";
                showDialog(msg, false, false);
            }
        }
        return true;
    }

    /**
     * Back is acted on only at key-up, and its key-down is consumed as well, so the activity never
     * sees either half. Other keys go to the engine first, then volume, power and camera return
     * false so the system still handles them.
     */
    public boolean onKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (action == KeyEvent.ACTION_UP) {
                return onExitRequested();
            }

            return true;
        }

        // 对应的轴处于按下状态时，屏蔽手柄自身的 L2/R2 按键（轴转换出的按键来自虚拟键盘，照常发送）
        boolean fromAxis = event.getDeviceId() == KeyCharacterMap.VIRTUAL_KEYBOARD;
        // Example: with the brake at 0.6, axisLeftX is above 0, so a KEYCODE_BUTTON_L2 from the
        // pad itself is dropped. The L2 that onMotionEvent builds still passes, because the
        // two-argument KeyEvent constructor gives it the virtual keyboard device id.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2 && !fromAxis && (axisLeftX > 0 || axisRightX > 0)) {
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R2 && !fromAxis && (axisLeftY > 0 || axisRightY > 0)) {
            return true;
        }

        if (action == KeyEvent.ACTION_UP) {
            if (engineProxy != null) {
                engineProxy.onKeyUp(keyCode, event);
            }
        } else if (action == KeyEvent.ACTION_DOWN) {
            if (engineProxy != null) {
                engineProxy.onKeyDown(keyCode, event);
            }
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_POWER
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return false;
        }

        // Button, gamepad and joystick keys are reported handled so the activity does not process
        // them too; keys from other sources return false after being forwarded.
        return event.isFromSource(InputDevice.SOURCE_CLASS_BUTTON)
                || event.isFromSource(InputDevice.SOURCE_GAMEPAD)
                || event.isFromSource(InputDevice.SOURCE_JOYSTICK)
                || event.isFromSource(InputDevice.SOURCE_CLASS_JOYSTICK);
    }

    /**
     * Forwards every motion event to the engine, then turns trigger axes into L2/R2 keys. When
     * brake and gas match the stored values, it checks the trigger axes instead; otherwise it
     * stores the new brake and gas values and sends both keys. Each synthetic key goes back
     * through onKeyEvent, so the engine sees a press while the axis is above 0 and a release at 0.
     */
    public boolean onMotionEvent(MotionEvent event) {
        if (engineProxy != null) {
            engineProxy.onGenericMotionEvent(event);
        }

        if (Float.compare(axisLeftX, event.getAxisValue(MotionEvent.AXIS_BRAKE)) == 0
                && Float.compare(axisLeftY, event.getAxisValue(MotionEvent.AXIS_GAS)) == 0) {
            // 扳机轴变化时转换为 L2/R2 按键
            if (Float.compare(axisRightX, event.getAxisValue(MotionEvent.AXIS_LTRIGGER)) != 0
                    || Float.compare(axisRightY, event.getAxisValue(MotionEvent.AXIS_RTRIGGER)) != 0) {
                axisRightX = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
                axisRightY = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);

                // Both keys are sent on any trigger change, so moving only the left trigger also
                // resends the current R2 state.
                onKeyEvent(new KeyEvent(axisRightX > 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_L2));
                onKeyEvent(new KeyEvent(axisRightY > 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R2));
            }

            // When brake and gas are unchanged, the event counts as handled only if a stick moves
            // past 0.1. For example, AXIS_X 0.05 and AXIS_Y 0 return false, while AXIS_X 0.3
            // returns true.
            return Math.abs(event.getAxisValue(MotionEvent.AXIS_X)) > 0.1
                    || Math.abs(event.getAxisValue(MotionEvent.AXIS_Y)) > 0.1;
        }

        // 油门/刹车轴变化时转换为 L2/R2 按键
        axisLeftX = event.getAxisValue(MotionEvent.AXIS_BRAKE);
        axisLeftY = event.getAxisValue(MotionEvent.AXIS_GAS);

        onKeyEvent(new KeyEvent(axisLeftX > 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_L2));
        onKeyEvent(new KeyEvent(axisLeftY > 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R2));

        return true;
    }

    /**
     * Records the error, hides the settings panel and turns the code into display text. A playable
     * error only shows a toast. A non-playable one stops play, marks the runtime for restart,
     * sends the single exit statistic, shows a forced dialog and tells the runtime to notify exit.
     */
    private void onGamePlayError(boolean playable, int code, String message) {
        LogFacade.warn("CloudGamePlayView onGamePlayError playable=" + playable + " code=" + code + " " + message);

        newStat("game_activity_play_error").
                putValue("code", code).
                putValue("message", message).
                putValue("duration", gameEntered ? (SystemClock.uptimeMillis() - startTime) : 0L).commitAsync();

        if (timeRemindView != null) {
            timeRemindView.hide();
        }

        // 以信息格式显示错误
        String info = CloudGameConstants.getErrorMessage(code, message);

        if (!playable) {
            playing = false;
            gameController.setRestartPending(true);
            if (!exitReported) {
                exitReported = true;
                if (gameEntered) {
                    newStat("game_activity_exit_game").
                            putValue("duration", (SystemClock.uptimeMillis() - startTime)).
                            putValue("reason", "error").
                            putValue("code", code).
                            putValue("message", message).commitAsync();
                } else {
                    newStat("game_activity_exit_game_no_enter").
                            putValue("reason", "error").
                            putValue("status", true).
                            putValue("code", code).
                            putValue("message", message).
                            putValue("duration", (SystemClock.uptimeMillis() - enterTime)).commitAsync();
                }
            }

            boolean showReconnectButton = true;
            if (code == 5003 || "422".equals(message)) {
                showReconnectButton = false;
            } else {
                info = info + "\n" + code;

                // 附加服务器 IP 的后两段
                if (!TextUtils.isEmpty(serverIp)) {
                    String[] tokens = serverIp.split("\\.");
                    if (tokens != null && tokens.length == 4) {
                        info = info + ":" + tokens[2] + ":" + tokens[3];
                    }
                }
            }

            // The reconnect button further needs the runtime's view to be attached; showDialog
            // makes that check.
            showDialog(info, true, showReconnectButton);

            gameController.notifyExit();
        } else {
            ToastUtils.showAppShortToast(info);
        }
    }

    /**
     * Shows the delay in milliseconds with a five-level icon: up to 30 gives a, up to 80 b, up to
     * 150 c, up to 300 d and up to 500 e, so 120 ms shows c. A negative value, or one above 500,
     * clears the text and shows f.
     */
    private void updateNetDelay(long delayMs) {
        netDelayText.setText(delayMs + "");

        if (delayMs >= 0 && delayMs <= 500) {
            if (delayMs <= 30) {
                netDelayIcon.setImageResource(R.drawable.ng_yy_game_wifi_icon_a);
            } else if (delayMs <= 80) {
                netDelayIcon.setImageResource(R.drawable.ng_yy_game_wifi_icon_b);
            } else if (delayMs <= 150) {
                netDelayIcon.setImageResource(R.drawable.ng_yy_game_wifi_icon_c);
            } else if (delayMs <= 300) {
                netDelayIcon.setImageResource(R.drawable.ng_yy_game_wifi_icon_d);
            } else if (delayMs <= 500) {
                netDelayIcon.setImageResource(R.drawable.ng_yy_game_wifi_icon_e);
            }
        } else {
            netDelayText.setText("");
            netDelayIcon.setImageResource(R.drawable.ng_yy_game_wifi_icon_f);
        }
    }

    /**
     * Maps engine info codes to UI changes and statistics, then sends one generic tech record with
     * the code, message and value for every code, unknown ones included. Calls after exitGame
     * return before any of this, since the views may already be gone.
     */
    private void onGamePlayInfo(int code, Map<String, Object> data) {
        LogFacade.info("CloudGamePlayView onGamePlayInfo " + code + " " + MapUtils.mapToString(data));

        if (destroyed) {
            return;
        }
        if (loadingView != null) {
            loadingView.setGameInfoCode(code);
        }

        String statName = null;
        switch (code) {
            // Slow-start codes 80059 to 80061. When the value is a float array of at least three,
            // its entries are recorded as num, fps and delay, in that order.
            case 80059:
            case 80060:
            case 80061: {
                BizLogBuilder builder = newStat("game_activity_start_game_over_time")
                        .putValue("status", code);

                float[] values = MapUtils.getValueAs(data, "value", float[].class);
                if (values != null && values.length >= 3) {
                    builder.putValue("num", values[0]);
                    builder.putValue("fps", values[1]);
                    builder.putValue("delay", values[2]);
                }
                builder.commitAsync();
                break;
            }

            // 80001 carries the allocated server address as a map, and its fields are stored for
            // buildStat and the error text. Without a map, the statistic is still sent and any
            // earlier address fields are left as they were.
            case 80001: {
                Object addr = MapUtils.getValue(data, "value");
                if (addr instanceof Map) {
                    Map addrMap = (Map) addr;
                    String ip = MapUtils.getString(addrMap, "");
                    int port = MapUtils.getInt(addrMap, "port");
                    boolean proxy = MapUtils.getBoolean(addrMap, "");

                    serverIp = ip;
                    serverPort = port;
                    useProxy = proxy;
                    proxyIp = MapUtils.getString(addrMap, "proxyIp");
                    proxyDomain = MapUtils.getString(addrMap, "proxyDomain");
                    applyIp = MapUtils.getString(addrMap, "applyIp");
                }
                newStat("game_activity_server_alloc").commitAsync();
                break;
            }

            // 80003 updates the delay display and, having no break, then runs the shared
            // statistics case below.
            case 80003:
                updateNetDelay(MapUtils.getLong(data, "value"));
            case 80002:
            case 80004:
            case 80005:
            case 80006:
            case 80007:
            case 80038:
            case 80053: {
                // Codes that have a statistics name send a tech record. A float array of two or
                // more is split into value and delay; any other value is sent as it is. Both forms
                // carry the current fps and bit-rate setting.
                statName = CloudGameConstants.getStatName(code);
                if (!TextUtils.isEmpty(statName)) {
                    Object value = MapUtils.getValue(data, "value");

                    if (value instanceof float[]) {
                        float[] values = (float[]) value;
                        if (values.length >= 2) {
                            float time = values[0];
                            float bps = values[1];

                            buildStat(true, "game_activity_value_" + statName)
                                    .putValue("value", time)
                                    .putValue("delay", bps)
                                    .putValue("fps", gameSettings.getFps())
                                    .putValue("definition", gameSettings.getBps())
                                    .commitAsync();
                        }
                    } else {
                        buildStat(true, "game_activity_value_" + statName)
                                .putValue("value", value)
                                .putValue("fps", gameSettings.getFps())
                                .putValue("definition", gameSettings.getBps())
                                .commitAsync();
                    }
                }
                break;
            }
            // 80008 shows the reconnect banner only during play, and its statistic is sent once
            // until 80009 reports success.
            case 80008:
                if (playing) {
                    reconnectContainer.setVisibility(View.VISIBLE);
                }
                if (!reconnecting) {
                    reconnecting = true;
                    newStat("game_activity_play_reconnecting").putValue("message", MapUtils.getString(data, "message")).commitAsync();
                }
                break;
            case 80009:
                reconnecting = false;
                reconnectContainer.setVisibility(View.GONE);
                if (playing) {
                    ToastUtils.showAppShortToast("游戏重连成功");
                }
                newStat("game_activity_play_reconnect_success").commitAsync();
                break;
            // 80011 and 80015 report the outcome of a quality change started by the set-quality
            // settings event; gameSettings records success or failure.
            case 80011:
                gameSettings.setQualityResult(true);
                ToastUtils.showAppShortToast("切换画质成功");
                newStat("game_activity_change_quality_success").commitAsync();
                break;
            case 80015:
                gameSettings.setQualityResult(false);
                ToastUtils.showAppShortToast("");
                newStat("game_activity_change_quality_fail").putValue("message", MapUtils.getString(data, "message")).commitAsync();
                break;
            case 80016:
                newStat("game_activity_naked_protocol_success").putValue("duration", MapUtils.getString(data, "value")).commitAsync();
                break;
            case 80017:
                newStat("game_activity_setup_success").putValue("duration", MapUtils.getString(data, "value")).commitAsync();
                break;
            case 80018:
                newStat("game_activity_setup_reconnect_success").putValue("duration", MapUtils.getString(data, "value")).commitAsync();
                break;

            case 80025:
                newStat("game_activity_host_quit").commitAsync();
                showDialog("房主已经退出游戏", true, false);
                break;

            // 80026 switches between the launcher and in-game pages. On the launcher, all virtual
            // buttons hide, the mouse mode becomes 3, the panel's control tab hides and the
            // keyboard button shows. In game these are reversed, any running trial is cleared, and
            // the web entrance is told and then dropped, so the next getWebEntrance builds a new
            // one.
            case 80026: {
                String state = MapUtils.getString(data, "message");
                ToastUtils.showLongToast(AppContext.getInstance().getContext(), "onGameLauncher 回调 " + state);
                if (LAUNCHER_STATE.equals(state)) {
                    currentPage = LAUNCHER_STATE;

                    virtualPad.setAllVBtnsVisibility(View.GONE);
                    virtualPad.setMouseMode(3);

                    if (timeRemindView == null) {
                        timeRemindView = new SettingPanel((ViewGroup) rootView);
                    }
                    timeRemindView.setShowControlTab(false);

                    keyboardShowButton.setVisibility(View.VISIBLE);
                } else if (INGAME_STATE.equals(state)) {
                    currentPage = INGAME_STATE;

                    // 停止试玩
                    if (tryPlayView != null && tryPlayView.isTrialActive()) {
                        tryPlayView.clear();
                    }
                    getWebEntrance().onGameIn();
                    virtualPad.setAllVBtnsVisibility(View.VISIBLE);

                    webEntrance = null;

                    virtualPad.refreshMouseMode();

                    if (timeRemindView == null) {
                        timeRemindView = new SettingPanel((ViewGroup) rootView);
                    }
                    timeRemindView.setShowControlTab(true);

                    keyboardShowButton.setVisibility(View.GONE);
                }
                // 收集页面状态
                newStat("game_activity_game_status_change").putValue("status", state).commitAsync();
                break;
            }
            // 密码输入
            case 80027:
                showPasswordKeyboard();
                break;
            // 80028 closes the password keyboard and sends a command to the engine, so any dialog
            // path for text entry is no longer offered.
            case 80028:
                passwordKeyboard.hide();
                engineProxy.sendCmd("");
                break;

            // First-frame time is measured from enterTime, so it includes engine loading.
            case 80033:
                newStat("game_activity_receive_first_frame").putValue("duration", (SystemClock.uptimeMillis() - enterTime)).commitAsync();
                break;

            // 80043 and 80051 both report login success to the trial controller when one exists;
            // 80052 reports failure.
            case 80043:
                newStat("game_activity_black_screen_pass").
                        putValue("duration", MapUtils.getInt(data, "value")).
                        commitAsync();
                if (tryPlayView != null) {
                    tryPlayView.postLoginSuccess();
                }
                break;

            // Same shape as the slow-start case: the message becomes the status, and a float array
            // of three or more is recorded as num, fps and delay.
            case 80042: {
                BizLogBuilder stat = newStat("game_activity_black_screen_over_time").
                        putValue("status", MapUtils.getString(data, "message"));
                Object object = MapUtils.getValue(data, "value");
                if (object instanceof float[]) {
                    float[] values = (float[]) object;
                    if (values.length >= 3) {
                        stat.putValue("num", values[0]);
                        stat.putValue("fps", values[1]);
                        stat.putValue("delay", values[2]);
                    }
                }
                stat.commitAsync();
                break;
            }
            case 80035:
                newStat("game_activity_recreate_video_decoder_start")
                        .putValue("message", MapUtils.getString(data, "message"))
                        .putValue("status", MapUtils.getValue(data, "value"))
                        .commitAsync();
                ToastUtils.showAppShortToast("视频卡住了，正在重连");
                break;

            case 80036:
                newStat("game_activity_create_video_decoder_success")
                        .putValue("status", MapUtils.getValue(data, "value"))
                        .commitAsync();
                break;

            case 80037:
                newStat("game_activity_video_decoder_decode_first_frame")
                        .putValue("status", MapUtils.getValue(data, "value"))
                        .commitAsync();
                break;

            case 80051:
                if (tryPlayView != null) {
                    tryPlayView.postLoginSuccess();
                }
                break;

            case 80052:
                if (tryPlayView != null) {
                    tryPlayView.postLoginFailure();
                }
                break;
            // 80054 and 80055 end a reload started by onRestartClick by closing its loading
            // dialog; 80055 also shows a toast.
            case 80054:
                if (restartDialog != null && restartDialog.isShowing()) {
                    restartDialog.dismiss();
                }
                break;

            case 80055:
                if (restartDialog != null && restartDialog.isShowing()) {
                    restartDialog.dismiss();
                }
                ToastUtils.showAppShortToast("");
                break;

            // 80056 and 80057 pass to the control manager whether the other player took control,
            // with a toast for each result.
            case 80056:
                CloudGameControlManager.INSTANCE.onCGSConnectResponse(true);
                LogFacade.debug("对方已接管游戏");
                ToastUtils.showAppShortToast("对方已接管游戏");
                break;

            case 80057:
                CloudGameControlManager.INSTANCE.onCGSConnectResponse(false);
                LogFacade.debug("对方接管游戏失败");
                ToastUtils.showLongToast(AppContext.getInstance().getContext(), "对方接管游戏失败");
                break;

            // 80058 means the other player left; the runtime is told to notify exit.
            case 80058:
                LogFacade.debug("对方已退出游戏");
                ToastUtils.showAppShortToast("对方已退出游戏");
                gameController.notifyExit();
                break;

            default:
                break;
        }

        buildStat(true, "game_activity_sdk_info").
                putValue("code", code).
                putValue("message", MapUtils.getString(data, "message")).putValue("value", MapUtils.getValue(data, "value")).commitAsync();
    }

    /**
     * Builds the web entrance lazily inside the web entrance layout, but only when the navigator's
     * current fragment is a BaseFragment; otherwise it stays null and null is returned. Once
     * built, its root view is added to the container, and the same instance is returned until the
     * in-game switch clears it.
     */
    public EntranceView getWebEntrance() {
        if (webEntrance == null) {
            ViewGroup container = (ViewGroup) rootView.findViewById(R.id.web_entrance_layout);
            Fragment fragment = getFragment();
            if (fragment instanceof BaseFragment) {
                webEntrance = new ThirdPartyEntrancePresenter(fragment, container, false);
                container.addView(webEntrance.getRootView());
            }
        }
        return webEntrance;
    }


    /**
     * Marks the game entered and playing, then lets the loading view finish before showing the
     * pad, the start overlay, the trial flow and the started notification. Audio push, the start
     * statistics measured from enterTime and the game scene run at once, without waiting for the
     * loading animation.
     */
    private void onGamePlayStart() {
        LogFacade.info("CloudGamePlayView onGamePlayStart");
        if (destroyed) {
            return;
        }

        startTime = SystemClock.uptimeMillis();
        gameEntered = true;
        playing = true;

        loadingView.finishAndHide(new Runnable() {
            @Override
            public void run() {
                virtualPad.setVisibility(View.VISIBLE);
                if (rootView != null && rootView.getParent() != null) {
                    // The overlay goes onto the root's parent; if exitGame has already detached
                    // the root, it is skipped.
                    GameStartOverlay.attach(gameId, (FrameLayout) rootView.getParent());
                }
                startTryPlay();

                // 发送广播通知
                Framework.getInstance().getNavigator().postNotification(
                        FrameworkNotification.create("notification_cloud_game_real_started", new BundleBuilder().putInt("gameId", gameId).getBundle()));
            }
        });

        bindAudioPush();

        long gameDuration = SystemClock.uptimeMillis() - enterTime;
        newStat("block_show").
                putValue("column", PAGE_INGAME).
                putValue("duration", gameDuration).commitAsync();
        newStat("game_activity_start_game_success").putValue("duration", gameDuration).commitAsync();

        initGameScene();

        AppContext.getInstance().getPreferences().putBoolean("has_played_game", true);
    }

    /**
     * 开始试玩
     */
    private void startTryPlay() {
        // Reuses one trial controller, whose listener runs the engine's trial command through
        // flushEngine.
        if (tryPlayView == null) {
            tryPlayView = new TryPlayController();
        }
        tryPlayView.setListener(this::flushEngine);

        // Loads trial data for this game and the allocated apply address, which is still null if
        // code 80001 has not yet arrived.
        tryPlayView.load(gameId, applyIp, new DataResultCallback<TryPlayPojo>() {
            @Override
            public void onSuccess(TryPlayPojo data) {
                // A game left before the answer came has no view to show it on.
                if (destroyed) {
                    return;
                }
                // The answer is used only on the launcher page. No trial data, or a failure, just
                // opens the web entrance for the launcher. With data, the trial view is attached
                // over the root's parent in the current fragment, and the web entrance opens only
                // if a trial can start.
                if (Objects.equals(currentPage, LAUNCHER_STATE)) {
                    if (data == null) {
                        getWebEntrance().onGameLauncher(gameId);
                    } else {
                        Activity activity = Framework.getInstance().getNavigator().getCurrentActivity();
                        if (activity instanceof HostActivity) {
                            Fragment fragment = ((HostActivity) activity).getCurrentFragment();
                            if (fragment != null) {
                                tryPlayView.attachTo(fragment, (FrameLayout) rootView.getParent());
                                if (tryPlayView.canStartTrial()) {
                                    getWebEntrance().onGameLauncher(gameId);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (destroyed) {
                    return;
                }
                getWebEntrance().onGameLauncher(gameId);
            }
        });


    }

    /**
     * Called by the trial controller's listener; it needs the engine, which exists because the
     * trial flow starts only after play has started.
     */
    private void flushEngine() {
        engineProxy.trial();
    }

    /**
     * Starts the mixing channel when one exists and pushes each non-empty output buffer, with its
     * timestamp, to the engine as an audio event. Every buffer is first counted as a drop, and
     * only pushed ones add a latency sample. The media-channel check is repeated per buffer
     * because room state is read live from the runtime.
     */
    private void bindAudioPush() {
        if (audioPlayer != null) {
            if (isLiveMode()) {
                ToastUtils.showAppShortToast("");
            }

            audioPlayer.start(new Channel.DataCallback() {
                @Override
                public void onData(byte[] data, long pts) {
                    ChannelStats.getInstance().onGameDrop();
                    if (needsMediaChannel() && engineProxy != null && data != null && data.length > 0) {
                        Map<String, Object> audioEvent = new HashMap<>();
                        audioEvent.put("audio_aac_array", data);
                        audioEvent.put("audio_push_pts", pts);
                        ChannelStats.getInstance().onLatencySample();
                        engineProxy.pushAudioFrame(audioEvent);
                    }
                }
            });
        }
    }

    /**
     * Creates the scene manager, the button-alpha scene and the game-specific scenes once, then
     * starts them. resume, pause, suspendGameScene and resumeGameScene act on them only after this
     * has run.
     */
    private void initGameScene() {
        // 仅在 Android 7.1 及以上启用游戏场景
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            return;
        }

        if (gameScene == null) {
            gameScene = new com.renlaro.app.cloudgame.gamescene.GameSceneManager(engineProxy);
            gameSceneHelper = new com.renlaro.app.cloudgame.gamescene.ButtonAlphaScene(gameScene, virtualPad);
            com.renlaro.app.cloudgame.gamescene.GameSceneFactory.createScene(gameScene, gameId, engineProxy, inGameTipsContainer, virtualPad);
            gameScene.start();
        }
    }


    /**
     * Releases the lock and forgets it, so a second call does nothing.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    /**
     * Skips when the lock is already held. Otherwise it creates a new screen-bright lock, and
     * ON_AFTER_RELEASE keeps the screen on briefly after release. The lock is taken without a
     * timeout, so releaseWakeLock in pause and exitGame is what ends it.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            return;
        }
        PowerManager mPowerManager = (PowerManager) AppContext.getInstance().getApplication().
                getSystemService(Context.POWER_SERVICE);
        if (mPowerManager != null) {
            wakeLock = mPowerManager.
                    newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "VideoListPlayManager");
            wakeLock.acquire();
        }
    }


    /**
     * Destroying the host ends the game through the same one-way path as every other exit.
     */
    public void onDestroy() {
        exitGame();
    }

    /**
     * One-way teardown, guarded by destroyed, so repeated calls from dialogs, status changes and
     * lifecycle do nothing. It stops the scenes, sends the single exit statistic and drops every
     * registration. It then exits the engine before releasing the audio channel and destroys the
     * engine after it. Last, the runtime ends the game and the root view is detached.
     */
    public void exitGame() {
        LogFacade.debug("");
        if (destroyed) {
            return;
        }
        destroyed = true;
        playing = false;

        if (gameSceneHelper != null) {
            gameSceneHelper.unregister();
        }

        if (gameScene != null) {
            gameScene.stop();
        }

        if (!exitReported) {
            exitReported = true;
            if (gameEntered) {
                long duration = SystemClock.uptimeMillis() - startTime;
                newStat("game_activity_exit_game").
                        putValue("duration", duration).
                        commitAsync();
            } else {
                long wait = SystemClock.uptimeMillis() - enterTime;
                newStat("game_activity_exit_game_no_enter").
                        putValue("status", false).
                        putValue("duration", wait).commitAsync();
            }
        }

        Activity activity = getActivity();
        gameController.removeListener(this);
        unregisterSettingListeners();
        unregisterMessages();
        releaseWakeLock();
        if (engineProxy != null) {
            engineProxy.exitGame(activity);
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }

        if (engineProxy != null) {
            engineProxy.onDestroy();
        }

        if (cloudGameManager != null) {
            cloudGameManager.onDestroy();
        }
        if (virtualPad != null) {
            virtualPad.release();
        }

        if (timeRemindView != null) {
            timeRemindView = null;
        }
        if (loadingView != null) {
            loadingView.stop();
        }

        // Status 0 and 11 skip destroyGame; any other status asks the runtime to end the game.
        int status = gameController.getStatus();
        if (status != 0
                && status != 11) {


            gameController.destroyGame();
        }

        // Removing the root from its parent takes the play screen away. rootView is nulled only
        // when that removal happened, and showPasswordKeyboard and the start overlay check it
        // before use.
        ViewParent parent = rootView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(rootView);
            rootView = null;
        }
    }

    private void unregisterMessages() {
        MessageCenter.getInstance().removeObserver(this);
    }


    /**
     * Shows one exit dialog at a time. force marks an error that ends play, and canReconnect asks
     * for a reconnect button, granted only while the runtime's view is attached. Nothing shows
     * when the activity is gone, and a forced dialog that is still showing is never replaced; any
     * other showing dialog is dismissed first.
     */
    public void showDialog(CharSequence msg, boolean force, boolean canReconnect) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (errorDialogShown && exitDialog != null && exitDialog.isShowing()) {
            return;
        }

        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        // Example: force and canReconnect both true with the view attached picks the restart
        // dialog; force alone picks the error dialog; no force picks the confirmation dialog. Only
        // non-forced dialogs close on an outside touch.
        final boolean retry = force && canReconnect && gameController.isViewAttached();

        BaseChannelDialog dialog;
        if (retry) {
            dialog = new GameExitRestartDialog();
        } else if (force) {
            dialog = new GameExitErrorDialog();
        } else {
            dialog = new GameExitDialog();
        }
        exitDialog = dialog;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(!force);

        dialog.setContentText(msg);
        if (retry) {
            dialog.setConfirmVisible(true);
            dialog.setCancelVisible(true);
            dialog.setConfirmText("");

            // On the restart dialog, a dismissal that the dialog reports as cancelled exits the
            // game, and any other dismissal retries with the last failed schedule id; each choice
            // sends a click statistic.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dialog.isCancelled()) {
                        newStat("dlg_click").putValue("column", "game_dlg_connect_failed")
                                .putValue("element", "quit")
                                .commitAsync();
                        exitGame();
                    } else {
                        newStat("dlg_click").putValue("column", "game_dlg_connect_failed")
                                .putValue("element", "reconnect")
                                .commitAsync();
                        gameController.restartGameWithLastFailedScheduleId();
                    }
                }
            });

            newStat("").putValue("column", "game_dlg_connect_failed").commitAsync();
        } else if (force) {
            // The error dialog offers no way to stay: any dismissal of it exits the game.
            dialog.setConfirmVisible(true);
            dialog.setCancelText("");

            // 退出游戏
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    exitGame();
                }
            });
        } else {
            dialog.setConfirmVisible(true);
            dialog.setCancelVisible(true);

            // Room games: cancel only closes the dialog and confirm exits. Solo games: confirm
            // opens the main activity, and cancel exits.
            if (gameController.isInRoom()) {
                dialog.setCancelText("")
                        .setConfirmText("")
                        .setCancelListener(this::onDialogCancel)
                        .setConfirmListener(this::onDialogConfirm);
            } else {
                dialog.setCancelText("");
                dialog.setConfirmText("");
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, MainActivity.class));
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitGame();
                    }
                });
            }
        }
        dialog.show();

        // A forced dialog sets errorDialogShown, stops the loading animation and counts down
        // DEFAULT_TIMEOUT seconds; the extra 100 ms keeps the first tick at 30 after division to
        // seconds. Each tick writes the seconds left on the retry button, or on the error dialog's
        // cancel button, and stops once the dialog has closed or the activity is finishing. When
        // time runs out, the dialog is cancelled.
        if (force) {
            errorDialogShown = true;
            loadingView.stop();
            // 倒计时结束后自动关闭弹窗
            CountDownTimer timer = new CountDownTimer(DEFAULT_TIMEOUT * 1000 + 100, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (activity.isFinishing() || !dialog.isShowing()) {
                        cancel();
                        return;
                    }

                    int time = (int) (millisUntilFinished / 1000);
                    if (retry) {
                        dialog.setConfirmText(time + ")");
                    } else {
                        dialog.setCancelText(time + ")");
                    }
                }

                @Override
                public void onFinish() {
                    dialog.cancel();
                }
            };
            timer.start();
        }
    }

    /**
     * Closes the room confirmation without leaving the game.
     */
    private void onDialogCancel(View v) {
        exitDialog.dismiss();
    }

    /**
     * The room confirmation's confirm button leaves the game.
     */
    private void onDialogConfirm(View v) {
        exitGame();
    }

    /**
     * Subscribes to every settings event handled in onNotify plus the forced-exit event. The list
     * must match unregisterSettingListeners name for name, or a name left registered keeps
     * delivering events after pause.
     */
    private void registerSettingListeners() {
        final Navigator navigator = Framework.getInstance().getNavigator();
        navigator.addObserver("settingstate_show_keyboard", this);
        navigator.addObserver("settingstate_show_settingdialog", this);
        navigator.addObserver("settingstate_feedback", this);
        navigator.addObserver("settingstate_ask_exit_game", this);
        navigator.addObserver("settingstate_use_handle_layout", this);
        navigator.addObserver("settingstate_use_mousekey_layout", this);
        navigator.addObserver("settingstate_unuse_key_layout", this);
        navigator.addObserver("settingstate_vibrate_enable", this);
        navigator.addObserver("settingstate_vibrate_disable", this);
        navigator.addObserver("settingstate_mixbtn_enable", this);
        navigator.addObserver("settingstate_mixbtn_disable", this);
        navigator.addObserver("settingstate_edit_layout_handle", this);
        navigator.addObserver("settingstate_edit_layout_mousekey", this);
        navigator.addObserver("settingstate_set_quality", this);
        navigator.addObserver("settingstate_goto_buyvip_page", this);
        navigator.addObserver("settingstate_btn_desc", this);
        navigator.addObserver("settingstate_btn_alpha", this);
        navigator.addObserver("settingstate_btn_alpha_change", this);
        navigator.addObserver("settingstate_btn_sensitivity_change", this);
        navigator.addObserver("Cloud_Game_Force_Exit", this);
        navigator.addObserver("settingstate_btn_reload_game", this);
        navigator.addObserver("settingstate_btn_game_archive", this);
        navigator.addObserver("settingstate_btn_mouse_track_change", this);
        navigator.addObserver("settingstate_mouse_mode_change", this);
    }

    private void unregisterSettingListeners() {
        final Navigator navigator = Framework.getInstance().getNavigator();
        navigator.removeObserver("settingstate_show_keyboard", this);
        navigator.removeObserver("settingstate_show_settingdialog", this);
        navigator.removeObserver("settingstate_feedback", this);
        navigator.removeObserver("settingstate_ask_exit_game", this);
        navigator.removeObserver("settingstate_use_handle_layout", this);
        navigator.removeObserver("settingstate_use_mousekey_layout", this);
        navigator.removeObserver("settingstate_unuse_key_layout", this);
        navigator.removeObserver("settingstate_vibrate_enable", this);
        navigator.removeObserver("settingstate_vibrate_disable", this);
        navigator.removeObserver("settingstate_mixbtn_enable", this);
        navigator.removeObserver("settingstate_mixbtn_disable", this);
        navigator.removeObserver("settingstate_edit_layout_handle", this);
        navigator.removeObserver("settingstate_edit_layout_mousekey", this);
        navigator.removeObserver("settingstate_set_quality", this);
        navigator.removeObserver("settingstate_goto_buyvip_page", this);
        navigator.removeObserver("settingstate_btn_desc", this);
        navigator.removeObserver("settingstate_btn_alpha", this);
        navigator.removeObserver("settingstate_btn_alpha_change", this);
        navigator.removeObserver("settingstate_btn_sensitivity_change", this);
        navigator.removeObserver("Cloud_Game_Force_Exit", this);
        navigator.removeObserver("settingstate_btn_reload_game", this);
        navigator.removeObserver("settingstate_btn_game_archive", this);
        navigator.removeObserver("settingstate_btn_mouse_track_change", this);
        navigator.removeObserver("settingstate_mouse_mode_change", this);
    }

    /**
     * Applies the settings panel's events to the pad, the panel and the game settings. Events
     * arrive only between resume and pause, since that is when the names are registered.
     */
    @Override
    public void onNotify(FrameworkNotification notification) {
        Bundle bundle = notification.data;
        switch (notification.name) {
            // A forced exit is handled as a non-playable error with code 5003, so its dialog has
            // no reconnect button; the reason from the bundle is shown, or a default text when it
            // is empty.
            case "Cloud_Game_Force_Exit":
                String msg = BundleUtils.getString(bundle, "reason");
                onGamePlayError(false, 5003, TextUtils.isEmpty(msg) ? "游戏即将退出" : msg);
                break;
            case "settingstate_show_keyboard":
                showPasswordKeyboard();
                break;
            // Creates the panel if needed and refreshes it with the pad layout, the game's
            // qualities, the chosen quality type and this player's index before showing it.
            case "settingstate_show_settingdialog":
                if (timeRemindView == null) {
                    timeRemindView = new SettingPanel((ViewGroup) rootView);
                }
                timeRemindView.applyGamePadConfig(gamePadConfig);
                timeRemindView.setGameData(gameId, gameController.getGameQualities(),
                        gameSettings.getGameQualityType(), gameController.getPlayerIndex());
                timeRemindView.setSupportConfig(gamePadConfig.getSupportConfig());
                timeRemindView.show();
                break;
            case "settingstate_feedback":
                timeRemindView.hide();
                FeedbackDialogs.showFeedbackDialog(getActivity());
                break;
            case "settingstate_ask_exit_game":
                onExitRequested();
                break;
            // Switches to handle mode 0, showing buttons and clearing the hidden state. If mode 0
            // is already current, nothing more happens. Otherwise the server's handle layout is
            // applied when the player has none saved for mode 0, else the saved mode is restored,
            // and the choice is stored in gameSettings.
            case "settingstate_use_handle_layout":
                virtualPad.setAllVBtnsVisibility(View.VISIBLE);
                PadSettings.setHideBtn(gameId, false);
                if (PadSettings.getPadMode(gameId) == 0) {
                    break;
                }

                // 当前游戏模式没有配置，进行应用配置
                if (!PadSettings.hasConfig(gameId, 0) && gamePadConfig.hasHandleKeyConfig()) {
                    virtualPad.applyConfig(gamePadConfig.getHandleKeyConfig());
                } else {
                    virtualPad.setPadMode(0);
                }

                gameSettings.setPadMode(0);
                break;
            // Same steps for mouse-key mode 1, with the hidden state cleared through gameSettings.
            case "settingstate_use_mousekey_layout":
                virtualPad.setAllVBtnsVisibility(View.VISIBLE);
                gameSettings.setHideBtnState(false);
                if (1 == PadSettings.getPadMode(gameId)) {
                    break;
                }

                // 当前游戏模式没有配置，进行应用配置
                if (!PadSettings.hasConfig(gameId, 1) && gamePadConfig.hasMouseKeyConfig()) {
                    virtualPad.applyConfig(gamePadConfig.getMouseKeyConfig());
                } else {
                    virtualPad.setPadMode(1);
                }

                gameSettings.setPadMode(1);
                break;
            case "settingstate_unuse_key_layout":
                virtualPad.setAllVBtnsVisibility(View.GONE);
                gameSettings.setHideBtnState(true);
                break;
            // Turns mouse tracking on the pad on or off, as set by the panel.
            case "settingstate_btn_mouse_track_change":
                boolean mouseTrack = BundleUtils.getBoolean(notification.data, "settingstate_btn_mouse_track_change");
                virtualPad.setMouseTrackSwitch(mouseTrack);
                break;
            // Mouse-mode changes are ignored on the launcher page, where the mode stays at the
            // value code 80026 set.
            case "settingstate_mouse_mode_change":
                if (!TextUtils.equals(currentPage, LAUNCHER_STATE)) {
                    int mode = BundleUtils.getInt(notification.data, "settingstate_mouse_mode_change");
                    virtualPad.setMouseMode(mode);
                }
                break;
            case "settingstate_vibrate_enable":
                virtualPad.setAllVibrate(true);
                break;
            case "settingstate_vibrate_disable":
                virtualPad.setAllVibrate(false);
                break;
            case "settingstate_mixbtn_enable":
                virtualPad.setMixBtnsVisibility(true);
                break;
            case "settingstate_mixbtn_disable":
                virtualPad.setMixBtnsVisibility(false);
                break;
            // Editing the handle layout first switches the pad into mode 0: a saved mode-0 layout
            // wins, then the server's handle layout, then the bare mode. The mode in use before
            // editing is kept, and on save the pad returns to it if the stored mode still equals
            // it. From mouse mode 1 it switches to 0, and after saving with the stored mode still
            // 1 the pad goes back to 1.
            case "settingstate_edit_layout_handle":
                timeRemindView.hide();

                final int modeBeforeHandleEdit = virtualPad.getPadMode();
                if (modeBeforeHandleEdit != 0) {
                    if (PadSettings.hasConfig(gameId, 0)) {
                        virtualPad.setPadMode(0);
                    } else if (gamePadConfig.hasHandleKeyConfig()) {
                        // 遥控杆有默认布局时使用默认布局
                        virtualPad.applyConfig(gamePadConfig.getHandleKeyConfig());
                    } else {
                        virtualPad.setPadMode(0);
                    }
                }


                virtualPad.enterEditMode(gamePadConfig.getHandleKeyConfig(), new VirtualPadView.ConfigSaveListener() {
                    @Override
                    public void onSaved() {
                        // 保存的模式与编辑前一致时恢复该模式
                        if (PadSettings.getPadMode(gameId) == modeBeforeHandleEdit) {
                            virtualPad.setPadMode(modeBeforeHandleEdit);
                        }

                        timeRemindView.show();
                    }
                });
                break;
            // Same steps as the handle edit, for the mouse-key layout in mode 1; the panel hides
            // during editing and shows again on save.
            case "settingstate_edit_layout_mousekey":
                timeRemindView.hide();

                final int modeBeforeMouseKeyEdit = virtualPad.getPadMode();
                if (modeBeforeMouseKeyEdit != 1) {
                    if (PadSettings.hasConfig(gameId, 1)) {
                        virtualPad.setPadMode(1);
                    } else if (gamePadConfig.hasMouseKeyConfig()) {
                        virtualPad.applyConfig(gamePadConfig.getMouseKeyConfig());
                    } else {
                        virtualPad.setPadMode(1);
                    }
                }

                virtualPad.enterEditMode(gamePadConfig.getMouseKeyConfig(), new VirtualPadView.ConfigSaveListener() {
                    @Override
                    public void onSaved() {
                        // 保存的模式与编辑前一致时恢复该模式
                        if (PadSettings.getPadMode(gameId) == modeBeforeMouseKeyEdit) {
                            virtualPad.setPadMode(modeBeforeMouseKeyEdit);
                        }
                        timeRemindView.show();
                    }
                });
                break;
            // Starts a quality change; its result comes back later as info code 80011 or 80015.
            case "settingstate_set_quality":
                newStat("game_activity_change_quality_start").commitAsync();
                gameSettings.setQualityType(BundleUtils.getString(bundle, "type"), BundleUtils.getBoolean(bundle, "auto"));
                break;
            // Button descriptions default to shown when the bundle lacks the key, and the choice
            // is stored in gameSettings.
            case "settingstate_btn_desc":
                boolean needDesc = bundle.getBoolean("settingstate_btn_desc", true);
                virtualPad.setDescriptionState(needDesc);
                gameSettings.setBtnDescUseState(needDesc);
                break;

            // Switches the panel container's transparency on or off while the button alpha is
            // being adjusted.
            case "settingstate_btn_alpha":
                boolean beginAdjust = bundle.getBoolean("settingstate_btn_alpha");
                timeRemindView.setContainerTransparent(beginAdjust);
                break;

            // The chosen alpha applies to every virtual button and is stored in gameSettings.
            case "settingstate_btn_alpha_change":
                int alpha = bundle.getInt("settingstate_btn_alpha_change");
                virtualPad.setAllVbtnsAlpha(alpha);
                gameSettings.setAllBtnAlpha(alpha);
                break;

            // The sensitivity percent sets the joystick dead zone on the pad and is stored in
            // gameSettings.
            case "settingstate_btn_sensitivity_change":
                int percent = bundle.getInt("settingstate_btn_sensitivity_change");
                virtualPad.setJoyStickDeadZone(percent);
                gameSettings.setSensitivity(percent);
                break;

            // Asks for confirmation before a reload; an archive id of 0 uses one wording and any
            // other id another. Confirming runs onRestartClick with that id, and cancelling only
            // closes the dialog.
            case "settingstate_btn_reload_game":
                CommonConfirmDialog gameArchiveDialog = new CommonConfirmDialog();
                long archiveId = bundle.getLong("settingstate_btn_game_save_id");
                if (archiveId == 0L) {
                    gameArchiveDialog.setContent("");
                } else {
                    gameArchiveDialog
                            .setContent("")
                            .setDesc("");
                }
                gameArchiveDialog.setConfirmListener(view -> onRestartClick(archiveId, gameArchiveDialog, view))
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gameArchiveDialog.dismiss();
                            }
                        })
                        .show();
                break;
            // Fetches this game's save archives. A missing or empty list shows a toast; otherwise
            // the list is copied into an ArrayList, as putParcelableArrayList needs, and the
            // archive list dialog opens.
            case "settingstate_btn_game_archive":
                GameArchiveApi.queryGameArchives(gameId, new DataResultCallback<PageResult<GameArchive>>() {
                    @Override
                    public void onSuccess(PageResult<GameArchive> data) {
                        if (data == null || CollectionUtils.isCollectionEmpty(data.getList())) {
                            ToastUtils.showAppShortToast("暂无存档信息");
                        } else {
                            ArrayList<GameArchive> archives = new ArrayList<>(data.getList());
                            Framework.getInstance().getNavigator().replacePageSimple(GameArchiveListDialog.class.getName(),
                                    new BundleBuilder().putParcelableArrayList("game_archive_data", archives).getBundle());
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        LogFacade.debug("error s = " + code);
                        ToastUtils.showAppShortToast("");
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Asks the engine to reload from the archive, replaces the confirmation with a cancellable
     * loading dialog, and schedules a 60000 ms timeout. Info code 80054 or 80055 normally closes
     * the loading dialog first; the timeout closes it if it is still showing.
     */
    private void onRestartClick(long archiveId, CommonConfirmDialog dialog, View view) {
        engineProxy.gameReload(archiveId);
        dialog.dismiss();

        restartDialog = new LoadingDialog(context);
        restartDialog.setMessage("游戏正在重启");
        restartDialog.setCancelable(true);
        restartDialog.show();
        AppTaskExecutor.runDelayed(60000L, () -> onRestartTimeout());
    }

    private void onRestartTimeout() {
        if (restartDialog.isShowing()) {
            restartDialog.dismiss();
        }
    }

    /**
     * Text-entry path for the password keyboard. The first call builds the dialog, wires it and
     * shows it; later calls toggle it, hiding it when showing and showing it when hidden. Each
     * show, hide and cancel also sends a command to the engine. A submit sends the whole text as
     * one string, clears and closes the dialog, and sends one more command when it was opened by
     * the keyboard's enter key.
     */
    private void showOperationDialog() {
        if (passwordDialog == null) {
            passwordDialog = new InputDialog(getActivity()) {
                @Override
                public void cancel() {
                    super.cancel();
                    engineProxy.sendCmd("");
                }
            };

            passwordDialog.setSendListener(new DanmakuInputDialog.OnSendListener() {
                @Override
                public void onTextSubmitted(String content) {
                    engineProxy.sendString(content);
                    passwordDialog.clearInput();
                    passwordDialog.dismiss();

                    if (passwordInputPending) {
                        passwordInputPending = false;
                        engineProxy.sendCmd("");
                    }
                }
            });

            // The dialog's own cancel action returns to the password keyboard.
            passwordDialog.setListener(this::onPasswordKeyboardCancel);
            passwordDialog.show();
            engineProxy.sendCmd("");
        } else if (passwordDialog.isShowing()) {
            passwordDialog.dismiss();
            engineProxy.sendCmd("");
        } else {
            passwordDialog.show();
            engineProxy.sendCmd("");
        }
    }

    /**
     * Leaves the text dialog and reopens the on-screen keyboard.
     */
    private void onPasswordKeyboardCancel() {
        passwordDialog.dismiss();
        showPasswordKeyboard();
    }

    /**
     * Runs only after the game has started and while the root view exists. Characters go to the
     * engine as strings, and deletes as commands. When the keyboard actually shows, the game view
     * is lifted 111 dp with a negative top margin; hiding it, or moving to the text dialog through
     * enter, puts the margin back to 0.
     */
    private void showPasswordKeyboard() {
        if (rootView != null && gameEntered) {
            if (passwordKeyboard.show((FrameLayout) rootView.getParent(), new PasswordKeyboardView.KeyboardListener() {
                @Override
                public void onChar(String c) {
                    engineProxy.sendString(c);
                }

                @Override
                public void onDelete(String c) {
                    engineProxy.sendCmd(c);
                }

                @Override
                public void onHide() {
                    passwordKeyboard.hide();
                    engineProxy.sendCmd("");
                    setTopMargin(0);
                }

                @Override
                public void onEnter() {
                    // 切换为使用直接输入的方式，代替小键盘
                    passwordInputPending = true;
                    passwordKeyboard.hide();
                    showOperationDialog();
                    setTopMargin(0);
                }
            })) {
                setTopMargin(-DensityUtil.dp2px(context, 111.0F));
            }
        }
    }

    /**
     * Handles the two buttons bound in start(): closing the top tip, and the volume button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close_tips) {
            topTipsContainer.setVisibility(View.GONE);
        } else if (id == R.id.btn_volume) {

            // 正在帮玩
            int helpPlayState = ServiceLocator.getCloudGameService().getHelpPlayStatus();
            // Volume can't be changed while the help-play status is non-zero or a voice line is in
            // a chat; each case shows a toast and returns.
            if (helpPlayState != 0) {
                ToastUtils.showAppShortToast("当前正在帮玩，无法调节音量");
                return;
            }

            // 正在连麦
            if (ServiceLocator.getLinemeService().getLineState() == ILineMeView.LineState.CHATTING) {
                ToastUtils.showAppShortToast("当前正在连麦，无法调节音量");
                return;
            }

            // Room state here comes from the roomId copied in start(); a room id above 0 selects
            // the together layout of the volume dialog.
            final boolean inRoom = roomId > 0;
            IVolumeChangeListener listener = new IVolumeChangeListener() {
                @Override
                public void onVolumeChanging(Stream stream, int vol) {
                    if (stream == Stream.GAME) {
                        gameSettings.setGameVolume(vol);
                    }
                }

                @Override
                public void onVolumeChanged(Stream stream, int oldVol, int newVol) {
                    // In a room, dragging the mic volume to 0 closes the mic, and raising it from
                    // 0 opens it. From 5 to 0 closes it, from 0 to 3 opens it, and from 3 to 7
                    // changes nothing.
                    if (inRoom) {
                        // 房间内麦克风音量调到0时关麦，从0调大时开麦
                        if (stream == Stream.MIC) {
                            if (oldVol > 0 && newVol == 0) {
                                ServiceLocator.getRoomService().tryCloseMic();
                            } else if (oldVol == 0 && newVol > 0) {
                                ServiceLocator.getRoomService().tryOpenMic();
                            }
                        }
                    }
                }

            };

            // The change listener is added when the volume dialog starts and removed when it
            // stops, so the game volume follows the slider only while the dialog is open.
            ServiceLocator.getVolumeService().showVolumeDialog(context,
                    inRoom ? VolumeSituation.GAME_TOGETHER : VolumeSituation.GAME_SINGLE,
                    new VolumeCallback() {
                        @Override
                        public void onStart() {
                            ServiceLocator.getVolumeService().addListener(listener);

                        }

                        @Override
                        public void onStop() {
                            ServiceLocator.getVolumeService().removeListener(listener);
                        }
                    });
        }
    }

    private void checkDecorView() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (getActivity().getWindow().getDecorView() == null) {
            return;
        }
    }

    /**
     * Expects FrameLayout params on the root. A MATCH_PARENT height is first pinned to the current
     * pixel height, so a negative margin moves the view up instead of resizing it; the pinned
     * height stays after the margin returns to 0.
     */
    private void setTopMargin(int topMargin) {
        View view = rootView;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams.height == FrameLayout.LayoutParams.MATCH_PARENT) {
            layoutParams.height = view.getHeight();
        }
        layoutParams.topMargin = topMargin;
        view.requestLayout();
    }

    /**
     * Returns the navigator's current activity rather than a stored reference, so it may be null,
     * or another activity once the screen is left.
     */
    private Activity getActivity() {
        return Framework.getInstance().getNavigator().getCurrentActivity();
    }

    /**
     * Unchecked cast: the caller's variable type fixes T, and a layout view of another type fails
     * with a ClassCastException at the assignment.
     */
    private <T extends View> T findView(@IdRes int id) {
        View result = rootView.findViewById(id);
        if (result == null) {
            return null;
        } else {
            return (T) result;
        }
    }

    /**
     * Returns the current fragment only when the navigator's current activity is a HostActivity;
     * otherwise null.
     */
    private Fragment getFragment() {
        Activity activity = Framework.getInstance().getNavigator().getCurrentActivity();
        if (activity instanceof HostActivity) {
            return ((HostActivity) activity).getCurrentFragment();
        }

        return null;
    }

    /**
     * Captures the current frame at scale 1.0 on a background thread and delivers the result on
     * the UI thread. A null bitmap gives error 20; a missing engine gives error 2, reported on the
     * caller's thread. The engine is read into a local once, so the capture uses the engine
     * present at call time, and a null callback does nothing.
     */
    public void captureBitmap(final ServiceResultCallback<Bitmap> callback) {
        if (callback == null) {
            return;
        }

        final CloudGamePlayer engine = engineProxy;
        if (engine != null) {
            AppTaskExecutor.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final Bitmap result = engine.captureImageNew(1.0f);
                    AppTaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == null) {
                                callback.onError(20, "bitmap is null");
                            } else {
                                callback.onSuccess(result);
                            }
                        }
                    });
                }
            });
        } else {
            callback.onError(2, "engine is null");
        }
    }

    /**
     * Same capture, then writes the bitmap as a PNG at quality 100 to the thumb folder under the
     * cache dir, using a random UUID name. It returns an image item with the path, width, height
     * and the bitmap's byte count. A failed write gives error 21. The file write stays on the
     * background thread; only the callbacks move to the UI thread.
     */
    public void captureMediaItem(final ServiceResultCallback<MediaItem> callback) {
        if (callback == null) {
            return;
        }

        final CloudGamePlayer engine = engineProxy;
        if (engine != null) {
            AppTaskExecutor.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final Bitmap result = engine.captureImageNew(1.0f);
                    if (result == null) {
                        AppTaskExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(20, "bitmap is null");
                            }
                        });
                    } else {
                        File file = new File(AppContext.getInstance().getApplication().getCacheDir(), "thumb/" + UUID.randomUUID().toString() + ".png");
                        if (BitmapUtils.saveBitmapToFile(result, file, 100, Bitmap.CompressFormat.PNG)) {
                            final MediaItem mediaItem = MediaItem.newImageItem(file.getAbsolutePath())
                                    .setWidth(result.getWidth())
                                    .setHeight(result.getHeight())
                                    .setSize(result.getByteCount());

                            AppTaskExecutor.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(mediaItem);
                                }
                            });
                        } else {
                            AppTaskExecutor.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(21, "save file failed");
                                }
                            });
                        }
                    }

                }
            });
        } else {
            callback.onError(2, "engine is null");
        }
    }

    /**
     * Closes whichever exit dialog is showing; its dismiss listener, if any, still runs.
     */
    public void dismissDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * Does nothing before start() has found the pad.
     */
    public void setPadVisibility(int visible) {
        if (virtualPad != null) {
            virtualPad.setVisibility(visible);
        }
    }

    /**
     * Stops the scene without touching the engine; it does nothing before initGameScene creates a
     * scene, and on Android 7.0 and older no scene is ever created.
     */
    public void suspendGameScene() {
        if (gameScene != null) {
            gameScene.stop();
        }
    }

    /**
     * Starts the scene again, with the same conditions as suspendGameScene.
     */
    public void resumeGameScene() {
        if (gameScene != null) {
            gameScene.start();
        }
    }

    /**
     * Returns null for every command name; onPushCommand casts the live-start payload to String
     * itself.
     */
    @Override
    public Class getCommandDataClass(String s) {
        return null;
    }
}
