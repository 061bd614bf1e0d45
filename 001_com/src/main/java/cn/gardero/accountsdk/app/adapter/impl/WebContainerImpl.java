/*
 * Opens a URL in the SDK's WebActivity and reports its exit back through a JsonCallback. Each open
 * stores the callback, registers this instance's local receiver and passes that receiver's finish
 * action to the activity in the intent. The receiver builds a JSON result from the broadcast's
 * exit_params, hands it to the stored callback and unregisters itself. Each instance has one
 * receiver and one callback field, so a second open on the same instance replaces the callback
 * used by the first.
 */
package cn.gardero.accountsdk.app.adapter.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.gardero.accountsdk.app.AccountContext;
import cn.gardero.accountsdk.webview.ui.WebActivity;

import com.renlaro.app.libraries.channel.SdkAppContext;
import com.renlaro.app.libraries.channel.JsonCallback;
import com.renlaro.app.libraries.channel.PageRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class WebContainerImpl implements PageRouter {

    /**
     * Global counter for finish actions. Each receiver takes the next value once, giving
     * WebFinishAction_10000, then WebFinishAction_10001, and so on.
     */
    private static int sFinishSeq = 10000;

    private JsonCallback callback;
    private WebFinishReceiver finishReceiver = new WebFinishReceiver();

    @Override
    public void open(String url, Bundle data, JsonCallback callback) {
        // The callback is stored before the activity starts because onReceive reads this field.
        this.callback = callback;
        LocalBroadcastManager.getInstance(SdkAppContext.getAppContext()).registerReceiver(
            finishReceiver, finishReceiver.getIntentFilter());

        // data must be non-null, since its extras are copied and isEmpty is called on it.
        Intent intent = new Intent(SdkAppContext.getAppContext(), WebActivity.class);
        intent.putExtra("close_by_back_key", false);
        // All bundle extras are copied first. _url and finish_action are written after them, so
        // they override same-named keys in data.
        intent.putExtras(data);
        intent.putExtra("_url", url);
        intent.putExtra("finish_action", finishReceiver.getIntentFilter().getAction(0));
        // The four known keys are re-written with typed getters, so a value of the wrong type in
        // data becomes false, or an empty title.
        if (!data.isEmpty()) {
            if (data.containsKey("close_by_back_key")) {
                intent.putExtra("close_by_back_key", data.getBoolean("close_by_back_key", false));
            }
            if (data.containsKey("show_top_bar")) {
                intent.putExtra("show_top_bar", data.getBoolean("show_top_bar", false));
            }
            if (data.containsKey("cancelable")) {
                intent.putExtra("cancelable", data.getBoolean("cancelable", false));
            }
            if (data.containsKey("view_title")) {
                intent.putExtra("view_title", data.getString("view_title", ""));
            }
        }

        Activity activity = AccountContext.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // Starting from the application context rather than an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SdkAppContext.getAppContext().startActivity(intent);
        }
    }

    public class WebFinishReceiver extends BroadcastReceiver {

        private IntentFilter filter;

        public IntentFilter getIntentFilter() {
            // The filter is created lazily once per receiver, so repeated open calls on one
            // instance reuse the same action.
            if (filter == null) {
                String action = "WebFinishAction_" + sFinishSeq++;
                filter = new IntentFilter(action);
            }
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String params = intent.getStringExtra("exit_params");
                JSONObject json;
                // exit_params must be a JSON object string; it is returned with success set to
                // true. A missing value yields {"success": false} instead.
                if (params != null) {
                    json = new JSONObject(params);
                    json.put("success", true);
                } else {
                    json = new JSONObject();
                    json.put("success", false);
                }
                // If the JSON cannot be parsed the callback is not called, but the receiver is
                // still unregistered below.
                callback.onResult(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Unregistering here means each registration delivers at most one result.
            LocalBroadcastManager.getInstance(SdkAppContext.getAppContext()).unregisterReceiver(this);
        }

    }
}
