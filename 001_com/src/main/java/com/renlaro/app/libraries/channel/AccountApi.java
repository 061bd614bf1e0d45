/*
 * Wraps the account backend's remote calls behind one lazily created singleton. Each public method
 * picks a fixed API name, packs its arguments into a request model and passes both to
 * requestAsync, which runs requestSync as a NETWORK task in TaskPool and hands success, code,
 * message and parsed data to the callback. queryAccountHistory instead calls requestSync directly
 * on the caller's thread. requestSync is the only path in this class to ApiRequest: it parses the
 * response data into the requested class and reports every failed request through LoginManager
 * before returning.
 */
package com.renlaro.app.libraries.channel;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.gardero.accountsdk.base.taskpool.TaskMode;
import cn.gardero.accountsdk.base.taskpool.TaskPool;
import cn.gardero.accountsdk.base.util.BitmapUtil;
import cn.gardero.accountsdk.base.util.JsonUtil;
import cn.gardero.accountsdk.core.model.GetNeedSetInfo;
import cn.gardero.accountsdk.library.network.common.NetworkApi;

import org.json.JSONObject;

/**
 * 账号相关接口
 */

public class AccountApi implements NetworkApi {

    public static final int STATE_CODE_1 = 1;
    public static final int STATE_CODE_2 = 2;
    public static final int STATE_CODE_3 = 3;

    /**
     * The JVM initializes this nested class, and so builds the one AccountApi, only when
     * getInstance first reads INSTANCE.
     */
    private static final class InstanceHolder {
        private static AccountApi INSTANCE = new AccountApi();
    }

    public static AccountApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AccountApi() {
        // do nothing
    }

    /**
     * Sends loginName, password, from and datagram as a PasswordLoginRequest; the UidTicket result
     * arrives through callback, not as a return value.
     */
    public void loginWithPassword(@NonNull String loginName, @NonNull String password, String from, String datagram, @NonNull AccountResultCallback<UidTicket> callback) {
        final String method = "account.pwd.loginWithPassword";
        PasswordLoginRequest request = new PasswordLoginRequest(loginName, password, from, datagram);

        requestAsync(method, request, callback, UidTicket.class);
    }

    /**
     * 请求最新路由表配置
     *
     * @param callback 结果回调
     */
    public void queryInitialConfig(@NonNull AccountResultCallback<RouteConfig> callback) {
        final String method = "config.initial.query";
        // A null model is passed straight through to ApiRequest.requestWithModel, so this request
        // adds no fields of its own.
        requestAsync(method, null, callback, RouteConfig.class);
    }

    /**
     * 查询账号历史
     *
     * @return 账号列表响应结果
     */
    public @Nullable
    AccountListResponse queryAccountHistory() {
        // Runs on the calling thread. Returns null when the request failed, and can also return
        // null on success if the parsed data is null; otherwise convertLoginMethods is applied to
        // the list before it is handed out.
        final String method = "device.history.queryAccount";
        ApiResponse<AccountListResponse> response = requestSync(method, null, AccountListResponse.class);
        if (response.success) {
            // A successful response can still carry null data, and without this check
            // convertLoginMethods would be called on null.
            if (response.data != null) {
                response.data.convertLoginMethods();
            }
            return response.data;
        }
        return null;
    }


    /**
     * 查询账号信息
     *
     * @param sessionToken 中台会话令牌
     * @param callback     回调
     */
    public void getBasicInfoByServiceTicket(String sessionToken, AccountResultCallback<UserProfileResponse> callback) {
        final String method = "user.personality.getBasicInfoByServiceTicket";
        // The session token travels inside a TicketSourceRequest, the same request type that
        // getVerifyCode and getSuggestInfo use.
        requestAsync(method, new TicketSourceRequest(sessionToken), callback, UserProfileResponse.class);
    }

    /**
     * 获取身份校验码
     *
     * @param sessionToken 中台会话令牌
     * @param callback     回调
     */
    public void getVerifyCode(String sessionToken, AccountResultCallback<VerifyCodeRequest> callback) {
        final String method = "account.auth.getVerifyCode";
        requestAsync(method, new TicketSourceRequest(sessionToken), callback, VerifyCodeRequest.class);
    }

