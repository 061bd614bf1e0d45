package com.renlaro.app.modules.aliyunauth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import cn.gardero.netadapter.host.NGEnv;

import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.InitTaskCallback;
import com.renlaro.app.libraries.channel.NetworkInitializer;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.modules.aliyunauth.iface.Callback;
import com.renlaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealNameAuthTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        ChannelHost.CORE.setHost(NGEnv.ONLINE, "http://127.0.0.1:" + StubServer.start(0));
        InitTaskCallback ignored = new InitTaskCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }
        };
        // A logged-in user (the token request needs one): a ticket the server knows, as the
        // account service hands it to the common parameters.
        String ticket = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(StubServer.class, "STATE"),
                "newTicket", ReflectionHelpers.ClassParameter.from(long.class, 1L));
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(AccountService.class.getClassLoader(),
                new Class<?>[]{AccountService.class}, (p, m, a) -> m.getName().endsWith("Ticket") ? ticket
                        : m.getReturnType() == long.class ? 1L : m.getReturnType() == boolean.class ? (Object) true : null));
        // The network setup the app's start runs (its execute is for the start flow only).
        new NetworkInitializer() {
            {
                execute(app, ignored);
            }
        };
    }

    @After
    public void tearDown() {
        StubServer.stop();
        ServiceLocator.setAccountService(null);
    }

    /**
     * The verify token comes from the server; the face check (a stand-in here) does not pass, so
     * the check ends as a system error, not as an input error.
     */
    @Test
    public void refusedFaceCheckEndsAsSystemError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Callback.Result[] result = new Callback.Result[1];
        new RealNameAuthService().startAuth(activity, "张三", "110101199003070011",
                (r, info) -> result[0] = r);
        for (int i = 0; i < 80 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(Callback.Result.SYSTEM_ERROR, result[0]);
    }
}
