package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A web page's calls run on the handlers registered for their methods, and the page gets
 * the answers (a call made with a callback, through it); an unknown method answers "false".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeDispatcherTest {

    @Test
    public void callsRunOnTheirHandlersAndThePageGetsTheAnswers() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setEnvironment(new AppEnvironment(RuntimeEnvironment.getApplication()));
        final List<Object> scrollCalls = new ArrayList<>();
        BridgeContainer page = (BridgeContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{BridgeContainer.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getContext":
                        return RuntimeEnvironment.getApplication();
                    case "setViewPagerScrollDisabled":
                        scrollCalls.add(args[0]);
                        return null;
                    default:
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }
            });

        String answer = BridgeDispatcher.invoke(page, "["
            + "{\"method\":\"getEnv\",\"args\":{\"key\":\"model\"}},"
            + "{\"method\":\"disableViewPagerScroll\",\"args\":{\"isDisable\":true}},"
            + "{\"method\":\"noSuchMethod\"}]");

        JSONArray results = JSON.parseArray(answer);
        assertEquals(Build.MODEL, results.getString(0));
        assertEquals("true", results.getString(1));
        assertEquals("false", results.getString(2));
        assertEquals(1, scrollCalls.size());
        assertEquals(Boolean.TRUE, scrollCalls.get(0));
    }

    /** openWindow called with a callback opens the page in the web view and answers the callback. */
    @Test
    public void anOpenWindowCallWithACallbackIsAnswered() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setEnvironment(new AppEnvironment(RuntimeEnvironment.getApplication()));
        final WebView web = new WebView(RuntimeEnvironment.getApplication());
        final List<Object> events = new ArrayList<>();
        BridgeContainer page = (BridgeContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{BridgeContainer.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getContentView":
                        return web;
                    case "onEvent":
                        events.add(args[0]);
                        events.add(args[1]);
                        return null;
                    default:
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }
            });

        String answer = BridgeDispatcher.invoke(page, "{\"method\":\"openWindow\",\"args\":"
            + "{\"url\":\"http://127.0.0.1/next\",\"target\":\"self\",\"callbackId\":\"cb1\"}}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("true", answer);
        assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());
        assertEquals(2, events.size());
        assertEquals("cb1", events.get(0));
        assertEquals(Boolean.TRUE, ((JSONObject) events.get(1)).getBoolean("result"));
    }
}
