/*
 * Talks to the core host for real-name data and drives face verification. fetchAuthInfo sends one
 * request. startAuth chains three steps. First it asks the server for a certify URL and token
 * using the entered name and ID number. Then it hands them to the com.alipay verify SDK, and if
 * the SDK reports success it asks the server for the result by token. Every path of startAuth ends
 * in onAuthSuccess or onAuthError. These log tech events under one random request id and then
 * report to the caller's Callback.
 */
package com.renlaro.app.modules.aliyunauth;

import android.app.Activity;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.modules.aliyunauth.iface.Callback;
import com.renlaro.app.modules.aliyunauth.pojo.AuthInfo;
import com.renlaro.app.modules.aliyunauth.pojo.FirstAuthInfo;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.Map;
import java.util.UUID;

class RealNameAuthService implements RealNameConstants {
    @Keep
    public static class PreAuthInfo {
        public String certifyUrl;
        public String token;
    }

    /**
     * 获取认证信息
     */
    public void fetchAuthInfo(DataResultCallback<AuthInfo> callback) {
        // The reply is parsed into AuthInfo and handed straight to the caller's callback, so
        // success and failure are both handled by the caller.
        NetClient.getInstance().requestAsync(
                HttpClient.create()
                        .setPath("/client/1/user.getRealNameInfo")
                        .setHost(ChannelHost.CORE)

                ,
                callback
        );
    }

    /**
     * 开始认证，然后接口回调请求
     */
    @SuppressWarnings("all")
    public void startAuth(Activity activity, String name, String idNum, Callback callback) {

        // One id per attempt, so the start, success and error log entries of the same attempt can
        // be matched.
        final String requestId = UUID.randomUUID().toString();

        BizLogBuilder.createTech("ali_auth_start")
                .putValue("", requestId)
                .commitAsync();

        HttpClient request = HttpClient.create()
                .setHost(ChannelHost.CORE)
                .setPath("/client/1/user.getRealPersonVerifyToken");
        // The ID number is sent as certNo and the name as certName.
        request.addParam("certNo", idNum);
        request.addParam("certName", name);

        NetClient.getInstance().requestAsync(
                request
                ,
                new DataResultCallback<PreAuthInfo>() {
                    @Override
                    public void onSuccess(PreAuthInfo info) {
                        JSONObject object = new JSONObject();
                        object.put("url", info.certifyUrl);
                        object.put("certifyId", info.token);
                        // The SDK callback forwards its result map together with the same Callback
                        // and requestId.
                        ServiceFactory.build().startService(activity, object, map -> onSdkResult(callback, requestId, map));
                    }

                    /**
                     * 处理阿里sdk的认证回调
                     */
                    private void onSdkResult(Callback callback, String requestId, Map map) {
                        String code = (String) map.get("resultStatus");
                        // Only "9000" counts as success. Any other status, including a missing
                        // one, goes to onAuthError with inputError false and an empty message.
                        if ("9000".equals(code)) {
                            LogFacade.infoObject(TAG_PREFIX + "SDK认证人脸成功");
                            // The token for the final query is read from the SDK's own result JSON
                            // string rather than reused from info.token.
                            String certifyId = JSON.parseObject((String) map.get("result")).getString("certifyId");

                            //认证成功抽取认证结果
                            NetClient.getInstance().requestAsync(
                                    HttpClient.create()
                                            .setHost(ChannelHost.CORE)
                                            .setPath("/client/1/user.getRealPersonResultByToken")
                                            .addParam("token", certifyId)
                                    ,
                                    new DataResultCallback<FirstAuthInfo>() {
                                        @Override
                                        public void onSuccess(FirstAuthInfo info) {
                                            LogFacade.infoObject(TAG_PREFIX + "拿认证信息的结果: %s", info);
                                            onAuthSuccess(info, callback, requestId);
                                        }

                                        @Override
                                        public void onFailure(String errorCode, String errorMessage) {
                                            LogFacade.infoObject(TAG_PREFIX + "拿认证信息的结果: %s, %s", errorCode, errorMessage);
                                            // A failure at this last step is reported as a system
                                            // error.
                                            onAuthError(false, errorCode, errorMessage, callback, requestId);
                                        }
                                    }
                            );
                        } else {
                            LogFacade.infoObject(TAG_PREFIX + "SDK认证人脸失败");
                            onAuthError(false, code, "", callback, requestId);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        LogFacade.infoObject(TAG_PREFIX + "获取认证url和key失败");
                        // Only a failure of the first request sets inputError, which maps to
                        // Callback.Result.INPUT_ERROR.
                        onAuthError(true, errorCode, errorMessage, callback, requestId);
                    }
                }
        );
    }

    /**
     * The tech event is always logged; the business event and the callback happen only when a
     * callback was supplied.
     */
    private void onAuthSuccess(FirstAuthInfo info, Callback callback, String requestId) {
        BizLogBuilder.createTech("ali_auth_success")
                .putValue("", requestId)
                .commitAsync();

        if (callback != null) {
            BizLogBuilder.map("").putValue("ac_column", "authentication_suc").commitAsync();
            callback.callback(Callback.Result.SUCCESS, info);
        }
    }

    private void onAuthError(boolean inputError, String code, String message, Callback callback, String requestId) {
        BizLogBuilder.createTech("ali_auth_error")
                .putValue("", requestId)
                .putValue("", inputError)
                .putValue("code", code)
                .putValue("message", message)
                .commitAsync();

        if (callback != null) {
            // Joins code and message with '#'. For example, code "E1" with message "timeout" gives
            // "E1#timeout", and an SDK failure with empty message gives "E1#".
            String reason = code + "#" + message;
            if (inputError) {
                BizLogBuilder.map("").putValue("ac_column", "info_error").putValue("reason", reason).commitAsync();
            } else {
                BizLogBuilder.map("").putValue("ac_column", "face_rec_error").putValue("reason", reason).commitAsync();
            }
            // On an error the info argument is always null.
            callback.callback(inputError ? Callback.Result.INPUT_ERROR : Callback.Result.SYSTEM_ERROR, null);
        }
    }
}