    /**
     * 接口说明：使用第三方登录信息
     *
     * @param accessKey 第三方登录授权码
     * @param thirdType 第三方类型
     * @param source    调用方标识符
     * @param callback  回调
     */
    public void loginWithAuthCode(String accessKey, String thirdType, String source, String riskType, AccountResultCallback<ThirdPartyLoginResponse> callback) {
        final String method = "account.third.loginWithAuthCode";
        requestAsync(
                method,
                new ThirdPartyLoginRequest(accessKey, thirdType, source, riskType),
                callback,
                ThirdPartyLoginResponse.class);
    }

    /**
     * 接口说明：使用短信验证码登录
     *
     * @param mobile   手机号
     * @param smsCode  短信验证码
     * @param source   调用方标识符
     * @param callback 回调
     */
    public void loginWithSmsCode(String mobile, String smsCode, String source, String riskType, AccountResultCallback<LoginResponse> callback) {
        final String method = "account.moblie.loginWithSmsCode";
        // SmsLoginRequest takes smsCode before mobile, the reverse of this method's parameter
        // order.
        requestAsync(method,
                new SmsLoginRequest(smsCode, mobile, source, riskType),
                callback,
                LoginResponse.class);
    }

    /**
     * 接口说明：发送短信验证码
     *
     * @param mobile   手机号
     * @param callback 回调
     */
    public void sendSmsCode(String mobile, String source, AccountResultCallback<PermitTypeResponse> callback) {
        final String method = "account.moblie.sendSmsCode";
        requestAsync(method, new DatagramLoginRequest(mobile, source), callback, PermitTypeResponse.class);
    }

    /**
     * 接口说明：使用serviceTicket登录
     *
     * @param serviceTicket 服务票据
     * @param passive       标识是否为手动登录
     * @param accountId     账号id
     * @param callback      基础回调
     */
    public void loginWithServiceTicket(String serviceTicket, int passive, String accountId, String riskType, AccountResultCallback<TicketInfo> callback) {
        final String method = "account.auto.loginWithServiceTicket";
        requestAsync(method, new TicketActionRequest(serviceTicket, passive, accountId, riskType), callback, TicketInfo.class);
    }

    /**
     * 接口说明：更新用户头像
     *
     * @param avatarBitmap 头像图片像素
     * @param sessionToken 中台会话令牌
     * @param action       动作
     * @param callback     回调
     */
    public void updateAvatarPic(Bitmap avatarBitmap, String sessionToken, int action, AccountResultCallback<AvatarUrlResponse> callback) {
        // Encoding happens here on the caller's thread, before the network task is queued, not
        // inside that task.
        String avatarBase64 = BitmapUtil.toBase64(avatarBitmap);
        final String method = "user.personality.updateAvatarPic";
        AvatarUpdateRequest request = new AvatarUpdateRequest(avatarBase64, sessionToken, action);
        requestAsync(method, request, callback, AvatarUrlResponse.class);
    }

    /**
     * 接口说明：更新用户头像
     * 1. 如果头像图片像素为空，则根据头像ID修改头像；
     * 2. 如果头像图片像素不为空，则根据图片像素修改头像；
     *
     * @param avatarBitmap 头像图片像素
     * @param avatarId     头像id
     * @param sessionToken 中台会话令牌
     * @param action       动作
     * @param callback     回调
     */
    public void updateAvatarWithSuggestion(Bitmap avatarBitmap, long avatarId, String sessionToken, int action, AccountResultCallback<AvatarUrlResponse> callback) {
        // Both branches use the same API name; only the payload differs. Example: a null bitmap
        // with avatarId 42 sends an AvatarSuggestRequest whose suggestAvatarId is 42, while a
        // non-null bitmap ignores avatarId and sends its Base64 text as avatarPic.
        if (avatarBitmap != null) {
            String avatarBase64 = BitmapUtil.toBase64(avatarBitmap);
            final String method = "user.personality.updateAvatarPic";
            AvatarUpdateRequest request = new AvatarUpdateRequest(avatarBase64, sessionToken, action);
            requestAsync(method, request, callback, AvatarUrlResponse.class);
        } else {
            final String method = "user.personality.updateAvatarPic";
            AvatarSuggestRequest request = new AvatarSuggestRequest(avatarId, sessionToken, action);
            requestAsync(method, request, callback, AvatarUrlResponse.class);
        }
    }

