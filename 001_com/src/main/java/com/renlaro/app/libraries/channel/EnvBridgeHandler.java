/*
 * Answers page queries for device and app environment values, and lets a page turn off view pager
 * scrolling on its container. getEnv picks one value by the "key" argument and returns it as a
 * string, taken from system build fields, the network state helper, DensityUtil, IoUtils or fixed
 * strings. An unknown key leaves the result null. Any other method answers "false", while the
 * other handlers return null in that case.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.adapter.net.state.NetworkStateHelper;

@BridgeHandler.BridgeMethods(methods = {
        "getEnv",
        EnvBridgeHandler.METHOD_DISABLE_VIEW_PAGER_SCROLL
})
public class EnvBridgeHandler extends AbstractBridgeHandler {
    // Names the argument that getEnv reads; the lookup below uses the same literal directly.
    public static final String KEY_NAME = "key";
    public static final String METHOD_DISABLE_VIEW_PAGER_SCROLL = "disableViewPagerScroll";

    @Override
    public Object handleSync(@NonNull BridgeContainer container, String method, JSONObject args) {
        if ("getEnv".equals(method)) {
            // Without args there is no key to look up, so the call yields null.
            if (args == null) return null;
            Context context = container.getContext();
            String result = null;
            // Keys are compared exactly, so case matters. A missing key gives a null type, which
            // matches no branch.
            String type = args.getString("key");
            if ("utdid".equals(type)) {
                result = DensityUtil.getUtdid();
            } else if ("model".equals(type)) {
                result = android.os.Build.MODEL;
            } else if ("imei".equals(type)) {
                result = DensityUtil.getImei(context);
            } else if ("imsi".equals(type)) {
                result = DensityUtil.getImsi(context);
            } else if ("mac".equals(type)) {
                result = DensityUtil.getMacAddress(context);
            } else if ("network".equals(type)) {
                result = NetworkStateHelper.getNetworkState().getName();
            } else if ("apk_version".equals(type)) {
                result = "2.2.1.1";
            } else if ("version_code".equals(type)) {
                result = String.valueOf(2211);
            } else if ("system_version".equals(type)) {
                result = android.os.Build.VERSION.RELEASE;
            } else if ("webview_width".equals(type)) {
                // The webview width and height keys report screen dimensions from DensityUtil. The
                // "real" variants return the same values.
                result = String.valueOf(DensityUtil.getScreenWidth());
            } else if ("webview_real_width".equals(type)) {
                result = String.valueOf(DensityUtil.getScreenWidth());
            } else if ("webview_height".equals(type)) {
                result = String.valueOf(DensityUtil.getScreenHeight());
            } else if ("webview_real_height".equals(type)) {
                result = String.valueOf(DensityUtil.getScreenHeight());
            } else if ("density".equals(type)) {
                result = String.valueOf(DensityUtil.getDensity());
            } else if ("ram_total".equals(type)) {
                result = String.valueOf(IoUtils.getTotalMemory());
            } else if ("ch".equals(type)) {
                result = ChannelIdProvider.getChannelId();
            } else if ("storage_external".equals(type)) {
                result = String.valueOf(IoUtils.getExternalFreeSpace());
            } else if ("storage_internal".equals(type)) {
                result = String.valueOf(IoUtils.getDataFreeSpace());
            } else if ("storage_total".equals(type)) {
                result = String.valueOf(IoUtils.getTotalFreeSpace());
            } else if ("build".equals(type)) {
                result = "201010180558";
            } else if ("ut".equals(type)) {
                // "ut" returns the same value as "utdid".
                result = DensityUtil.getUtdid();
            } else if ("is_uccore".equals(type)) {
                result = "false";
            } else if ("is_wifi".equals(type)) {
                // Numbers and booleans are converted with String.valueOf, so every getEnv result
                // is a string or null. Example: on wifi this gives "true".
                result = String.valueOf(NetworkStateHelper.getNetworkState().isWifi());
            } else if ("status_bar_height".equals(type)) {
                result = String.valueOf(DensityUtil.getStatusBarHeight());
            }
            return result;
        } else if (METHOD_DISABLE_VIEW_PAGER_SCROLL.equals(method)) {
            // The container applies the isDisable flag. The answer is "true" whatever the flag's
            // value.
            container.setViewPagerScrollDisabled(args.getBoolean("isDisable"));
            return "true";
        } else {
            return "false";
        }
    }
}
