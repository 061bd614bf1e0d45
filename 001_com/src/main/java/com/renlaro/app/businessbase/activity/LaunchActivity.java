/*
 * Entry activity that works out where the app was launched from and which URL to open, then routes
 * there once the user agreement step is done. onCreate and onNewIntent both run routeLaunchIntent.
 * It stops if OfficialVersionChecker fails, finishes at once for launcher starts that are not the
 * task root, and picks launchFrom from the launcher category, the URI's pullUpFrom query and the
 * extras' pullUpFrom, with later sources winning. With no URI it falls back to a URL read from the
 * APK comment, which is tried only while a stored flag is unset. Navigation happens in the
 * IResultListener, directly when mPolicyManager.isAttached() is true or after the login flow calls
 * back.
 */
package com.renlaro.app.businessbase.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.belrador.genericframework.basic.IResultListener;

import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ApkCommentReader;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppForegroundMonitor;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.ChannelHost2;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PageType;

public class LaunchActivity extends Activity implements AppForegroundMonitor.AppStateListener {

    /**
     * Preference key marking that the APK comment has already been read.
     */
    private static final String KEY_PULLED_UP_FLAG = "key_launch_apk_pulled_up";

    private ChannelHost2 mPolicyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null ignores savedInstanceState, so no saved state is restored.
        super.onCreate(null);
        // The cast requires the channel host to be a ChannelHost2; any other type throws
        // ClassCastException.
        mPolicyManager = (ChannelHost2) AppContext.getInstance().getChannelHost();

        AppForegroundMonitor.getInstance().addIgnoredClass(getClass().getName());

        routeLaunchIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so routeLaunchIntent's getIntent() sees the new one.
        setIntent(intent);
        routeLaunchIntent();
    }

    @Override
    public void onBackPressed() {
        // 忽略返回键
    }

    private void routeLaunchIntent() {

        // On failure this returns without finishing; the checker's dialog handles exiting.
        if (!OfficialVersionChecker.checkOfficialVersion(this)) {
            return;
        }

        Intent intent = getIntent();

        String launchFrom = null;
        if (intent != null && intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
            if (!isTaskRoot()) {
                // activity 非根，直接退出
                finish();
                return;
            }
            launchFrom = "launcher";
        }

        // finish() does not end this method, so routing below still runs. When the app is in the
        // background, finishing waits for onAppIntoForeground.
        if (AppForegroundMonitor.getInstance().isAppForeground()) {
            finish();
        } else {
            AppForegroundMonitor.getInstance().addListener(this);
        }

        LogFacade.debugObject("LaunchActivity intent data=" + intent);

        Bundle extras = null;
        String url = null;
        if (intent != null) {
            Uri uri = intent.getData();
            LogFacade.debugObject("LaunchActivity intent data=" + uri, new Object[0]);

            if (uri != null) {
                url = uri.toString();

                // A pullUpFrom in the URI overrides "launcher", and a pullUpFrom in the extras
                // overrides both.
                String pullUpFrom = uri.getQueryParameter("pullUpFrom");
                if (!TextUtils.isEmpty(pullUpFrom)) {
                    launchFrom = pullUpFrom;
                }
            }

            extras = intent.getExtras();
        }

        if (extras != null) {
            String pullUpFrom = extras.getString("pullUpFrom");
            if (!TextUtils.isEmpty(pullUpFrom)) {
                launchFrom = pullUpFrom;
            }
        }

        LogFacade.debugObject("LaunchActivity handleIntent pullUpFrom: " + launchFrom);

        // setRoot receives launchFrom before the APK-comment branch may change it to
        // "high_download", so that value reaches only setParam.
        AppForegroundMonitor.getInstance().setRoot(launchFrom);

        // 检测apk的注释区域，尝试读取已经应用的url链接
        if (TextUtils.isEmpty(url)) {
            // Only reached when the intent had no URI, or an empty one.
            url = readApkCommentUrl(this);

            LogFacade.debugObject("LaunchActivity zip comment pull up url: " + url);
            if (!TextUtils.isEmpty(url)) {
                launchFrom = "high_download";
            }
        }

        final String finalUrl = url;
        final Bundle finalExtras = extras;
        final String finalFrom = launchFrom;

        IResultListener listener = new IResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                // The navigation work is posted to AppTaskExecutor instead of running on the
                // thread that delivered onResult.
                AppTaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        LogFacade.infoObject("用户同意协议了，往下走");
                        // 同意后，再处理跳转
                        if (TextUtils.isEmpty(finalUrl) || !Navigation.navigate(finalUrl, finalExtras)) {
                            PageType.mainPage.jump();
                        }

                        mPolicyManager.getChannelInfo().setParam(finalFrom, finalUrl);
                    }
                });
            }
        };

        if (mPolicyManager.isAttached()) {
            LogFacade.infoObject("用户已经同意协议，直接往下走");
            // The listener ignores its bundle, so null is passed directly.
            listener.onResult(null);
        } else {
            LogFacade.infoObject("用户尚未同意协议，跳去问询界面");
            // The second argument is true only when a URL was found, from the intent or the APK
            // comment.
            mPolicyManager.getChannelInfo().login(this, !TextUtils.isEmpty(url), listener);
        }


    }

    private static String readApkCommentUrl(Context context) {
        // 只尝试一次，不论读取到与否
        boolean pulled = AppContext.getInstance().getPreferences().getBoolean(KEY_PULLED_UP_FLAG, false);
        if (!pulled) {
            // The flag is written before reading, so an empty result or a failed read is never
            // retried.
            AppContext.getInstance().getPreferences().putBoolean(KEY_PULLED_UP_FLAG, true);
            return ApkCommentReader.readComment(context.getApplicationInfo().sourceDir);
        }
        return null;
    }

    @Override
    public void onAppIntoForeground() {
        // Unregisters first so the callback acts only once, then posts finish().
        AppForegroundMonitor.getInstance().removeListener(this);
        AppTaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onAppIntoBackground() {
    }

}