    /**
     * 接口说明：更新用户昵称
     *
     * @param sessionToken 中台会话令牌
     * @param nickname     用户昵称
     * @param action       动作
     * @param callback     回调
     */
    public void updateNickName(String sessionToken, String nickname, int scene, int action, AccountResultCallback callback) {
        final String method = "user.personality.updateNickName";
        SceneLoginRequest request = new SceneLoginRequest(sessionToken, nickname, scene, action);
        // clazz is null, so requestSync skips parsing and the callback always receives null data;
        // success, code and message carry the whole outcome.
        requestAsync(method, request, callback, null);
    }

    /**
     * 接口说明：获取用户昵称推荐信息
     *
     * @param sessionToken 中台会话令牌
     * @param callback     回调
     */
    public void getSuggestInfo(String sessionToken, AccountResultCallback<NickNameSuggestion> callback) {
        final String method = "user.personality.getSuggestInfo";
        requestAsync(method, new TicketSourceRequest(sessionToken), callback, NickNameSuggestion.class);
    }

    /**
     * 接口说明：获取用户信息质量
     *
     * @param method       场景 ugc / reg
     * @param sessionToken 中台会话令牌
     * @param callback     回调
     */
    public void getNeedSetInfo(String method, String sessionToken, AccountResultCallback<GetNeedSetInfo> callback) {
        // The API name needs its own variable because the parameter named method already holds the
        // scene, such as NeedSetInfoRequest.SCENE_UGC or SCENE_REG.
        final String jsonMethod = "user.personality.getNeedSetInfo";
        requestAsync(jsonMethod, new NeedSetInfoRequest(method, sessionToken), callback, GetNeedSetInfo.class);
    }

    /**
     * 通过手机认证登录
     *
     * @param action   动作
     * @param callback 结果回调
     */
    public void loginWithMobileAuth(String authType, String authToken, String vendorName, int action, String from, AccountResultCallback<PermitLoginResponse> callback) {
        final String method = "account.moblie.loginWithMobileAuth";
        // MobileAuthRequest takes from before action, unlike this method's parameter order, and
        // sends a null datagram.
        requestAsync(method, new MobileAuthRequest(authType, authToken, vendorName, from, action), callback, PermitLoginResponse.class);
    }

    /**
     * Forwards all four ApiResponse fields to callback from inside the submitted task, so the
     * callback runs wherever TaskPool runs that task, not necessarily on the caller's thread. With
     * a null callback the request and any failure report still happen; only the result is dropped.
     */
    private <T> void requestAsync(final String apiName, final BaseModel model, final AccountResultCallback<T> callback, final Class<T> clazz) {
        TaskPool.execute(TaskMode.NETWORK, new Runnable() {
            @Override
            public void run() {
                ApiResponse<T> response = requestSync(apiName, model, clazz);
                if (callback != null) {
                    callback.onResult(response.success, response.code, response.message, response.data);
                }
            }
        });
    }

    /**
     * Data is parsed whenever clazz is non-null, whether or not the request succeeded. A failure
     * is reported before the wrapper is built, so the report always precedes the callback.
     */
    private <T> ApiResponse<T> requestSync(String apiName, BaseModel model, Class<T> clazz) {
        Response response = ApiRequest.requestWithModel(apiName, model);
        boolean isRequestSuccess = response.isSuccess();
        int code = response.getCode();
        String message = response.getDesc();
        JSONObject data = response.getData();
        T bean = clazz == null ? null : JsonUtil.fromJson(data, clazz);
        if (!isRequestSuccess) {
            reportError(code, message);
        }
        return new ApiResponse<>(isRequestSuccess, code, message, bean);
    }

    /**
     * Each failed request passes its code and message to LoginManager.reportEvent; this is the
     * only reporting hook in the class.
     */
    private void reportError(int code, String message) {
        LoginManager.reportEvent(code, message);
    }

    /**
     * Final-field result holder used by both the sync and async paths; data is null when no class
     * was requested.
     */
    class ApiResponse<T> {
        final boolean success;
        final int code;
        final String message;
        final T data;

        ApiResponse(boolean success, int code, String message, T data) {
            super();
            this.success = success;
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }
}
