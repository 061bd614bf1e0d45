/*
 * Assembles the client-information JSON sent by the channel layer. buildClientInfo writes fixed OS
 * and SDK fields, then builds an "ex" object. Into "ex" it merges, in order, the device params,
 * any pull-service entries, and screen, brand, CPU, OS and network details. Each later step
 * overwrites earlier keys of the same name, and the finished object is logged before it is
 * returned.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class ClientInfoBuilder {

    public static final String KEY_OS = "os";
    public static final String KEY_UTDID = "utdid";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_EX = "ex";
    public static final String KEY_APP_VER = "app_ver";
    public static final String KEY_MAC = "mac";
    public static final String KEY_IM_VER = "im_ver";

    /**
     * 硬件信息
     */
    public static JSONObject buildClientInfo(JSONObject pullService, DeviceParams deviceParams) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("os", "android");//操作系统
        jsonObject.put("ve", "1.0.0");//SDK 版本号
        jsonObject.put("fr", "android2.1");//SDK 框架
        // The cast assumes getParams converts to a JSON object, as a map or bean does under
        // fastjson; the params are then changed in place.
        JSONObject params = (JSONObject) JSON.toJSON(deviceParams.getParams());
        if (pullService != null) {
            // Pull-service entries replace device params with the same key, so a key present in
            // both keeps the pull-service value.
            for (String key : pullService.keySet()) {
                params.put(key, pullService.get(key));
            }
        }
        // Device fields are added last, so they override any same-named key from either earlier
        // source.
        jsonObject.put("ex", appendDeviceFields(params));
        ImLog.formatMessage(ChannelHostManager.TAG, "buildClientInfo() called with: clientEx = [" + jsonObject.toJSONString() + "]");
        return jsonObject;
    }

    /**
     * 设备信息 增加字段
     */
    private static JSONObject appendDeviceFields(JSONObject jsonObject) throws JSONException{
        jsonObject.put("im_ver","1.7.9.1");
        // Screen sizes and API level are stored as strings, not numbers.
        jsonObject.put("width", String.valueOf(DeviceInfo.getScreenWidth()));
        jsonObject.put("height", String.valueOf(DeviceInfo.getScreenHeight()));
        jsonObject.put("brand", android.os.Build.BRAND);
        jsonObject.put("model", android.os.Build.MODEL);

        try {
            Context context = AppContextHolder.getInstance().getContext();
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
                jsonObject.put("orientation", "P");
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                jsonObject.put("orientation", "L");
            } else {
                // Any other orientation, such as undefined (0), is stored as the raw int.
                jsonObject.put("orientation", context.getResources().getConfiguration().orientation);
            }
        } catch (Exception e) {
            // A failure here, for example a null context, only drops "orientation"; the remaining
            // fields are still added.
            e.printStackTrace();
        }
        jsonObject.put("cpu", DensityUtil.getCpuInfo());
        jsonObject.put("os_ver", android.os.Build.VERSION.RELEASE);
        jsonObject.put("apiLevel", String.valueOf(android.os.Build.VERSION.SDK_INT));
        jsonObject.put("network", cn.gardero.im.common.network.state.NetworkStateMonitor.getNetworkState().getName());
        return jsonObject;
    }
}
