/*
 * Builds the shared client parameter object: fixed app identifiers, device and account ids, the
 * engine version when an engine service exists, and a nested object of device details that callers
 * can extend. It also generates request ids from the clock plus random bits. Values come from
 * static lookups such as AppContext and ServiceLocator, so the application must be available from
 * AppContext before these methods run.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.adapter.net.state.NetworkStateHelper;

import java.util.Random;

public class CommonParams {

    public static final String KEY_ID = "id";
    public static final String KEY_DATA = "data";
    public static final String KEY_PAGE = "page";
    /**
     * Has the same value as KEY_PAGE, so both name the same entry.
     */
    public static final String KEY_PAGE_INDEX = "page";
    public static final String KEY_SIZE = "size";
    public static final String KEY_ORDER = "order";
    public static final String KEY_ENCRYPT = "encrypt";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_CLIENT = "client";

    public static final String KEY_CALLER = "caller";
    public static final String KEY_OS = "os";
    public static final String KEY_VERSION = "ver";
    public static final String KEY_VERSION_CODE = "vc";
    public static final String KEY_BASELINE = "baseline";
    public static final String KEY_ORIGIN_VERSION = "origin_ver";
    public static final String KEY_ORIGIN_VERSION_CODE = "origin_vc";
    public static final String KEY_BUILD = "build";
    public static final String KEY_UTDID = "utdid";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_CHANNEL_ID = "channelId";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_CG_TICKET = "cgTicket";
    public static final String KEY_ENG_VERSION = "engVer";
    public static final String KEY_EXTRA = "ex";

    /**
     * Shifts the millisecond clock left by 10 bits and puts a random 0..1023 in the low bits, so
     * ids from the same millisecond differ only there. Example: at 1000 ms with random 5, (1000 <<
     * 10) | 5 = 1024005.
     */
    public static long generateRequestId() {
        return System.currentTimeMillis() << 10 |
                (new Random().nextInt(1024) & 0x3ff);
    }

    public static JSONObject buildCommonParams(JSONObject ex) throws JSONException {
        Application context = AppContext.getInstance().getApplication();

        JSONObject params = new JSONObject();

        params.put(KEY_CALLER, "native");
        params.put(KEY_OS, "android");
        params.put(KEY_VERSION, "2.2.1.1");
        params.put(KEY_VERSION_CODE, String.valueOf(2211));
        params.put(KEY_BASELINE, BaselineInfo.getBaseline());
        params.put(KEY_ORIGIN_VERSION, BaselineInfo.getOriginVersion());
        params.put(KEY_ORIGIN_VERSION_CODE, BaselineInfo.getOriginVersionCode());
        params.put(KEY_BUILD, "201010180558");
        params.put(KEY_IMEI, DensityUtil.getImei(context));
        String uuid = DensityUtil.getUtdid();
        params.put(KEY_UTDID, uuid);
        // A null utdid is hashed as the empty string, which gives 0.
        params.put("ut_hash", Math.abs((uuid == null ? "" : uuid).hashCode()));
        params.put(KEY_UUID, DensityUtil.getUuid());
        params.put(KEY_CHANNEL_ID, ChannelIdProvider.getChannelId());
        AccountService accountService = ServiceLocator.getAccountService();

        // Without an account service the user id is "0" and the ticket is empty.
        params.put(KEY_USER_ID, accountService != null ? accountService.getUserId() : "0");
        params.put(KEY_CG_TICKET, accountService != null ? accountService.getCgTicket() : "");

        // Unlike the account fields, the engine version is omitted rather than defaulted when no
        // engine service is registered.
        EngineFactoryProxy engineService = ServiceLocator.getEngineService();
        if (engineService != null) {
            params.put(KEY_ENG_VERSION, engineService.getVersionName());
        }

        // The device details are stored as a nested object under ex.
        params.put(KEY_EXTRA, buildDeviceParams(ex));

        return params;
    }

    /**
     * Numeric device values such as screen size and API level are stored as strings.
     */
    private static JSONObject buildDeviceParams(JSONObject ex) throws JSONException {
        Context context = AppContext.getInstance().getApplication();
        JSONObject params = new JSONObject();

        params.put("width", String.valueOf(DensityUtil.getScreenWidth()));
        params.put("height", String.valueOf(DensityUtil.getScreenHeight()));
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("cpu", DensityUtil.getCpuInfo());
        params.put("mac", DensityUtil.getMacAddress(context));
        params.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        params.put("packageName", context.getPackageName());
        params.put("imsi", DensityUtil.getImsi(context));
        params.put("network", NetworkStateHelper.getNetworkState().getName());

        // Caller entries are copied last, so a key such as width in ex replaces the device value.
        if (ex != null) {
            for (String key : ex.keySet()) {
                params.put(key, ex.get(key));
            }
        }

        return params;
    }
}
