package com.renlaro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gardero.im.channel.ChannelService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.webview.NativeBridge;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.request.CloudGameServerStandIn;
import com.renlaro.stubserver.ImBroker;
import com.renlaro.stubserver.StartApis;
import com.renlaro.stubserver.StubServer;
import com.taobao.agoo.TaobaoRegister;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app under Robolectric as Android would: the servers' replacement on the ports the
 * settings name (StubServer, ImBroker, the engine's CloudGameServerStandIn), the Application from
 * the manifest, then LaunchActivity, and prints what shows. It then goes on behind the version
 * check, as LaunchActivity does, opens -Droute (a route key or a link) if given, taps each text of
 * -Dtap (comma separated), types each -Dtype (hint or id=text, comma separated) into its field once
 * that shows, and then follows -Dinput, a file the user appends steps to while it runs, one a line:
 * "tap TEXT" (TEXT#N: its Nth view; @NAME: an icon's drawable; or a view's id name), "hold TEXT" (a long press),
 * "swipe up|down|left|right [TEXT]" (a finger's drag across the view or the window in front), "back", "type HINT_OR_ID=TEXT",
 * "pick FILE" (the file picked in the host's picker the page opened), "allow" (the system's permission dialog: the
 * user allows what the page asked for), "route KEY_OR_LINK",
 * "slide ID PERCENT" (a finger on a bar, e.g. a seek bar, at that percent of its width),
 * "quit", the operator's "publish VERSION_NAME VERSION_CODE [DESCRIPTION]", "push COMMAND [JSON]" (to
 * the signed-in user), "system PHONE JSON" (a system message from that account, its content), "notify
 * system PHONE JSON" / "notify COMMAND [JSON]" (through the push service; a system message's notice shows in the
 * status bar, a command's none), "smurf NICKNAME" (a sub-account) and "admin GROUP" (the user made a social group's admin), the user's
 * "notification TEXT" (a tap on the status bar's notice of that title or text), the operator's "video GAME_ID
 * PLAYER_PHONE HELPER_PHONE TEXT" (a help-play the game's server recorded: the player's request solved by
 * the helper, with its video), and another user's
 * (signed up by PHONE) "as PHONE API [JSON]" (a call of their app) and "say PHONE [group:IM_GROUP_ID] TEXT" (a text
 * to the signed-in user, or to a group chat, over the IM broker). It does the
 * host's part: runs the main thread with its clock moving with the real one (frames as it moves), reads every dialog that shows (the
 * front one first), gives the system a default ringtone, creates the activities the app starts
 * in their tasks, as the manifest's launch modes and affinities place them (the system's task list names the top one),
 * runs an IntentService the app started on its intent,
 * hands the app's own ChannelService's binder to its bindService, makes a tap a touch on the view's
 * window (down, up), prints the toasts and notifications that show, and loads a web page's buttons
 * (their JS-bridge calls) as the web view would. -Dgroup makes the operator's social groups first.
 * Not a test: run it with
 * mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dgroup=..] [-Droute=..] [-Dtap=..] [-Dtype=..] [-Dinput=..]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class Start {

    private static final Pattern BUTTON = Pattern.compile("data-call=\"([^\"]*)\"[^>]*>([^<]*)</button>");
    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>");

    private Activity top;
    /** The activities the app started and has not finished, the top one first. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The task (its affinity) each of them runs in. */
    private final Map<Activity, String> tasks = new HashMap<>();
    private String shown;
    private final Map<String, String> typing = new LinkedHashMap<>();
    private int toasts;
    private int notifications;
    /** The screen's frame (either way up): what is drawn past its edges is cut off, as on a device. */
    private final int side = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
    private final Canvas frame = new Canvas(Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888));
    /** When the main thread's clock (its uptime) stood at 0, on the real one. */
    private final long clock = System.nanoTime() - SystemClock.uptimeMillis() * 1000000;
    /** Moves the main thread's clock with the real one. */
    private Thread ticker;
    private CloudGameServerStandIn engineServer;

    /**
     * The servers' replacement, the app from the manifest and LaunchActivity, then behind the version check, as
     * LaunchActivity goes on (-Dgroup's social groups made first).
     */
    void launch() throws Exception {
        // frames come as the main thread's clock moves, not each frame moving the clock on its own (an animation's
        // frames ran it minutes ahead of the real one, and the app's wall clock with it)
        ShadowChoreographer.setPaused(true);
        // and the clock keeps up with the real one while the main thread works, as on a device (a scroller that
        // posts itself until its time is up, e.g. a list pulled to refresh, otherwise spins at one time for ever)
        ticker = new Thread(() -> {
            while (true) {
                ShadowSystemClock.advanceBy(Duration.ofMillis((System.nanoTime() - clock) / 1000000 - SystemClock.uptimeMillis()));
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        StubServer.start(StubServer.DEFAULT_PORT);
        ImBroker.start(ImBroker.DEFAULT_PORT);
        engineServer = new CloudGameServerStandIn(CloudGameServerStandIn.DEFAULT_PORT);
        addGroups(System.getProperty("group"));
        // The host's part of bindService: Android creates the declared channel service and hands its binder on.
        Application app = RuntimeEnvironment.getApplication();
        ringtone(app);
        ChannelService service = Robolectric.setupService(ChannelService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ChannelService.class),
                new ComponentName(app, ChannelService.class), service.onBind(null));

        Intent intent = launchIntent(System.getProperty("route"));
        ActivityController<? extends Activity> launch = Robolectric.buildActivity(
                activityClass("com.renlaro.app.businessbase.activity.LaunchActivity"), intent).setup();
        stack.push(launch);
        tasks.put(launch.get(), affinity(launch.get().getComponentName()));
        top = launch.get();
        settle(1000);
        print("start");

        // The check's dialog stays in force; the host goes on behind it, where LaunchActivity does.
        Field verified = Class.forName("com.renlaro.app.businessbase.activity.OfficialVersionChecker")
                .getDeclaredField("sVerified");
        verified.setAccessible(true);
        verified.setBoolean(null, true);
        Dialog check = ShadowDialog.getLatestDialog();
        if (check != null) {
            check.dismiss();
        }
        launch.newIntent(intent);
        settle(3000);
        print("behind the version check");
    }

    @Test
    public void start() throws Exception {
        launch();
        String types = System.getProperty("type");
        if (!TextUtils.isEmpty(types)) {
            for (String type : types.split(",")) {
                int eq = type.indexOf('=');
                typing.put(type.substring(0, eq).trim(), type.substring(eq + 1));
            }
            typeWaiting();
        }
        String taps = System.getProperty("tap");
        if (!TextUtils.isEmpty(taps)) {
            for (String text : taps.split(",")) {
                step("tap " + text.trim());
            }
        }
        String input = System.getProperty("input");
        if (!TextUtils.isEmpty(input)) {
            follow(input);
        }
    }

    /** The clock stops following the real one and the servers' replacement stops (a walk in a test's process). */
    void quit() {
        ticker.interrupt();
        engineServer.stop();
        ImBroker.stop();
        StubServer.stop();
    }

    /**
     * The device's default ringtone, which a device comes with: the system's setting names a sound that the
     * media player can play, and the ringer's volume is up.
     */
    private static void ringtone(Application app) {
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, Uri.parse("content://media/internal/audio/media/1"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    /** Reads the steps the user appends to the file, running the app in between, until "quit". */
    private void follow(String path) throws Exception {
        System.out.println("== reading steps from " + path + " (tap, type, route, publish, push, quit)");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            StringBuilder line = new StringBuilder();
            while (true) {
                int c = in.ready() ? in.read() : -1;
                if (c == -1) {
                    settle(100);
                    if (!screen().equals(shown)) {
                        print("the screen changed");
                    }
                } else if (c != '\n') {
                    line.append((char) c);
                } else if ("quit".equals(line.toString().trim())) {
                    return;
                } else {
                    step(line.toString().trim());
                    line.setLength(0);
                }
            }
        }
    }

    /**
     * The operator's groups, made before the app starts: NAME:GAME_ID:GAME_NAME[:POSTS_CHANNEL], comma
     * separated (StubState.addSocialGroup, addSocialChannel with a posts channel's type 3).
     */
    static void addGroups(String groups) {
        if (TextUtils.isEmpty(groups)) {
            return;
        }
        Object state = ReflectionHelpers.getStaticField(StubServer.class, "STATE");
        for (String group : groups.split(",")) {
            String[] part = group.split(":");
            JSONObject made = ReflectionHelpers.callInstanceMethod(state, "addSocialGroup",
                    ClassParameter.from(String.class, part[0]), ClassParameter.from(long.class, Long.parseLong(part[1])),
                    ClassParameter.from(String.class, part[2]));
            // the IM groups of its channels, which "say PHONE group:ID TEXT" names
            System.out.println("social group " + made.getLongValue("id") + ": " + part[0] + ", its chat's IM group " + made.getLongValue("groupId"));
            if (part.length > 3) {
                JSONObject posts = ReflectionHelpers.callInstanceMethod(state, "addSocialChannel",
                        ClassParameter.from(long.class, made.getLongValue("id")), ClassParameter.from(String.class, part[3]),
                        ClassParameter.from(int.class, 3));
                System.out.println("  posts channel " + part[3] + "'s IM group " + posts.getLongValue("groupId"));
            }
        }
    }

    void step(String step) throws Exception {
        if (step.isEmpty()) {
            return;
        }
        String[] verb = step.split(" ", 2);
        String arg = verb.length > 1 ? verb[1].trim() : "";
        if ("tap".equals(verb[0]) || "hold".equals(verb[0])) {
            tap(arg, "tap".equals(verb[0]) ? 0 : 1000);
        } else if ("type".equals(verb[0]) && arg.contains("=")) {
            typing.put(arg.substring(0, arg.indexOf('=')).trim(), arg.substring(arg.indexOf('=') + 1));
        } else if ("swipe".equals(verb[0])) {
            String[] drag = arg.split(" ", 2);
            swipe(drag[0], drag.length > 1 ? drag[1].trim() : null);
        } else if ("back".equals(verb[0])) {
            // the back key (down, up), to the window in front
            Dialog dialog = dialogs().isEmpty() ? null : dialogs().get(0);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            } else {
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dispatchKeyEvent(key);
                    } else {
                        top.dispatchKeyEvent(key);
                    }
                }
            }
        } else if ("pick".equals(verb[0])) {
            // the host's picker: the file the user picks goes back to the page that asked for one
            Intent asked = shadowOf(top).getNextStartedActivityForResult().intent;
            shadowOf(top).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(arg))));
        } else if ("allow".equals(verb[0])) {
            // the system's permission dialog: the user allows what the top page asked for
            ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
            if (asked == null) {
                System.out.println("no permission asked");
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            }
        } else if ("route".equals(verb[0])) {
            Navigation.navigate(arg, (Bundle) null);
        } else if ("publish".equals(verb[0])) {
            String[] build = arg.split(" ", 3);
            System.out.println("published " + StartApis.publishBuild(build[0], Integer.parseInt(build[1]),
                    build.length > 2 ? build[2] : ""));
        } else if ("push".equals(verb[0])) {
            String[] push = arg.split(" ", 2);
            StartApis.push(ServiceLocator.getAccountService().getUserId(), push[0],
                    JSON.parseObject(push.length > 1 ? push[1] : "{}"));
        } else if ("system".equals(verb[0])) {
            // the operator's system message from an account: kept for the message box and pushed with that message as its body
            String[] sent = arg.split(" ", 2);
            JSONObject message = StartApis.addSysMessage(ServiceLocator.getAccountService().getUserId(),
                    Long.parseLong(user(sent[0])[0]), JSON.parseObject(sent[1]));
            StartApis.push(ServiceLocator.getAccountService().getUserId(), "cmd_custom_cg_sys_msg", message);
        } else if ("notify".equals(verb[0])) {
            // the push service's part: a system message (kept as above) or a command reaches the device
            String[] push = arg.split(" ", 3);
            JSONObject exts = new JSONObject();
            JSONObject body = new JSONObject().fluentPut("exts", exts);
            if ("system".equals(push[0])) {
                JSONObject message = StartApis.addSysMessage(ServiceLocator.getAccountService().getUserId(),
                        Long.parseLong(user(push[1])[0]), JSON.parseObject(push[2]));
                exts.fluentPut("dataType", "SYSTEM").put("data", message);
                body.fluentPut("title", message.getJSONObject("content").getString("title"))
                        .put("text", message.getJSONObject("content").getString("text"));
            } else {
                exts.fluentPut("dataType", "BIZ_CMD").put("data", new JSONObject().fluentPut("dataType", push[0])
                        .fluentPut("data", arg.contains(" ") ? arg.substring(arg.indexOf(' ') + 1) : "{}"));
            }
            TaobaoRegister.deliver(RuntimeEnvironment.getApplication(), "push-" + System.nanoTime(), body.toJSONString());
        } else if ("notification".equals(verb[0])) {
            // the user taps the notification of that title or text in the status bar
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification shown : shadowOf(manager).getAllNotifications()) {
                if (arg.equals(String.valueOf(shadowOf(shown).getContentTitle())) || arg.equals(String.valueOf(shadowOf(shown).getContentText()))) {
                    shown.contentIntent.send();
                    break;
                }
            }
        } else if ("smurf".equals(verb[0])) {
            // the operator gives the signed-in user a sub-account of that nickname
            Object state = ReflectionHelpers.getStaticField(StubServer.class, "STATE");
            System.out.println("sub-account " + ReflectionHelpers.callInstanceMethod(state, "newSmurf",
                    ClassParameter.from(long.class, ServiceLocator.getAccountService().getUserId()), ClassParameter.from(String.class, arg)));
        } else if ("admin".equals(verb[0])) {
            // the operator makes the signed-in user an admin of the social group of that name
            Object state = ReflectionHelpers.getStaticField(StubServer.class, "STATE");
            System.out.println("admin of " + arg + ": " + ReflectionHelpers.callInstanceMethod(state, "setSocialGroupRole",
                    ClassParameter.from(String.class, arg), ClassParameter.from(long.class, ServiceLocator.getAccountService().getUserId()),
                    ClassParameter.from(int.class, 2)));
        } else if ("video".equals(verb[0])) {
            // the game's server records a help-play: GAME_ID PLAYER_PHONE HELPER_PHONE TEXT
            String[] video = arg.split(" ", 4);
            System.out.println("help video " + StartApis.addHelpVideo(Long.parseLong(video[0]),
                    Long.parseLong(user(video[1])[0]), Long.parseLong(user(video[2])[0]), video[3]));
        } else if ("slide".equals(verb[0])) {
            slide(arg.split(" ")[0], Integer.parseInt(arg.split(" ")[1]));
        } else if ("as".equals(verb[0])) {
            String[] call = arg.split(" ", 3);
            System.out.println(call[1] + " -> " + as(call[0], call[1], call.length > 2 ? call[2] : "{}"));
        } else if ("say".equals(verb[0])) {
            String[] said = arg.split(" ", 2);
            say(said[0], said[1]);
        } else {
            System.out.println("unknown step \"" + step + "\"");
            return;
        }
        typeWaiting();
        settle(3000);
        typeWaiting();
        print(step);
    }

    /** Another user (of that phone, signed up as their app would): their id and ticket. */
    private static String[] user(String phone) {
        Object state = ReflectionHelpers.getStaticField(StubServer.class, "STATE");
        String code = ReflectionHelpers.callInstanceMethod(state, "newSmsCode", ClassParameter.from(String.class, phone));
        JSONObject login = ReflectionHelpers.callInstanceMethod(state, "loginWithSms",
                ClassParameter.from(String.class, phone), ClassParameter.from(String.class, code));
        return new String[]{login.getString("userId"), login.getString("cgTicket")};
    }

    /** Another user's app calls the replacement (its plain path) with their ticket; the answer. */
    private static String as(String phone, String api, String json) throws Exception {
        JSONObject data = JSON.parseObject(json);
        data.put("cgTicket", user(phone)[1]);
        JSONObject body = new JSONObject();
        body.put("id", 1);
        body.put("client", "{}");
        body.put("data", data);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/mock/" + api).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Another user's app sends a text over the IM broker: to the signed-in user, or ("group:ID TEXT") to a group. */
    private static void say(String phone, String text) throws Exception {
        String[] other = user(phone);
        String token = JSON.parseObject(as(phone, "cs/app/token.create", "{}")).getJSONObject("data").getString("token");
        MqttClient client = new MqttClient("tcp://127.0.0.1:" + ImBroker.DEFAULT_PORT, "device@" + other[0] + "-" + System.nanoTime(), null);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(other[0]);
        options.setPassword(token.toCharArray());
        // the broker's answer to the publish (e.g. 403 to one who is not in the group)
        final BlockingQueue<String> answer = new LinkedBlockingQueue<>();
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                JSONObject in = JSON.parseObject(new String(message.getPayload(), StandardCharsets.UTF_8));
                if ("RESP".equals(in.getString("type"))) {
                    answer.add(JSON.parseObject(in.getString("content")).getString("status"));
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        client.connect(options);
        JSONObject content = new JSONObject();
        if (text.startsWith("group:")) {
            // to a group chat they are in, as their app sends to a channel: chatType 2 with the channel's IM group
            String[] group = text.split(" ", 2);
            content.put("chatType", 2);
            content.put("groupId", Long.parseLong(group[0].substring("group:".length())));
            text = group[1];
        } else {
            content.put("chatType", 1);
            content.put("toAppUid", String.valueOf(ServiceLocator.getAccountService().getUserId()));
        }
        content.put("dataType", "text");
        content.put("data", new JSONObject().fluentPut("content", text).toJSONString());
        JSONObject payload = new JSONObject();
        payload.put("type", "CHAT");
        payload.put("content", content.toJSONString());
        payload.put("reqId", "say-" + System.nanoTime());
        client.publish("IM", new MqttMessage(payload.toJSONString().getBytes(StandardCharsets.UTF_8)));
        System.out.println("the broker answered " + answer.poll(5, TimeUnit.SECONDS));
        client.disconnect();
        client.close();
    }

    private static Intent launchIntent(String route) {
        if (TextUtils.isEmpty(route)) {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        String link = route.contains(":") ? route : "renlaro://com.renlaro.app/open?pageType=" + Uri.encode(route);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }

    /** The display turns to the orientation the activity asks for (the manifest's), as a device's does; true if it turned. */
    private static boolean turn(ComponentName activity) throws Exception {
        boolean land = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(activity, 0).screenOrientation
                == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        boolean turned = land != (RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE);
        if (turned) {
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        }
        return turned;
    }

    /**
     * Runs the main thread for that long, its clock moving with the real one (so delayed posts run
     * as on a device), creates each activity the app started and, when the top one finishes, brings
     * back the one below it.
     */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            // the main thread's clock keeps up with the real one (a device's clock)
            long behind = (System.nanoTime() - clock) / 1000000 - SystemClock.uptimeMillis();
            // and, when something moved it ahead, still moves on at the real pace (what is posted with a delay runs)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(50, behind)));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && top != null) {
                next = shadowOf(top).getNextStartedActivity();
            }
            if (next != null && next.getComponent() == null) {
                // for another app (e.g. the system's installer): Android would hand it on
                System.out.println("started outside the app: " + next);
            } else if (next != null) {
                stack.peek().pause().stop();
                start(next);
            }
            while (stack.size() > 1 && stack.peek().get().isFinishing()) {
                tasks.remove(stack.pop().pause().stop().destroy().get());
                if (!stack.peek().get().isFinishing()) {
                    bringBack(stack.peek(), null);
                }
            }
            top = stack.peek().get();
            // the system's task list, whose top the app asks for (ActivityManager.getRunningTasks)
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top.getComponentName();
            shadowOf((ActivityManager) top.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            // a device draws each frame: what scrolls as it is drawn (a pager turning) moves on
            for (View root : roots()) {
                root.draw(frame);
            }
            // a service the app started: Android hands an IntentService its intent
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null
                    && IntentService.class.isAssignableFrom(Class.forName(service.getComponent().getClassName()))) {
                Robolectric.buildIntentService(Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class),
                        service).create().handleIntent().destroy();
            }
            NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            if (shadowOf(notices).size() > notifications) {
                Notification shown = shadowOf(notices).getAllNotifications().get(shadowOf(notices).size() - 1);
                System.out.println("notification: " + shadowOf(shown).getContentTitle() + " / " + shadowOf(shown).getContentText());
            }
            notifications = shadowOf(notices).size();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private static String affinity(ComponentName activity) throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(activity, 0);
        return info.taskAffinity == null ? info.packageName : info.taskAffinity;
    }

    /**
     * Starts an activity as the system does: in its task (by its affinity when it is single-task
     * or started as a new task, else the current one), which comes to the front; a single-task
     * activity that runs already is brought back, those above it in its task finishing, and
     * handed the intent.
     */
    private void start(Intent intent) throws Exception {
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        boolean single = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        String task = single || (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0
                ? affinity(intent.getComponent()) : tasks.get(stack.peek().get());
        List<ActivityController<? extends Activity>> front = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            if (task.equals(tasks.get(c.get()))) {
                front.add(0, c);
            }
        }
        stack.removeAll(front);
        ActivityController<? extends Activity> running = null;
        for (ActivityController<? extends Activity> c : front) {
            stack.push(c);
            if (single && !c.get().isFinishing() && c.get().getComponentName().equals(intent.getComponent())) {
                running = c;
            }
        }
        if (running == null) {
            turn(intent.getComponent());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent.getComponent().getClassName()), intent);
            tasks.put(c.get(), task);
            stack.push(c.setup());
            return;
        }
        while (stack.peek() != running) {
            tasks.remove(stack.pop().destroy().get());
        }
        bringBack(running, intent);
    }

    /** The activity comes back to the front (handed the intent it was started with again, if any). */
    private void bringBack(ActivityController<? extends Activity> c, Intent intent) throws Exception {
        boolean turned = turn(c.get().getComponentName());
        c.restart();
        if (intent != null) {
            c.newIntent(intent);
        }
        c.resume();
        if (turned) {
            c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        }
    }

    /** Types each waiting text into its field (by hint or id name) once that shows. */
    private void typeWaiting() {
        for (Map.Entry<String, String> entry : new ArrayList<>(typing.entrySet())) {
            for (View root : roots()) {
                EditText field = field(root, entry.getKey());
                if (field != null) {
                    field.setText(entry.getValue());
                    System.out.println("typed \"" + entry.getValue() + "\" into " + entry.getKey());
                    typing.remove(entry.getKey());
                    break;
                }
            }
        }
    }

    /** The popup's window, if one shows, the dialog's, then the activity's. */
    List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView().getRootView());
        }
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top != null && !top.isFinishing()) {
            roots.add(top.getWindow().getDecorView());
        }
        return roots;
    }

    /** The dialogs that show, the front one (the last shown) first. */
    private static List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !showing.contains(shown.get(i))) {
                showing.add(shown.get(i));
            }
        }
        return showing;
    }

    /** Whether the window in front shows that text. */
    boolean shows(String text) {
        return !find(roots().get(0), text, new ArrayList<View>()).isEmpty();
    }

    /** The view showing that text (TEXT#N: the Nth one), the front window's first; null if none shows. */
    private View shown(String text) {
        Matcher nth = Pattern.compile("(.*)#(\\d+)").matcher(text);
        int index = nth.matches() ? Integer.parseInt(nth.group(2)) - 1 : 0;
        text = nth.matches() ? nth.group(1) : text;
        View view = null;
        for (View root : roots()) {
            List<View> found = find(root, text, new ArrayList<View>());
            view = view != null || found.size() <= index ? view : found.get(index);
        }
        return view;
    }

    private void tap(String text, long hold) throws Exception {
        View view = shown(text);
        if (view == null && tapKey(text, hold)) {
            return;
        }
        if (view == null) {
            WebView web = top == null ? null : webView(top.getWindow().getDecorView());
            String page = web == null ? null : page(web);
            Matcher m = BUTTON.matcher(page == null ? "" : page);
            while (m.find()) {
                if (text.equals(unescape(m.group(2)))) {
                    // the web view's part: the button's onclick hands its call to the page's JS bridge
                    Object result = ((NativeBridge) shadowOf(web).getJavascriptInterface("22K")).invokeNative(unescape(m.group(1)));
                    System.out.println("bridge call " + unescape(m.group(1)) + " -> " + result);
                    return;
                }
            }
            System.out.println("no visible text \"" + text + "\"");
            return;
        }
        touch(view, hold);
    }

    /**
     * A finger on the view, as on a device: brought on screen (a user scrolls to it), then down and,
     * after holdMillis, up at its middle, dispatched to its window; the view's own handling follows.
     */
    private void touch(View view, long holdMillis) throws Exception {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle(100);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (holdMillis > 0) {
            settle(holdMillis);
        }
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A finger's drag, as on a device: down on the middle of the view showing TEXT (e.g. a banner, a sheet's tab),
     * else of the window in front, a move each frame over 40% of the window, up, dispatched to the window; "up"
     * moves the finger up (a list scrolls on, a sheet is pulled up), "down" pulls (a list back, pull-to-refresh),
     * "left" and "right" turn a pager.
     */
    private void swipe(String direction, String text) throws Exception {
        View view = text == null ? roots().get(0) : shown(text);
        Rect area = new Rect();
        if (view == null || !view.getGlobalVisibleRect(area)) {
            System.out.println("no visible text \"" + text + "\"");
            return;
        }
        int dx = "left".equals(direction) ? -1 : "right".equals(direction) ? 1 : 0;
        int dy = "up".equals(direction) ? -1 : "down".equals(direction) ? 1 : 0;
        View window = view.getRootView();
        float x = area.exactCenterX();
        float y = area.exactCenterY();
        // ten moves a frame (16 ms) apart, kept on the window
        float stepX = (Math.max(0, Math.min(window.getWidth() - 1, x + dx * window.getWidth() * 0.4f)) - x) / 10;
        float stepY = (Math.max(0, Math.min(window.getHeight() - 1, y + dy * window.getHeight() * 0.4f)) - y) / 10;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            x += stepX;
            y += stepY;
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A key of an on-screen keyboard (a KeyboardView draws its keys; they are no views), by its label:
     * down and up at the key's middle, dispatched to its window. False when no keyboard shows one.
     */
    private boolean tapKey(String label, long holdMillis) throws Exception {
        for (View root : roots()) {
            for (View keyboard : keyboards(root, new ArrayList<View>())) {
                for (Keyboard.Key key : ((KeyboardView) keyboard).getKeyboard().getKeys()) {
                    if (label.contentEquals(String.valueOf(key.label))) {
                        int[] at = new int[2];
                        keyboard.getLocationInWindow(at);
                        float x = at[0] + keyboard.getPaddingLeft() + key.x + key.width / 2f;
                        float y = at[1] + keyboard.getPaddingTop() + key.y + key.height / 2f;
                        long down = SystemClock.uptimeMillis();
                        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                        if (holdMillis > 0) {
                            settle(holdMillis);
                        }
                        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static List<View> keyboards(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof KeyboardView && ((KeyboardView) view).getKeyboard() != null) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                keyboards(group.getChildAt(i), out);
            }
        }
        return out;
    }

    /** A finger put down on a bar (by its id name) at that percent of its width, and lifted (a seek bar's drag). */
    private void slide(String id, int percent) throws Exception {
        View bar = null;
        for (View root : roots()) {
            int res = root.getResources().getIdentifier(id, "id", root.getContext().getPackageName());
            bar = bar != null || res == 0 ? bar : root.findViewById(res);
        }
        if (bar == null || !bar.isShown()) {
            System.out.println("no bar \"" + id + "\"");
            return;
        }
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * percent / 100f;
        float y = at[1] + bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        }
    }

    /** The views showing that text, in drawing order. */
    private static List<View> find(View view, String text, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || ((TextView) view).length() == 0 && text.contentEquals(String.valueOf(((TextView) view).getHint())))) {
            // its text, or an empty field's hint
            out.add(view);
        } else if (view instanceof ImageView && (text.contentEquals(String.valueOf(view.getContentDescription()))
                || text.equals(picture((ImageView) view)))) {
            out.add(view);
        } else if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0
                && text.equals(view.getResources().getResourceEntryName(view.getId()))) {
            // a view with no text (an image, a switch) by its id name, as a field is typed into
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), text, out);
            }
        }
        return out;
    }

    /** An image's drawable by its resource name ("@name"); null when it came from no resource. */
    private static String picture(ImageView view) {
        int id = view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
        return id <= 0 ? null : "@" + view.getResources().getResourceEntryName(id);
    }

    private static EditText field(View view, String hintOrId) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && (hintOrId.contentEquals(String.valueOf(((EditText) view).getHint()))
                || view.getId() != View.NO_ID && hintOrId.equals(view.getResources().getResourceEntryName(view.getId())))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = field(group.getChildAt(i), hintOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebView webView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // the one on top: a later child is drawn over the earlier ones
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                WebView found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page the web view loaded, as the web view would fetch it; null if there is none. */
    private static String page(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        if (url == null) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return "could not load " + url + ": " + e;
        }
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** What shows, in short: the activity, its top fragment and the dialog. */
    private String screen() {
        StringBuilder s = new StringBuilder("activity: " + (top == null ? "none" : top.getClass().getName()
                + (top.isFinishing() ? " (finishing)" : "")));
        if (top instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) top).getSupportFragmentManager().getFragments();
            if (!fragments.isEmpty()) {
                s.append("\nfragment: ").append(fragments.get(fragments.size() - 1).getClass().getName());
            }
        }
        for (Dialog dialog : dialogs()) {
            s.append("\ndialog: ").append(dialog.getClass().getName());
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            s.append("\npopup: ").append(popup.getContentView().getClass().getName());
        }
        return s.toString();
    }

    private void print(String step) {
        shown = screen();
        System.out.println("== " + step);
        System.out.println(shown);
        List<View> roots = roots();
        if (!roots.isEmpty()) {
            System.out.println("texts: " + texts(roots.get(0), new ArrayList<String>()));
        }
        WebView web = top == null || top.isFinishing() ? null : webView(top.getWindow().getDecorView());
        String page = web == null ? null : page(web);
        if (page != null) {
            Matcher title = TITLE.matcher(page);
            List<String> buttons = new ArrayList<>();
            for (Matcher m = BUTTON.matcher(page); m.find(); ) {
                buttons.add(unescape(m.group(2)));
            }
            System.out.println("web page: " + (title.find() ? unescape(title.group(1)) : page) + ", buttons: " + buttons);
        }
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getHint())) {
            // an empty field shows its hint, by which -Dtype names it (or a text that opens one, e.g. a posts channel's 回复)
            out.add("(" + ((TextView) view).getHint() + ")");
        } else if (view instanceof ImageView && !TextUtils.isEmpty(view.getContentDescription())) {
            // a picture, by what it shows
            out.add("<" + view.getContentDescription() + ">");
        } else if (view instanceof ImageView && picture((ImageView) view) != null
                && (view.isClickable() || ((View) view.getParent()).isClickable())) {
            // an icon to tap, by its drawable's name
            out.add("<" + picture((ImageView) view) + ">");
        } else if (view instanceof KeyboardView && ((KeyboardView) view).getKeyboard() != null) {
            // a keyboard's keys, which it draws, by their labels
            List<String> labels = new ArrayList<>();
            for (Keyboard.Key key : ((KeyboardView) view).getKeyboard().getKeys()) {
                labels.add(String.valueOf(key.label));
            }
            out.add("keyboard" + labels);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
