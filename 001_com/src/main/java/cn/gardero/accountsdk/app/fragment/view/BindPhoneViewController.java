/*
 * Opens the bind-phone web page and turns its result into login state callbacks. The constructor
 * registers BindPhonePipe with RedirectBridge under its business id. startBind registers
 * WebFinishReceiver on the local broadcast manager, then launches WebActivity with a nested URL
 * and POST data made of st plus encoded device info. When the page finishes, WebActivity
 * broadcasts the finish action; the receiver unregisters itself, checks exit_params with
 * BindPhonePipe.parseResult and calls onStart or onFinish on the listener. Since the receiver
 * removes itself after one broadcast, startBind must register it again for each bind.
 */
package cn.gardero.accountsdk.app.fragment.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.gardero.accountsdk.app.callback.LoginRequest;
import cn.gardero.accountsdk.app.callback.LoginStateListener;
import cn.gardero.accountsdk.webview.redirectbridge.RedirectBridge;
import cn.gardero.accountsdk.webview.ui.WebActivity;

import com.renlaro.app.libraries.channel.SdkAppContext;
import com.renlaro.app.libraries.channel.AccountClientInfo;
import com.renlaro.app.libraries.channel.LoginStatReporter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BindPhoneViewController {

    final LoginRequest callback;
    final WebFinishReceiver webFinishReceiver;
    /**
     * A placeholder inside BIND_URL that buildBindUrl swaps for the encoded pipe URL; APP_ID and
     * REDIRECT_URL are placeholders in the same way.
     */
    private static final String FAKE_REDIRECT_HOST = "mikase.ackerman";

    private static final String PLACEHOLDER_APP_ID = "APP_ID";
    private static final String PLACEHOLDER_REDIRECT_URL = "REDIRECT_URL";

    private static final String BIND_URL_TEST = "https://id-test"
            + ".example/next/mobile/bindMobile" + "?client_id=APP_ID"
            + "&display=mobile"
            + "&browser_type=html5"
            + "&redirect_uri=" + FAKE_REDIRECT_HOST + "&callback_result_type=1";

    private static final String CAS_URL_TEST = "https://api-test"
            + ".example/cas/" + "?client_id=APP_ID"
            + "&display=mobile"
            + "&target_client_id=4"
            + "&target_redirect_uri=REDIRECT_URL";

    private static final String BIND_URL = "https://id.uc.cn/next/mobile/bindMobile"
            + "?client_id=APP_ID"
            + "&display=mobile"
            + "&browser_type=html5"
            + "&redirect_uri=" + FAKE_REDIRECT_HOST + "&callback_result_type=1";

    /**
     * Wraps the bind page: its target_redirect_uri slot receives the whole encoded BIND_URL.
     */
    private static final String CAS_URL = "https://api.open.uc.cn/cas/" + "?client_id=APP_ID"
            + "&display=mobile"
            + "&target_client_id=4"
            + "&target_redirect_uri=REDIRECT_URL";

    public BindPhoneViewController(LoginRequest callback, LoginStateListener listener) {
        this.callback = callback;
        this.webFinishReceiver = new WebFinishReceiver(this.callback,
                                                       listener);
        // Runs on every construction, so the pipe is registered before any page can redirect to
        // it.
        RedirectBridge.register(BindPhonePipe.BUSINESS_ID, BindPhonePipe.class);
    }

    /**
     * The ticket becomes the authCode query value of the pipe URL, via buildBindUrl's second
     * parameter.
     */
    public void startBind(String appId, String ticket, String st) {
        Bundle bundle = new Bundle();

        // Registered before the activity starts so the finish broadcast cannot be missed; if
        // startActivity throws, the receiver stays registered.
        LocalBroadcastManager.getInstance(SdkAppContext.getAppContext())
                .registerReceiver(webFinishReceiver, webFinishReceiver.getFilter());

        Intent intent = new Intent(SdkAppContext.getAppContext(), WebActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("_url", buildBindUrl(appId, ticket));

        StringBuilder stParams = new StringBuilder();
        // st is appended as given, while client_info is already URL-encoded by buildDeviceInfo.
        stParams.append("st=").append(st).append("&client_info=").append(buildDeviceInfo());
        intent.putExtra("_method", "_method_post_load");
        // Sent as the POST body when WebActivity loads the URL, encoded with the platform default
        // charset.
        intent.putExtra("_post_load_data", stParams.toString().getBytes());

        // The action, "WebFinishAction_" plus the request source, is handed to WebActivity so its
        // finish broadcast reaches this receiver.
        String action = webFinishReceiver.getFilter().getAction(0);
        intent.putExtra("finish_action", action);
        intent.putExtra("close_by_back_key", true);
        intent.putExtra("show_top_bar", true);
        intent.putExtra("cancelable", callback.isCancelable());
        intent.putExtra("view_title", callback.getRedirectUrl());

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            SdkAppContext.getAppContext().startActivity(intent);
            LoginStatReporter.reportSetupDone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nests three URLs. For a pipe URL P, BIND_URL gets appId and encode(P) in place of its
     * placeholders, giving B. CAS_URL then gets appId and encode(B), so P ends up encoded twice in
     * the returned URL.
     */
    private String buildBindUrl(String appId, String callbackUrl) {
        String pathUrl = BindPhonePipe.getBindPhoneUrl(callbackUrl);
        String paramUrl;
        String url;
        paramUrl = BIND_URL.replace(PLACEHOLDER_APP_ID, appId);
        paramUrl = paramUrl.replace(FAKE_REDIRECT_HOST, encodeParam(pathUrl));
        url = CAS_URL.replace(PLACEHOLDER_APP_ID, appId);
        url = url.replace(PLACEHOLDER_REDIRECT_URL, encodeParam(paramUrl));
        return url;
    }

    /**
     * Builds key:value pairs ending in backticks, for example "imei:abc`os:Android`", encoding
     * each value and then the whole string. Any missing key throws, leaving info empty, and the
     * result is then an empty string.
     */
    private String buildDeviceInfo() {
        String info = "";
        try {
            StringBuilder builder = new StringBuilder();
            String deviceInfo = AccountClientInfo.getInstance().refresh().toString();
            JSONObject infoJson = new JSONObject(deviceInfo);
            appendParam(builder, "imei", infoJson.getString("imei"));
            appendParam(builder, "imsi", infoJson.getString("imsi"));
            appendParam(builder, "mac", infoJson.getString("mac"));
            appendParam(builder, "utdid", infoJson.getString("utdid"));
            appendParam(builder, "machine", infoJson.getString("model"));
            appendParam(builder, "app_name", infoJson.getString("pkg"));
            appendParam(builder, "version", infoJson.getString("pve"));
            appendParam(builder, "os", "Android");
            info = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeParam(info);
    }

    private String encodeParam(String param) {
        // Null passes through unchanged, and a failed encoding returns the raw value.
        if (null == param) {
            return param;
        }
        String encode = null;
        try {
            encode = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (encode != null) ? encode : param;
    }

    private void appendParam(StringBuilder builder, String key, String value) {
        builder.append(key).append(":")
                .append(encodeParam(value)).append("`");
    }

    /**
     * A one-shot receiver: it unregisters itself on the first broadcast it gets.
     */
    public class WebFinishReceiver extends BroadcastReceiver {

        private IntentFilter filter;
        private final LoginRequest callback;
        private final LoginStateListener resultCallback;

        public WebFinishReceiver(LoginRequest callback, LoginStateListener resultCallback) {
            this.callback = callback;
            this.resultCallback = resultCallback;
        }

        public IntentFilter getFilter() {
            if (filter == null) {
                // The action depends on the request source and is built once, then cached.
                String action = "WebFinishAction_" + callback.getSource();
                filter = new IntentFilter(action);
            }
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first ensures one result per startBind.
            LocalBroadcastManager.getInstance(SdkAppContext.getAppContext())
                    .unregisterReceiver(this);
            String result = intent.getStringExtra("exit_params");
            // A finish with no exit_params counts as failure: onFinish is called and
            // reportSetupFailure gets false.
            if (result == null) {
                resultCallback.onFinish(callback);
                LoginStatReporter.reportSetupFailure(false);
                return;
            }
            // A valid auth code leads to onStart, anything else to onFinish, and the same flag
            // goes to reportSetupFailure.
            boolean success = BindPhonePipe.parseResult(result);
            if (success) {
                resultCallback.onStart(callback);
            } else {
                resultCallback.onFinish(callback);
            }
            LoginStatReporter.reportSetupFailure(success);
        }

    }

}
