/*
 * Sets up the push channel through a lazily created singleton. init stores the listener map and
 * runs initAccs in the background. initAccs does the following in order: sets the environment and
 * the message receiving service, starts the ACCS client, binds the app, binds a generated uuid as
 * user, registers the data receiver and registers with Agoo. Only when that registration reports
 * success are Agoo bound and the same uuid set as alias, with each step reported to AgooStats. The
 * map's listeners are added to AgooMessageDispatcher at the end of initAccs, so they receive
 * nothing dispatched before that point.
 */
package com.renlaro.app.agoo;

import android.content.Context;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.client.GlobalClientInfo;
import com.taobao.agoo.ICallback;
import com.taobao.agoo.IRegister;
import com.taobao.agoo.TaobaoRegister;
import com.renlaro.app.libraries.channel.AgooStats;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.UuidUtil;

import java.util.Map;

public class AgooAdapter {

    private static final String APP_TAG = "renlaro";
    /**
     * Used as the service id for bindApp, registerListener and register alike.
     */
    private static final String AGOO_TAG = "renlaro";
    /**
     * The tag given to the ACCS client config. getAccsClient and register name the client by this
     * same tag.
     */
    private static final String DEFAULT_TAG = "default";

    /**
     * One receiver for the adapter's lifetime, registered with GlobalClientInfo in initAccs.
     */
    private final AccsDataReceiver dataReceiver = new AccsDataReceiver();
    private static AgooAdapter instance;
    private Map<String[], AgooMessageListener> listeners;

    /**
     * Double-checked lazy creation. The lock is taken only while instance is still null.
     */
    public static AgooAdapter getInstance() {
        if (instance == null) {
            synchronized (AgooAdapter.class) {
                if (instance == null) {
                    instance = new AgooAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * Called only from the register success callback. Both thrown and reported failures are only
     * logged.
     */
    private void bindAgoo(final Context context) {
        try {
            TaobaoRegister.bindAgoo(context, new ICallback() {
                @Override
                public void onSuccess() {
                    AgooLog.info("AgooAdapter bindAgoo onSuccess");
                }

                @Override
                public void onFailure(String s, String s1) {
                    AgooLog.info("AgooAdapter bindAgoo onFailure:" + s + " , " + s1);
                }
            });
        } catch (Throwable e) {
            AgooLog.logException(e);
        }
    }

    /**
     * Sets userId as the device alias and reports success, or failure with the SDK's two error
     * strings, to AgooStats.
     */
    private void setAlias(final Context context, final String userId) {
        try {
            TaobaoRegister.setAlias(context, userId, new ICallback() {
                @Override
                public void onSuccess() {
                    AgooLog.info("AgooAdapter setAlias onSuccess userId=" + userId);
                    AgooStats.reportBindUserSuccess(userId);
                }

                @Override
                public void onFailure(final String s, final String s1) {
                    AgooLog.warn("AgooAdapter setAlias onFailure userId=" + userId + ", " + s + " " + s1);
                    AgooStats.reportBindUserFailure(userId, s, s1);
                }
            });
        } catch (Throwable e) {
            AgooLog.logException(e);
        }
    }

    /**
     * Returns at once because initAccs runs on AppTaskExecutor, so registration is not done when
     * init returns. The map is kept in the field, but initAccs uses the parameter it was given.
     */
    public void init(final Context context, final String appKey, final Map<String[], AgooMessageListener> listeners) {
        this.listeners = listeners;
        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                initAccs(context, appKey, listeners);
            }
        });
    }

    /**
     * Any Throwable stops the remaining steps, including the listener registration at the end, and
     * is only logged.
     */
    private void initAccs(final Context context, final String appKey, final Map<String[], AgooMessageListener> listeners) {
        try {
            //1环境选定
            TaobaoRegister.setEnv(context, 0);

            //2推送相关功能的打开          打开Accs服务
            //2.1agoo消息接收服务设置
            TaobaoRegister.setAgooMsgReceiveService("com.renlaro.app.CustomAgooIntentService");
            //2.2打开Accs服务
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder()
                    .setAppKey(appKey)
                    .setConfigEnv(0)
                    .setTag(DEFAULT_TAG);
            //设置Host地址和公钥
            builder.setInappHost("openacs.m.taobao.com");
            builder.setInappPubKey(10);
            builder.setChannelHost("openjmacs.m.taobao.com");
            builder.setChannelPubKey(10);
            //启动服务
            ACCSClient.init(context, builder.build());

            //3推送的注册开关   消息推送绑定注册设备
            AgooStats.reportBindApp();

            // 生成设备标识
            final String uuid = UuidUtil.generateUuid();

            //3.1 设置AppBinder
            ACCSClient accsClient = ACCSClient.getAccsClient(DEFAULT_TAG);
            accsClient.bindApp(AGOO_TAG, new AccsAppBinder());
            // The same uuid is later passed to setAlias, so the ACCS user and the Agoo alias share
            // one identifier.
            accsClient.bindUser(uuid);

            GlobalClientInfo.getInstance(context).registerListener(AGOO_TAG, dataReceiver);

            //3.2注册agoo
            TaobaoRegister.register(context, DEFAULT_TAG, appKey, null, AGOO_TAG, new IRegister() {
                @Override
                public void onSuccess(String s) {
                    AgooLog.info("AgooAdapter register app onSuccess deviceToken=" + s);
                    AgooStats.reportBindAppSuccess();
                    bindAgoo(context);

                    AgooStats.reportBindUser();

                    // Runs inside the register success callback, so the alias is never set if
                    // registration fails.
                    setAlias(context, uuid);
                }

                @Override
                public void onFailure(String s, String s1) {
                    AgooStats.reportBindAppFailure(s, s1);
                    AgooLog.warn("AgooAdapter register app onFailure " + s + " " + s1);
                }
            });

            // Each String[] key lists the message types that one listener handles. addListener
            // skips a listener already registered for a type.
            if (listeners != null) {
                for (Map.Entry<String[], AgooMessageListener> entry : listeners.entrySet()) {
                    AgooMessageDispatcher.getInstance().addListener(entry.getKey(), entry.getValue());
                }
            }
        } catch (Throwable e) {
            AgooLog.logException(e);
        }
    }

    public void start() {

    }

    public void stop() {

    }

}
