/*
 * Adapts the CloudGamePlayer interface onto an engine held only as an Object. Each call packs its
 * arguments into a string-keyed map and passes the method name plus that map to the engine's own
 * invoke(String, Map) method through reflection. Every public method ends in invokeReflectively.
 * All but startGame go through invokeSafely, which logs any throwable and returns null, so callers
 * get a typed fallback value instead of an exception. Results come back as Object and are
 * converted with instanceof checks.
 */
package com.renlaro.engineloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.renlaro.app.libraries.channel.CloudGameCallback;
import com.renlaro.app.libraries.channel.CloudGamePlayer;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ParamsBuilder;
import com.renlaro.app.libraries.channel.ThrowableUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class CloudGameEngineProxy implements CloudGamePlayer {
    private final Object engine;
    /**
     * Looked up once, on the first call, from the engine's runtime class and reused for every
     * later call; null until then.
     */
    private Method invokeMethod;

    public CloudGameEngineProxy(Object engine) {
        this.engine = engine;
    }

    @Override
    public void startGame(Activity activity, ViewGroup engineViewContainer, String gameAppId,
                          String gameLaunchToken, Map<String, Object> params, CloudGameCallback callback) {
        // A null map is replaced so the launch arguments can still be added. A map the caller
        // passes in is filled in place, so these five keys overwrite any entries of the same name
        // the caller set.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("activity", activity);
        params.put("engine_view_container", engineViewContainer);
        params.put("supplier_game_id", gameAppId);
        params.put("token", gameLaunchToken);
        // The caller's callback is wrapped so the engine can report back through the wrapper's
        // invoke(String, Map) entry point; the wrapper also tolerates a null callback.
        params.put("callback", new CloudGamePlayCallbackDelegate(callback));
        try {
            invokeReflectively("startGame", params);
        } catch (Throwable throwable) {
            LogFacade.warnObject(throwable);
            // Any failure, including a null engine or a missing invoke method, reaches the
            // callback as a non-playable error with code 5001. The message is the root cause's
            // message, or "invoke error" when getRootCause yields null.
            if (callback != null) {
                Throwable cause = ThrowableUtils.getRootCause(throwable);
                callback.onCloudGameError(false, 5001, cause == null ? "invoke error" : cause.getMessage());
            }
        }
    }

    @Override
    public void exitGame(Activity activity) {
        Map<String, Object> params = new HashMap<>();
        params.put("activity", activity);
        invokeSafely("exitGame", params);
    }

    @Override
    public void onResume() {
        invokeSafely("onResume", null);
    }

    @Override
    public void onPause() {
        invokeSafely("onPause", null);
    }

    @Override
    public void onDestroy() {
        invokeSafely("onDestroy", null);
    }

    @Override
    public boolean setQuality(int bitrate, int fps) {
        Map<String, Object> params = new HashMap<>();
        params.put("bit_rate", bitrate);
        params.put("fps", fps);
        // Any non-Boolean result, including the null from a failed call, reads as false.
        Object object = invokeSafely("setQuality", params);
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        return false;
    }

    @Override
    public void setVolume(int value) {
        Map<String, Object> params = new HashMap<>(1);
        // Percentage (0-100) is passed to the engine as a 0-1 fraction.
        params.put("volume_value", value / 100.0F);
        // The float divisor keeps the fraction, so 50 sends 0.5F rather than 0; values outside 0
        // to 100 are sent unclamped.
        invokeSafely("setVolume", params);
    }

    @Override
    public int onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The engine's Integer result is returned as is; -1 stands for any non-Integer or failed
        // result, here and in the other event methods below.
        Object object = invokeSafely("onKeyDown", new ParamsBuilder().put("key_code", keyCode).put("key_event", keyEvent).getParams());
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return -1;
    }

    @Override
    public int onKeyUp(int keyCode, KeyEvent keyEvent) {
        Object object = invokeSafely("onKeyUp", new ParamsBuilder().put("key_code", keyCode).put("key_event", keyEvent).getParams());
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return -1;
    }

    @Override
    public int onGenericMotionEvent(MotionEvent motionEvent) {
        Object object = invokeSafely("onGenericMotionEvent", new ParamsBuilder().put("motion_event", motionEvent).getParams());
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return -1;
    }

    @Override
    public int onKeyEvent(Map<String, Object> params) {
        // The caller's map is forwarded as is, with no keys added.
        Object object = invokeSafely("onKeyEvent", params);
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return -1;
    }

    @Override
    public int onAxisEvent(Map<String, Object> params) {
        Object object = invokeSafely("onAxisEvent", params);
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return -1;
    }

    @Override
    public int onMouseDataEvent(Map<String, Object> params) {
        Object object = invokeSafely("onMouseDataEvent", params);
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return -1;
    }

    @Override
    public int onScreenTouchEvent(Map<String, Object> params) {
        Object object = invokeSafely("onScreenTouchEvent", params);
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return -1;
    }

    @Override
    public void pushAudioFrame(Map<String, Object> params) {
        invokeSafely("pushAudioFrame", params);
    }

    @Override
    public boolean captureImage(Bitmap bitmap) {
        Object object = invokeSafely("captureImage", new ParamsBuilder().put("bitmap", bitmap).getParams());
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        return false;
    }

    @Override
    public Bitmap captureImageNew(float scale) {
        // Null comes back when the engine returns something other than a Bitmap or the call fails.
        Object object = invokeSafely("captureImageNew", new ParamsBuilder().put("scale", scale).getParams());
        if (object instanceof Bitmap) {
            return (Bitmap) object;
        }
        return null;
    }

    @Override
    public int getGameWidth() {
        // Width and height fall back to 0, not -1, when the engine gives no Integer.
        Object object = invokeSafely("getGameWidth", null);
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return 0;
    }

    @Override
    public int getGameHeight() {
        Object object = invokeSafely("getGameHeight", null);
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return 0;
    }

    @Override
    public void sendString(String message) {
        invokeSafely("sendString", new ParamsBuilder().put("message", message).getParams());
    }

    @Override
    public void sendCmd(String cmd) {
        invokeSafely("sendCmd", new ParamsBuilder().put("cmd", cmd).getParams());
    }

    @Override
    public void trial() {
        invokeSafely("trial", null);
    }

    @Override
    public void takeControlBack() {
        invokeSafely("takeControlBack", null);
    }

    @Override
    public void gameReload(long id) {
        invokeSafely("gameReload", new ParamsBuilder().put("saveid", id).getParams());
    }

    /**
     * Any throwable from the null-engine check, the method lookup or the engine call is logged and
     * turned into null. The typed methods then map that null to their defaults.
     */
    private Object invokeSafely(String method, Map<String, Object> params) {
        try {
            return invokeReflectively(method, params);
        } catch (Throwable throwable) {
            LogFacade.warnObject(throwable);
            return null;
        }
    }

    /**
     * Throws IllegalArgumentException for a null engine and NoSuchMethodException if the engine
     * class has no public invoke(String, Map). It also throws whatever Method.invoke throws, so an
     * exception inside the engine arrives wrapped in InvocationTargetException.
     */
    private Object invokeReflectively(String methodName, Map<String, Object> params) throws Throwable {
        if (engine == null) {
            throw new IllegalArgumentException("engine obj is null!");
        }
        if (invokeMethod == null) {
            invokeMethod = engine.getClass().getMethod("invoke", new Class[]{String.class, Map.class});
        }
        return invokeMethod.invoke(engine, methodName, params);
    }

}
