/*
 * Collects device, system, app and network details into one object that request payloads embed as
 * client info. A single instance is built lazily through a holder class. Field initializers and
 * the constructor read the values that stay fixed for the process. refresh() re-reads the network
 * type, device identifiers, Wi-Fi SSID/BSSID and the utdid value so each request carries current
 * data. Every field is marked @Expose with a short @SerializedName key for the JSON form produced
 * through BaseModel.
 */
package com.renlaro.app.libraries.channel;

import android.os.Build;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;
import cn.gardero.accountsdk.base.util.ApnUtil;
import cn.gardero.accountsdk.base.util.ChannelUtils;
import cn.gardero.accountsdk.base.util.DeviceUtil;
import cn.gardero.accountsdk.base.util.WifiUtil;

/**
 * 客户端环境信息
 */
public class AccountClientInfo extends BaseModel {
    /**
     * SDK版本号
     */
    @Expose
    @SerializedName("ve")
    private String sdkVersion = ChannelInfo.getAppKey();
    /**
     * API级别
     */
    @Expose
    @SerializedName("api")
    private int apiLevel = Build.VERSION.SDK_INT;
    /**
     * 厂商信息
     */
    @Expose
    @SerializedName("mf")
    private String manufacturer = Build.MANUFACTURER;
    /**
     * 型号
     */
    @Expose
    @SerializedName("model")
    private String model = Build.MODEL;
    /**
     * 操作系统版本
     */
    @Expose
    @SerializedName("sve")
    private String systemVersion = Build.VERSION.RELEASE;
    /**
     * 品牌
     */
    @Expose
    @SerializedName("brand")
    private String brand = Build.BRAND;
    /**
     * 渠道号
     */
    @Expose
    @SerializedName("appid")
    private String appId = ChannelInfo.getSubChannel();
    /**
     * IMEI
     */
    @Expose
    @SerializedName("imei")
    private String imei = DeviceUtil.getImei();
    /**
     * IMSI
     */
    @Expose
    @SerializedName("imsi")
    private String imsi = DeviceUtil.getImsi();
    /**
     * MAC
     */
    @Expose
    @SerializedName("mac")
    private String mac = DeviceUtil.getMac();
    /**
     * utdid
     */
    @Expose
    @SerializedName("utdid")
    private String utdid = ChannelUtils.getChannel();
    /**
     * 包名
     */
    @Expose
    @SerializedName("pkg")
    private String packageName = SdkAppContext.getPackageName();
    /**
     * CSID
     */
    @Expose
    @SerializedName("csid")
    private String appSecret = ChannelInfo.getAppSecret();
    /**
     * APN信息 2G/3G等
     */
    @Expose
    @SerializedName("net")
    private String network;
    /**
     * 宿主app版本
     */
    @Expose
    @SerializedName("pvn")
    private String versionName;
    /**
     * 宿主app版本号
     */
    @Expose
    @SerializedName("pve")
    private String versionCode;

    /**
     * 渠道号
     */
    @Expose
    @SerializedName("gid")
    private String channelCode;

    /**
     * GUID
     */
    @Expose
    @SerializedName("osid")
    private String osId;

    /**
     * Set once in the constructor from ChannelInfo.getChannelName().
     */
    @Expose
    @SerializedName("ch")
    private String channelName;

    /**
     * Set once in the constructor from DeviceUtil.getInstallTime().
     */
    @Expose
    @SerializedName("inst")
    private long installTime;

    /**
     * Null until refresh() runs, because neither an initializer nor the constructor sets it.
     */
    @Expose
    @SerializedName("ssid")
    private String ssid;

    /**
     * Also null until the first refresh().
     */
    @Expose
    @SerializedName("bssid")
    private String bssid;

    /**
     * Holder idiom: the JVM initializes InstanceHolder only on the first getInstance() call, so
     * the object is built once and lazily, with class-initialization locking covering concurrent
     * first calls.
     */
    private static class InstanceHolder {
        private static final AccountClientInfo INSTANCE = new AccountClientInfo();
    }

    public static AccountClientInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private so the holder's single instance is the only one.
     */
    private AccountClientInfo() {
        //
        // 一次性的信息
        //

        // 计算出网络类型
        final ApnUtil.NetworkType netType = ApnUtil.getNetworkType();
        // A null network type is stored as the literal "UNKNOW"; refresh() uses the same fallback,
        // so both paths give the same value.
        if (netType == null) {
            network = "UNKNOW";
        } else {
            network = netType.getName();
        }

        // These values are read only here, so later changes to them are not picked up by
        // refresh().
        versionName = SdkAppContext.getVersionName();
        versionCode = SdkAppContext.getVersionCode();
        channelCode = ChannelInfo.getChannelCode();
        osId = DeviceUtil.getOsId();
        channelName = ChannelInfo.getChannelName();
        installTime = DeviceUtil.getInstallTime();
    }

    //
    // 每次请求都要刷新的信息
    //

    public AccountClientInfo refresh() {
        // 计算出网络类型
        final ApnUtil.NetworkType netType = ApnUtil.getNetworkType();
        if (netType == null) {
            network = "UNKNOW";
        } else {
            network = netType.getName();
        }

        // Overwrites the values the field initializers captured, so those initial reads only last
        // until the first refresh.
        imei = DeviceUtil.getImei();
        imsi = DeviceUtil.getImsi();
        mac = DeviceUtil.getMac();
        bssid = WifiUtil.getBssid();
        ssid = WifiUtil.getSsid();
        utdid = ChannelUtils.getChannel();

        // Returns this so a call can be chained, as in getInstance().refresh().
        return this;
    }
}
