package com.renlaro.app.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.gardero.netadapter.host.NGEnv;
import com.alibaba.fastjson.JSONObject;

import com.renlaro.app.AppTestHost;
import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.businessbase.activity.MainActivity;
import com.renlaro.app.cloudgame.component.CloudGamePlayActivity;
import com.renlaro.app.cloudgame.manager.CloudGameManager;
import com.renlaro.app.cloudgame.view.LoadingView;
import com.renlaro.app.libraries.base.floating.FloatingManager;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.BlacklistService;
import com.renlaro.app.libraries.channel.CallingDialog;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.CloudGamePlayer;
import com.renlaro.app.libraries.channel.CloudGameRuntime;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.PreferenceStore;
import com.renlaro.app.libraries.channel.MicStateListener;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.app.libraries.channel.VolumeChangeManager;
import com.renlaro.app.libraries.voicechat.VoiceChatManager;
import com.renlaro.app.libraries.channel.LineMeManager;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.RoomModuleImpl;
import com.renlaro.app.room.pojo.RoomBuild;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.view.QueueDialog;
import com.renlaro.app.socialgroup.SocialGroupManager;
import com.renlaro.engineloader.EngineFactoryProxyImpl;
import com.renlaro.handle.PadSettings;
import com.renlaro.handle.VirtualPadView;
import com.renlaro.handle.model.GamePadConfig;
import com.renlaro.handle.widget.MouseModeChangeView;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.request.Analytics;
import com.renlaro.request.CloudGameServerStandIn;
import com.renlaro.sdk.TtgCoreStandIn;
import com.renlaro.testing.ShadowJniBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Start a cloud game, exit: the app's cloud-game service starts a game; the servers'
 * replacement answers the start as ready, the play screen opens, the engine locks a resource and
 * starts the native session; back asks with the exit dialog, and leaving ends the play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowJniBridge.class, instrumentedPackages = "com.renlaro.sdk")
