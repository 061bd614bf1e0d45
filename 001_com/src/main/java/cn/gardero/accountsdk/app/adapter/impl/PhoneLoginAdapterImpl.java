/*
 * Handles a channel action by opening the phone bind page and turning its result Bundle into a
 * JSON object for the caller's JsonCallback. The page result's "result" int picks the outcome.
 * sendResult fills the same six keys each time: success, mobile_auth_token, vendor, auth_type,
 * code and error_msg.
 */
package cn.gardero.accountsdk.app.adapter.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.gardero.accountsdk.app.fragment.LoginViewType;
import cn.gardero.accountsdk.app.fragment.model.LoginParamFactory;
import cn.gardero.accountsdk.app.uikit.fragment.FragmentResultListener.ResultCallback;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginParam;

import com.renlaro.app.libraries.channel.ActionHandler;
import com.renlaro.app.libraries.channel.JsonCallback;
import com.renlaro.app.libraries.channel.MobileAuthNavigator;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginAdapterImpl implements ActionHandler {

    @Override
    public void handle(Bundle data, final JsonCallback callback) {
        // The bind page opens with the PHONE view type and the flags false and true; its outcome
        // arrives later through the ResultCallback.
        MobileAuthNavigator.openBindPage(LoginViewType.PHONE, false, true, new ResultCallback() {
            @Override
            public void onResult(@Nullable Bundle result) {
                if (result == null) {
                    // A null result Bundle maps to code -9999 with empty strings.
                    sendResult(false, -9999, "", "", "", "", callback);
                    return;
                }
                // A missing "result" key reads as -1, the cancel case, which reports code -11 with
                // the message "cancel".
                int authResult = result.getInt("result", -1);
                switch (authResult) {
                    case -1:
                        sendResult(false, -11, "cancel", "", "", "", callback);
                        break;
                    case 0:
                        // On 0, the page's own errorMessage and errorCode are passed through;
                        // errorCode reads as 0 if it is absent.
                        String errorMsg = result.getString("errorMessage");
                        int errorCode = result.getInt("errorCode");
                        sendResult(false, errorCode, errorMsg, "", "", "", callback);
                        break;
                    case 1:
                        // On 1, the Bundle becomes a LoginInfo and then a LoginParam. Its extra
                        // token, vendor and auth type go into a success result with code 1.
                        LoginInfo info = LoginInfo.toObject(result);
                        LoginParam param = LoginParamFactory.fromLoginInfo(info);
                        String token = param.getExtraToken();
                        String vendor = param.getExtraVendor();
                        String authType = param.getExtraAuthType();
                        sendResult(true, 1, "success", authType, token, vendor, callback);
                        break;
                    // For any other result value nothing is sent, so the callback is never called.
                    default:
                        break;
                }
            }
        });
    }

    private void sendResult(boolean success, int code, String errorMsg, String authType,
                            String token, String vendor, JsonCallback callback) {
        // With Android's org.json, putting a null value removes the key, so a null error message
        // or token leaves that key out of the JSON.
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put("mobile_auth_token", token);
            result.put("vendor", vendor);
            result.put("auth_type", authType);
            result.put("code", code);
            result.put("error_msg", errorMsg);
        } catch (JSONException e1) {
            // do nothing
        }
        // A null callback simply drops the result.
        if (callback != null) {
            callback.onResult(result);
        }
    }

}
