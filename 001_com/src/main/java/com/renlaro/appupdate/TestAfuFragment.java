/*
 * Debug screen for the app update and Afu preload machinery. On view creation it shows version
 * data from two sources, wires the test buttons, and registers for the
 * "check_afu_dynamic_update_message" config notifications and AfuPreloadHelper callbacks;
 * onDestroy removes both registrations. Messages from those sources are prepended to a scrolling
 * text log. The buttons trigger a forced update check, an update from a typed URL, clearing the
 * log, or a log upload through ServiceLocator services.
 */
package com.renlaro.appupdate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.belrador.genericframework.basic.FrameworkNotification;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.LogCallback;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ProxyApplication;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.VersionUtils;

import alnevik.afu.core.preload.AfuPreloadHelper;

public class TestAfuFragment extends BaseBizRootViewFragment implements AfuPreloadHelper.PreloadListener {

    /**
     * These view fields stay null until onContentViewCreated, and the null checks in onClick and
     * appendMessage depend on that.
     */
    TextView messageView;
    EditText urlInput;
    ScrollView scrollView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_afu_test, container, false);
    }

    @Override
    public void onContentViewCreated() {
        Toolbar toolBar = (Toolbar) findView(R.id.tool_bar);
        messageView = (TextView) findView(R.id.text_message);
        urlInput = (EditText) findView(R.id.edit_url);
        scrollView = (ScrollView) findView(R.id.scroll);

        // debug area
        findView(R.id.area_test_action).setVisibility(View.VISIBLE);
        findView(R.id.btn_all_configs).setOnClickListener(this);
        findView(R.id.btn_clear).setOnClickListener(this);
        findView(R.id.btn_force_update).setOnClickListener(this);
        findView(R.id.btn_update_url).setOnClickListener(this);
        findView(R.id.upload_log).setOnClickListener(this);

        // 版本信息
        String ovn = null, vn = null;
        // Zero and null are the values shown for any field the try block does not reach.
        int ovc = 0, vc = 0;
        String baseline = null;

        // ovn and ovc come from ProxyApplication, and vn, vc and baseline from the installed
        // package. If getPackageInfo throws, ovn and ovc keep their values while the other three
        // show as null or 0.
        try {
            ovn = ((ProxyApplication) AppContext.getInstance().getApplication()).getVersionName();
            ovc = ((ProxyApplication) AppContext.getInstance().getApplication()).getVersionCode();

            PackageInfo info = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), PackageManager.GET_META_DATA);
            vn = info.versionName;
            vc = info.versionCode;
            baseline = VersionUtils.getBaselineOrNull(info);
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }

        StringBuilder version = new StringBuilder();
        version.append("ovn=").append(ovn)
                .append(", ovc=").append(ovc)
        .append(", baseline=").append(baseline)
                .append("\nvn=").append(vn)
                .append(", vc=").append(vc);

        ((TextView) findView(R.id.text_current_version)).setText(version.toString());

        // Both registrations use this fragment as the receiver and are removed with the same key
        // and object in onDestroy; without that, the fragment would keep receiving events after it
        // is destroyed.
        getConfig().addObserver("check_afu_dynamic_update_message", this);
        AfuPreloadHelper.getInstance(getContext()).addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getConfig().removeObserver("check_afu_dynamic_update_message", this);
        AfuPreloadHelper.getInstance(getContext()).removeListener(this);
    }

    @Override
    public void onNotify(FrameworkNotification event) {
        super.onNotify(event);

        // A null event or an event with no data bundle is ignored; otherwise the bundle's
        // "message" string is added to the log.
        Bundle bundle = event == null ? null : event.data;
        if (bundle != null) {
            String message = bundle.getString("message");
            appendMessage(message);
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();

        if (id == R.id.btn_force_update) {
            ServiceLocator.getAppUpdateService().forceCheckUpdate();
        } else if (id == R.id.btn_update_url) {
            String url = urlInput.getText().toString();
            // The typed text goes to the update service unchanged, with no trimming or validation
            // here.
            ServiceLocator.getAppUpdateService().updateFromUrl(url);
        } else if (id == R.id.btn_clear) {
            if (messageView != null) {
                messageView.setText(null);
            }
        } else if (id == R.id.btn_all_configs) {

        } else if (id == R.id.upload_log) {
            // A skipped run, the start of an upload and a successful finish each show a toast; a
            // failed finish shows none.
            ServiceLocator.getReleaseLogService().collectLogs(new LogCallback() {
                @Override
                public void onSkipped() {
                    ToastUtils.showAppShortToast("未配置日志规则");
                }

                @Override
                public void onStarted() {
                    ToastUtils.showAppShortToast("上传开始");
                }

                @Override
                public void onFinished(boolean success) {
                    if (success) {
                        ToastUtils.showAppShortToast("上传成功");
                    }
                }
            });
        }
    }

    /**
     * Posting to scrollView runs the update on the UI thread, so preload callbacks may call this
     * from other threads. Nothing happens if scrollView is still null.
     */
    private void appendMessage(final String message) {
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (messageView != null) {
                        // The newest message goes on top: existing text "A" plus message "B"
                        // becomes "B\n\nA".
                        StringBuilder builder = new StringBuilder(message)
                                .append("\n\n")
                                .append(messageView.getText());
                        messageView.setText(builder);
                    }
                }
            });
        }
    }

    @Override
    public void onReady() {
        // Adds a log line only when preload has already finished at the time onReady fires.
        if (AfuPreloadHelper.getInstance(getContext()).isPreloadComplete()) {
            appendMessage("Afu preload is already completed.");
        }
    }

    @Override
    public void onStart(String group) {
        // Logs the group name as each group's preload starts.
        appendMessage(group);
    }

    @Override
    public void onDone(String group) {

    }

    @Override
    public void onError(String group, int errorCode, String message) {

    }

    @Override
    public void onError(String group, int errorCode, int status) {

    }

    @Override
    public void onFinish(String group) {

    }
}
