/*
 * Handles taps on push notifications that arrive through vendor channels. It adds click listeners
 * before the base activity's onCreate runs. For each delivered intent it parses an AgooMessage,
 * reports receive, handle and display statistics, and starts the app's launch activity. For a
 * "SYSTEM" message, the launch intent carries the message's link with the stat map added as query
 * parameters, plus the raw data as a JSON extra. Otherwise a bare VIEW intent is used. The
 * activity always finishes itself after the launch attempt.
 */
package com.renlaro.app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.agoo.BaseNotifyClickActivity;
import com.renlaro.app.agoo.model.AgooMessage;
import com.renlaro.app.agoo.thirdpart.ThirdPartPushSupport;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.MessageStats;
import com.renlaro.app.libraries.channel.AppLog;
import com.renlaro.app.model.message.SysMessage;

import java.util.Iterator;
import java.util.Map;

import org.android.agoo.huawei.c;

public class AgooThirdPushActivity extends BaseNotifyClickActivity {
    private final String TAG = "AgooThirdPushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listeners are added before super.onCreate, so they are in place when the base class
        // starts. The three checks are independent, so more than one listener can be active at
        // once.
        if (ThirdPartPushSupport.isHuaweiSupported()) {
            //添加华为点击消息事件监听
            addNotifyListener(new c());
        }

        if (ThirdPartPushSupport.shouldUseThirdPartNotify(getApplicationContext())) {
            addNotifyListener(new com.renlaro.app.agoo.thirdpart.ThirdPartNotifyListener());
        }

        if (ThirdPartPushSupport.isTaobaoNotifySupported()) {
            addNotifyListener(new com.taobao.agoo.c());
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * The work is posted with runOnUiThread, so startActivity and finish() run on the main thread.
     */
    @Override
    public void onMessage(final Intent intent) {
        //通知栏消息点击
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AgooMessage agooMessage = null;
                if (intent != null) {
                    agooMessage = AgooMessage.parseAgooMessage(intent);
                    // A null intent or an unparsable message skips the statistics.
                    // launchFromMessage still runs with null and opens the plain launch screen.
                    if (agooMessage != null) {
                        MessageStats.reportMsgReceive(agooMessage.buildStatMap());
                        MessageStats.reportMsgHandle(agooMessage.buildStatMap());
                        MessageStats.reportMsgDisplay(agooMessage.buildStatMap());
                    }
                }

                launchFromMessage(agooMessage);
            }
        });
    }

    private void launchFromMessage(AgooMessage agooMessage) {
        try {
            Intent launchIntent = null;
            if (agooMessage != null) {
                try {
                    // Only messages holding "SYSTEM" data get a deep link. Any exception here is
                    // logged. If it happens before launchIntent is assigned, the plain fallback
                    // intent below is used.
                    if (agooMessage.hasData("SYSTEM")) {
                        String link = agooMessage.getData().toJavaObject(SysMessage.class).getLinkUrl();
                        launchIntent = buildLaunchIntent(link, agooMessage.buildStatMap());
                        launchIntent.putExtra("data", agooMessage.getData().toJSONString());
                    }
                } catch (Exception ex) {
                    AppLog.logError("toggleApp >> create launchIntent Exception");
                    AppLog.logError(ex);
                }
            }

            if (launchIntent == null) {
                launchIntent = new Intent();
                launchIntent.setAction(Intent.ACTION_VIEW);
            }
            // The intent is always pinned to the launch activity by class name, so the link
            // travels only as data for that activity to route.
            launchIntent.setComponent(new ComponentName(getApplication(), "com.renlaro.app.businessbase.activity.LaunchActivity"));

            startActivity(launchIntent);

        } catch (Exception e) {
            AppLog.logError(e);
        }


        // finish() runs after the try block, so this activity closes even when startActivity
        // throws.
        finish();
    }

    /**
     * Appends each map entry as a query parameter: url "a/b" with {"k":"v"} becomes "a/b?k=v". If
     * parsing throws, for example on a null url, the url is used unchanged. Either way the result
     * is wrapped with scheme "tzl".
     */
    public static Intent buildLaunchIntent(String url, Map<String, String> values) {
        try {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (values != null && values.size() > 0) {
                Iterator<Map.Entry<String, String>> it = values.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            url = builder.build().toString();
        } catch (Exception e) {
            // 拼接失败时使用原始链接
        }
        return buildViewIntent(url, "tzl");
    }

    /**
     * The intent is created before Navigation.buildUri is called. If buildUri throws, the error is
     * logged and the intent is returned without data rather than as null.
     */
    public static Intent buildViewIntent(String path, String scheme) {
        Intent intent = null;
        try {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Navigation.buildUri(path, scheme));
        } catch (Exception e) {
            AppLog.logError(e);

        }
        return intent;
    }
}
