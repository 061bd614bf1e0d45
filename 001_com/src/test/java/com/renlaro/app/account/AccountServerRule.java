package com.renlaro.app.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.SparseArray;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.Navigator;
import cn.gardero.accountsdk.app.AccountContext;

import cn.gardero.netadapter.host.NGEnv;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.AppInitializer;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.InitTaskCallback;
import com.renlaro.app.libraries.channel.LoginManager;
import com.renlaro.app.libraries.channel.NetworkInitializer;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The account tests' host: the app's framework and network as its start sets them up, pointed at
 * the replacement server, and a way to reach the server's state.
 */
public class AccountServerRule extends ExternalResource {

    /** The pages a test opened; closed after it, so the next test's navigation starts afresh. */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test is a new process for the account SDK and its login core, which set themselves
        // up once per process.
        AccountContext.getInstance().setAccountManager(null);
        ReflectionHelpers.setStaticField(LoginManager.class, "sInitialized", false);
        ReflectionHelpers.setStaticField(LoginManager.class, "sInstance", null);
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        AppInitializer.initSdks(app);
        // The framework starts once per process: its navigator is pointed at this test's app,
        // with no page of an earlier test on top.
        Navigator navigator = Framework.getInstance().getNavigator();
        navigator.setContext(app);
        ReflectionHelpers.setField(navigator, "currentActivity", null);
        ReflectionHelpers.setField(navigator, "activityStacks", new SparseArray<Stack<Activity>>());
        ReflectionHelpers.setField(navigator, "taskIdStack", new Stack<Integer>());
        ReflectionHelpers.setField(AccountContext.getInstance(), "currentActivity", null);
        ChannelHost.CORE.setHost(NGEnv.ONLINE, "http://127.0.0.1:" + StubServer.start(0));
        new NetworkInitializer() {
            {
                execute(app, new InitTaskCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
            }
        };
    }

    @Override
    protected void after() {
        for (ActivityController<?> page : pages) {
            if (!page.get().isDestroyed()) {
                page.get().finish();
                page.pause().stop().destroy();
            }
        }
        StubServer.stop();
        ServiceLocator.setAccountService(null);
        ServiceLocator.setShareService(null);
    }

    /** Keeps a page the test opened, to close it after the test. */
    public <A extends Activity> ActivityController<A> track(ActivityController<A> page) {
        pages.add(page);
        return page;
    }

    /** Creates the page the app started last (as Android would), or null when it started none. */
    public Activity openStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return track(Robolectric.buildActivity(cls, next)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method of the server's state. */
    public <T> T server(String method, ClassParameter<?>... args) {
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(StubServer.class, "STATE"),
                method, args);
    }

    /**
     * A user who signed up by SMS and is logged in (the account service hands out the ticket);
     * returns the server's login answer (userId, cgTicket).
     */
    public JSONObject signedUp(String mobile) {
        String code = server("newSmsCode", ClassParameter.from(String.class, mobile));
        JSONObject login = server("loginWithSms", ClassParameter.from(String.class, mobile),
                ClassParameter.from(String.class, code));
        String ticket = login.getString("cgTicket");
        long uid = login.getLongValue("userId");
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(AccountService.class.getClassLoader(),
                new Class<?>[]{AccountService.class}, (p, m, a) -> m.getName().endsWith("Ticket") ? ticket
                        : m.getReturnType() == long.class ? uid : m.getReturnType() == boolean.class ? (Object) true : null));
        return login;
    }

    /**
     * Waits for the check, letting the main thread's clock go on with the network's real time
     * (pages post their steps with small delays).
     */
    public static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