public class CloudGamePlayTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();
    private CloudGameServerStandIn engineServer;

    @Before
    public void setUp() throws Exception {
        engineServer = setUpPlay(server, "13800000081");
    }

    /**
     * The app's part of a cloud game as its start sets it up, for a signed-in user: the engine
     * loaded and pointed at its data service's stand-in (returned; stop it after the test), the
     * pad's preferences, the IM, voice, room and blacklist services and the cloud-game service.
     */
    public static CloudGameServerStandIn setUpPlay(AccountServerRule server, String mobile) throws Exception {
        server.signedUp(mobile);
        return setUpPlay();
    }

    /** The same, for the user the account service has signed in. */
    public static CloudGameServerStandIn setUpPlay() throws Exception {
        AppTestHost.newProcess();
        // The float-window manager follows the activities of the application it first saw.
        ReflectionHelpers.setStaticField(FloatingManager.class, "instance", null);
        // The signed-in user passes the account check a start asks for.
        AccountService signedIn = ServiceLocator.getAccountService();
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(AccountService.class.getClassLoader(),
                new Class<?>[]{AccountService.class}, (p, m, a) -> {
                    if ("login".equals(m.getName()) && a[a.length - 1] instanceof BindPhoneCallback) {
                        ((BindPhoneCallback) a[a.length - 1]).onSuccess();
                        return null;
                    }
                    return m.invoke(signedIn, a);
                }));
        Application app = RuntimeEnvironment.getApplication();
        CloudGameServerStandIn engineServer = new CloudGameServerStandIn();
        EngineFactoryProxyImpl engines = new EngineFactoryProxyImpl(app);
        ServiceLocator.register(engines);
        // The engine sets its data service's host once, when it first loads; it is then pointed
        // at the stand-in through its own setting.
        Object[] loaded = new Object[1];
        engines.getEngine("ttg", null, new ServiceResultCallback<CloudGamePlayer>() {
            @Override
            public void onSuccess(CloudGamePlayer data) {
                loaded[0] = data;
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        AccountServerRule.await(() -> loaded[0]);
        Analytics.getInstance().report(app, engineServer.getHost(), "");
        // The preferences the pad reads, as the IM client's start hands them out.
        SdkContext sdk = new SdkContext();
        ReflectionHelpers.callInstanceMethod(sdk, "setContext", ClassParameter.from(Context.class, app));
        PreferenceStore.setProvider(sdk);
        MessageCenter.init(app);
        VoiceChatManager.instance().init(app);
        ServiceLocator.register(new VolumeChangeManager());
        ServiceLocator.register(new LineMeManager());
        ServiceLocator.register(new RoomModuleImpl());
        ServiceLocator.register(new BlacklistService());
        ServiceLocator.register(new CloudGameServiceImpl());
        ShadowSettings.setCanDrawOverlays(true);
        return engineServer;
    }

    @After
    public void tearDown() {
        engineServer.stop();
    }

    private static CloudGameRuntime runtime() {
        return CloudGameManager.getInstance().getPrimaryOrSecondaryRuntime();
    }

    private Activity startGame() throws Exception {
        ServiceLocator.getCloudGameService().startGame(RuntimeEnvironment.getApplication(), 123, 0L, "test", false);
        return playScreen(engineServer);
    }

    /** The play screen of the game being started, once the engine has locked its resource and started the core. */
    static Activity playScreen(CloudGameServerStandIn engineServer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountServerRule.await(() -> runtime() != null && runtime().getStatus() == 7 ? true : null);
        Intent intent = AccountServerRule.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(CloudGamePlayActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(CloudGamePlayActivity.class, intent).setup().get();
        AccountServerRule.await(() -> engineServer.getLocks().isEmpty() ? null : true);
        AccountServerRule.await(() -> TtgCoreStandIn.lastHandle() != 0 ? true : null);
        assertNoIdNames(activity.getWindow().getDecorView());
        return activity;
    }

    @Test
    public void aStartedGameShowsThePlayScreenAndBackAsksBeforeLeaving() throws Exception {
        Activity activity = startGame();
        assertEquals("play-", engineServer.getLocks().get(0).getString("token").substring(0, 5));
        assertNotNull(activity.findViewById(R.id.virtual_pad));
        // a game with no manual has no 攻略 on its shortcut bar (it opened a page of no address)
        assertEquals(View.GONE, AccountServerRule.await(() -> (View) activity.findViewById(R.id.manual_btn)).getVisibility());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The exit dialog floats over the play screen (FloatingManager anchors it on the activity).
        View decor = activity.getWindow().getDecorView();
        TextView content = AccountServerRule.await(() -> (TextView) decor.findViewById(R.id.tv_content));
        assertEquals("确认要退出游戏吗？", content.getText().toString());

        // Leaving: the runtime goes back to idle and the play screen closes.
        decor.findViewById(R.id.btn_cancel).performClick();
        AccountServerRule.await(() -> runtime() == null || runtime().getStatus() == 0 ? true : null);
        AccountServerRule.await(() -> activity.isFinishing() ? true : null);
        assertNull(runtime());
    }

    /**
     * Back into a running play: the exit dialog's confirm opens the main page while the
     * play screen, in a task of its own (the manifest's), keeps the play; the floating window's
     * tap (游戏进行中) brings the same play screen back, where the game plays on, and the other
     * button then ends the play.
     */
    @Test
    public void theConfirmKeepsThePlayAndTheFloatingWindowBringsItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceLocator.getCloudGameService().startGame(app, 123, 0L, "test", false);
        AccountServerRule.await(() -> runtime() != null && runtime().getStatus() == 7 ? true : null);
        Intent intent = AccountServerRule.await(() -> shadowOf(app).getNextStartedActivity());
        ActivityController<CloudGamePlayActivity> play = Robolectric.buildActivity(CloudGamePlayActivity.class, intent).setup();
        long scheduleId = AccountServerRule.await(() -> plays().isEmpty() ? null : plays().values().iterator().next()).getLongValue("scheduleId");
        play.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        View decor = play.get().getWindow().getDecorView();
        AccountServerRule.await(() -> (View) decor.findViewById(R.id.btn_confirm)).performClick();
        ComponentName main = shadowOf(play.get()).getNextStartedActivity().getComponent();
        assertEquals(MainActivity.class.getName(), main.getClassName());
        // The main page comes up in the app's task and clears what is above it there, not the play screen's task.
        ActivityInfo screen = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        assertNotEquals(app.getPackageManager().getActivityInfo(main, 0).taskAffinity, screen.taskAffinity);
        play.pause().stop();
        assertEquals(10, runtime().getStatus());

        runtime().resumeGameStatus();
        Intent again = AccountServerRule.await(() -> shadowOf(app).getNextStartedActivity());
        // A single-task activity that runs is handed the intent again, not created anew.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, screen.launchMode);
        play.restart().newIntent(again).resume();
        assertEquals(9, runtime().getStatus());
        assertEquals(scheduleId, runtime().getScheduleId());
        exit(play.get());
        AccountServerRule.await(() -> plays().isEmpty() ? true : null);
    }

    /** The shown play keeps the screen on; a play left while shown (back, then leave) lets it go. */
    @Test
    public void aPlayLeftWhileShownReleasesTheScreenWakeLock() throws Exception {
        Activity activity = startGame();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        exit(activity);
        assertFalse(lock.isHeld());
    }

    /** A gamepad's analog trigger (its brake axis) pressed in play reaches the game as L2's key-down. */
    @Test
    public void aPressedTriggerAxisReachesTheGameAsL2Down() throws Exception {
        Activity activity = startGame();
        AccountServerRule.await(() -> TtgCoreStandIn.isStarted(TtgCoreStandIn.lastHandle()) ? true : null);
        MotionEvent.PointerCoords brake = new MotionEvent.PointerCoords();
        brake.setAxisValue(MotionEvent.AXIS_BRAKE, 1f);
        long now = SystemClock.uptimeMillis();
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()}, new MotionEvent.PointerCoords[]{brake},
                0, 0, 1f, 1f, 1, 0, InputDevice.SOURCE_JOYSTICK, 0));
        assertTrue(TtgCoreStandIn.getInputs(TtgCoreStandIn.lastHandle())
                .contains("rcInputCode " + KeyEvent.KEYCODE_BUTTON_L2 + " " + KeyEvent.ACTION_DOWN));
        exit(activity);
    }

    /** A stick moved while the brake axis stays held sends no second L2 key-down. */
    @Test
    public void aHeldBrakeAxisSendsL2DownOnceWhileTheStickMoves() throws Exception {
        Activity activity = startGame();
        AccountServerRule.await(() -> TtgCoreStandIn.isStarted(TtgCoreStandIn.lastHandle()) ? true : null);
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_BRAKE, 1f);
        for (float x : new float[]{0f, 0.5f}) {
            coords.setAxisValue(MotionEvent.AXIS_X, x);
            long now = SystemClock.uptimeMillis();
            activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                    new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()}, new MotionEvent.PointerCoords[]{coords},
                    0, 0, 1f, 1f, 1, 0, InputDevice.SOURCE_JOYSTICK, 0));
        }
        assertEquals(1, java.util.Collections.frequency(TtgCoreStandIn.getInputs(TtgCoreStandIn.lastHandle()),
                "rcInputCode " + KeyEvent.KEYCODE_BUTTON_L2 + " " + KeyEvent.ACTION_DOWN));
        exit(activity);
    }

    /** A play's loading screen shows its steps' lines and indicator, and words its slow notice. */
    @Test
    public void theLoadingScreenShowsItsStepsAndWordsTheSlowNotice() {
        LoadingView loading = new LoadingView(RuntimeEnvironment.getApplication());
        loading.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        loading.layout(0, 0, 1280, 720);
        for (int id : new int[]{R.id.lav_indicator, R.id.tv_step_line1, R.id.tv_step_line2, R.id.tv_step_line3, R.id.tv_step_line4}) {
            assertTrue(loading.findViewById(id).getWidth() > 0 && loading.findViewById(id).getHeight() > 0);
        }
        assertEquals("网络较慢，请耐心等待", ((TextView) loading.findViewById(R.id.tv_slow_tips)).getText().toString());
    }

    /**
     * In-game menu: once the game really starts the float ball shows; a tap opens its
     * menu, its setting item opens the setting panel over the play view, and the panel's exit
     * asks with the exit dialog.
     */
    @Test
    public void theFloatBallMenuOpensTheSettingPanel() throws Exception {
        Activity activity = startGame();
        menuItem(activity, "设置").performClick();
        View decor = activity.getWindow().getDecorView();
        AccountServerRule.await(() -> (View) decor.findViewById(R.id.exitgame_btn)).performClick();
        AccountServerRule.await(() -> (View) decor.findViewById(R.id.btn_cancel)).performClick();
        AccountServerRule.await(() -> runtime() == null ? true : null);
    }

    /**
     * Control panel: the trial's login takes the game from its launcher into play; the
     * setting panel's control page then shows its controls, labelled and sized, and the layout
     * and mouse mode chosen there are what it shows when opened again.
     */
    @Test
    public void theControlPanelKeepsTheLayoutChosenThere() throws Exception {
        Activity activity = startGame();
        realStart(activity);
        View decor = activity.getWindow().getDecorView();
        // A finger on the trial's login, through the window: nothing over it (the float ball) takes the touch.
        touch(AccountServerRule.await(() -> find(decor, "一键试玩")));
        AccountServerRule.await(() -> engineServer.getEvents().size() == 2 ? true : null);
        assertEquals("ingame", engineServer.getEvents().get(1).getString("event"));
        AccountServerRule.await(() -> find(decor, "一键试玩") == null ? true : null);

        menuItem(activity, "设置").performClick();
        for (String label : new String[]{"虚拟手柄", "键盘鼠标", "无按键", "编辑", "按键震动", "组合键", "按键说明", "鼠标模式说明"}) {
            AccountServerRule.await(() -> {
                View v = find(decor, label);
                return v != null && v.getWidth() > 0 && v.getHeight() > 0 ? true : null;
            });
        }
        assertNoIdNames(decor);
        ((View) find(decor, "键盘鼠标").getParent()).performClick();
        AccountServerRule.await(() -> find(decor, "模拟鼠标")).performClick();
        decor.findViewById(R.id.close_btn).performClick();

        menuItem(activity, "设置").performClick();
        assertTrue(AccountServerRule.await(() -> find(decor, "键盘鼠标")).isSelected());
        assertFalse(find(decor, "虚拟手柄").isSelected());
        assertTrue(((RadioButton) find(decor, "模拟鼠标")).isChecked());
        exit(activity);
    }

    /** Each tap on the pad's mouse-mode view moves the stored mode on: 1 to 3, then 3 to 2. */
    @Test
    public void tapsOnTheMouseModeViewCycleItsMode() {
        PadSettings.setMouseMode(123, VirtualPadView.MODE_MOUSE_KEY, 1);
        MouseModeChangeView view = new MouseModeChangeView(RuntimeEnvironment.getApplication());
        view.bind(GamePadConfig.getTestData(123, ""), VirtualPadView.MODE_MOUSE_KEY);

        view.performClick();
        assertEquals(3, PadSettings.getMouseMode(123, VirtualPadView.MODE_MOUSE_KEY));
        view.performClick();
        assertEquals(2, PadSettings.getMouseMode(123, VirtualPadView.MODE_MOUSE_KEY));
    }

    /**
     * Cloud saves: the menu's archive item lists the player's saves of the game from the
     * server; recovering one asks, and confirming reloads the game from that save in the core.
     */
    @Test
    public void theArchiveItemListsTheSavesAndRecoversOne() throws Exception {
        Activity activity = startGame();
        menuItem(activity, "存档").performClick();
        RecyclerView list = AccountServerRule.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            RecyclerView rv = d == null ? null : d.findViewById(R.id.rv_content);
            return rv != null && rv.getChildCount() == 1 ? rv : null;
        });
        list.getChildAt(0).findViewById(R.id.tv_recover).performClick();
        View decor = activity.getWindow().getDecorView();
        AccountServerRule.await(() -> (View) decor.findViewById(R.id.btn_confirm)).performClick();
        long scheduleId = plays().values().iterator().next().getLongValue("scheduleId");
        AccountServerRule.await(() -> TtgCoreStandIn.getInputs(TtgCoreStandIn.lastHandle())
                .contains("gameReload " + scheduleId) ? true : null);
        exit(activity);
    }

    /**
     * Feedback: the setting panel's feedback opens the feedback dialog; a text of three
     * characters or more is sent to the server, and the dialog closes with thanks.
     */
    @Test
    public void feedbackFromTheSettingPanelReachesTheServer() throws Exception {
        ChannelHost.NON_CORE.setHost(NGEnv.ONLINE, ChannelHost.CORE.getHost(NGEnv.ONLINE));
        Activity activity = startGame();
        menuItem(activity, "设置").performClick();
        View decor = activity.getWindow().getDecorView();
        AccountServerRule.await(() -> (View) decor.findViewById(R.id.feedback_btn)).performClick();
        Dialog dialog = AccountServerRule.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.et_report) != null ? d : null;
        });
        ((EditText) dialog.findViewById(R.id.et_report)).setText("画面卡");
        dialog.findViewById(R.id.btn_right).performClick();
        AccountServerRule.await(() -> dialog.isShowing() ? null : true);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        List<JSONObject> feedback = ReflectionHelpers.getStaticField(
                Class.forName("com.renlaro.stubserver.CloudGameApis"), "FEEDBACK");
        assertEquals("画面卡", feedback.get(0).getString("description"));
        exit(activity);
    }

    /**
     * Help-play: while the game runs, inviting a friend (as the chat's call button does)
     * reaches the server and shows the calling dialog; cancelling it withdraws the invite.
     */
    @Test
    public void inviteToHelpShowsTheCallingDialogAndCancelWithdrawsIt() throws Exception {
        ChannelHost.NON_CORE.setHost(NGEnv.ONLINE, ChannelHost.CORE.getHost(NGEnv.ONLINE));
        Activity activity = startGame();
        // Frames now wait for the test's clock: the play screen's looping animation would move it
        // 16 ms a frame while the looper idles, and fire the 15 s invite timeout at once.
        ShadowChoreographer.setPaused(true);
        String code = server.server("newSmsCode", ClassParameter.from(String.class, "13800000082"));
        long friend = server.<JSONObject>server("loginWithSms", ClassParameter.from(String.class, "13800000082"),
                ClassParameter.from(String.class, code)).getLongValue("userId");
        // The social groups' service finds the game's room an invite names, as the app registers it.
        ServiceLocator.register(SocialGroupManager.getInstance());
        ServiceLocator.getCloudGameService().inviteHelpPlay(friend, null);
        Dialog calling = AccountServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof CallingDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        Map<String, JSONObject> invites = ReflectionHelpers.getStaticField(
                Class.forName("com.renlaro.stubserver.CloudGameApis"), "INVITES");
        assertNoIdNames(calling.getWindow().getDecorView());
        JSONObject invite = invites.values().iterator().next();
        assertEquals(friend, invite.getLongValue("inviteUserId"));

        calling.findViewById(R.id.btn_cancel).performClick();
        AccountServerRule.await(() -> "cancelled".equals(invite.getString("status")) ? true : null);
        assertEquals(0, ServiceLocator.getCloudGameService().getHelpPlayStatus());
        exit(activity);
    }

    /**
     * A play started in a voice room, as its seated owner's start does, carries the room: the play
     * screen shows the room's bar, and the manager's 排队申请 opens the seat queue.
     */
    @Test
    public void aPlayStartedInARoomShowsTheRoomsBarAndItsQueue() throws Exception {
        RoomBuild build = new RoomBuild();
        build.gameId = 123;
        build.roomName = "r";
        build.roomWelcomeMessage = "hi";
        build.gamePositionTotalNumber = 2;
        RoomDetail[] room = new RoomDetail[1];
        RoomManager.getInstance().createRoom(build, new ServiceResultCallback<RoomDetail>() {
            @Override
            public void onSuccess(RoomDetail data) {
                room[0] = data;
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        RoomManager.getInstance().setCurrentRoom(AccountServerRule.await(() -> room[0]));
        ServiceLocator.getCloudGameService().startGame(RuntimeEnvironment.getApplication(), 123, room[0].getRoomId(), "room_together");
        Activity activity = playScreen(engineServer);
        // The queue's count answers to the room's mic listeners.
        boolean[] counted = new boolean[1];
        MicStateListener count = new MicStateListener() {
            @Override
            public void onEnabledChanged(boolean enabled) {
            }

            @Override
            public void onReset() {
            }

            @Override
            public void onQueueSizeChanged(int queueSize) {
                counted[0] = true;
            }
        };
        RoomManager.getInstance().addMicListener(count);
        ((View) AccountServerRule.await(() -> find(activity.getWindow().getDecorView(), "排队申请")).getParent()).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QueueDialog);
        // The dialog's first page and the count answer, and it closes, before the test ends: a
        // late answer laid the dialog out in the next test's set-up.
        Dialog queue = ShadowDialog.getLatestDialog();
        AccountServerRule.await(() -> queue.findViewById(R.id.tv_refresh).isEnabled() && counted[0] ? true : null);
        RoomManager.getInstance().removeMicListener(count);
        queue.dismiss();
        exit(activity);
        RoomManager.getInstance().setCurrentRoom(RoomDetail.EMPTY);
    }

    /** The seat queue, once closed, no longer hears the room's mic changes. */
    @Test
    public void aClosedQueueNoLongerListensToTheRoomsMics() {
        QueueDialog queue = new QueueDialog(Robolectric.buildActivity(Activity.class).setup().get(), 0, false);
        queue.show();
        queue.dismiss();
        AppTestHost.idle();
        List<?> listeners = ReflectionHelpers.getField(RoomManager.getInstance(), "micListeners");
        assertFalse(listeners.contains(queue));
    }

    /** The float ball's menu item of that title, once the game really started and the ball shows. */
    private static View menuItem(Activity activity, String title) throws Exception {
        View ball = realStart(activity);
        ball.findViewById(R.id.ball_layout).performClick();
        ViewGroup items = ball.findViewById(R.id.fl_items_layout);
        return AccountServerRule.await(() -> {
            for (int i = 0; i < items.getChildCount(); i++) {
                View item = items.getChildAt(i);
                if (title.equals(((TextView) item.findViewWithTag("title")).getText().toString())) {
                    return item;
                }
            }
            return null;
        });
    }

    /** The game really starts, as its float ball shows. */
    private static View realStart(Activity activity) throws Exception {
        // No frame can be copied off the game's surface here: the black-screen check's 25 s timeout starts the game.
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(26));
        return AccountServerRule.await(() -> {
            View v = activity.findViewById(R.id.float_ball);
            return v.getVisibility() == View.VISIBLE ? v : null;
        });
    }

    /** A tap at the view's middle, dispatched to its window as a finger's down and up. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** No shown text under this view reads as an id name (e.g. "btn_cancel"). */
    private static void assertNoIdNames(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            assertFalse(text, text.matches("[a-z]+_[a-z_0-9]+"));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertNoIdNames(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The shown view under this one whose text is this. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Map<Long, JSONObject> plays() throws Exception {
        return ReflectionHelpers.getStaticField(Class.forName("com.renlaro.stubserver.CloudGameApis"), "PLAYS");
    }

    /**
     * Try-play, heartbeat: the game opens on its launcher, where the trial's panel counts
     * the trial's time down; during play the game heartbeat brings the play's time left, and once
     * it runs short the play ends with the code's own message, and the server's play with it.
     */
    @Test
    public void aTrialShowsItsPanelAndThePlayEndsWhenTheHeartbeatsTimeRunsOut() throws Exception {
        Activity activity = startGame();
        JSONObject play = plays().values().iterator().next();
        // 40 seconds of the play (and its trial) are left.
        play.put("startTime", System.currentTimeMillis() - 60 * 60 * 1000L + 40000);
        realStart(activity);
        View decor = activity.getWindow().getDecorView();
        View login = AccountServerRule.await(() -> find(decor, "一键试玩"));
        TextView time = ((View) login.getParent()).findViewById(R.id.tv_time);
        String first = time.getText().toString();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(first, time.getText().toString());

        // The heartbeats (every 5 s) tell of less than a minute left; a minute after one does, the play ends.
        View end = null;
        for (int i = 0; i < 40 && end == null; i++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Thread.sleep(50);
            end = find(decor, "您今天已经玩了0个小时，明天再来吧!");
        }
        ((View) end.getParent()).findViewById(R.id.btn_confirm).performClick();
        AccountServerRule.await(() -> runtime() == null ? true : null);
        AccountServerRule.await(() -> plays().isEmpty() ? true : null);
    }

    /** Leaves the game, as the back key asks. */
    static void exit(Activity activity) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        View decor = activity.getWindow().getDecorView();
        AccountServerRule.await(() -> (View) decor.findViewById(R.id.btn_cancel)).performClick();
        AccountServerRule.await(() -> runtime() == null ? true : null);
    }
}
