/*
 * Runs a WeChat OAuth login inside a login fragment. onCreate copies the app id and extra from the
 * WECHAT login entry, and startLogin registers the SDK client and sends an auth request tagged
 * with a random state. The response comes back as a local broadcast carrying the activity's new
 * intent, which handleIntent passes to the SDK. A matching state leads handleAuthCode to build the
 * token URL. AccessTokenRequester fetches it on the network pool and posts the parsed result back
 * on the UI pool. Every outcome goes through LoginCallbackProxy, which drops results once
 * onDestroy cancels a pending request.
 */
package cn.gardero.accountsdk.app.fragment.thirdparty;

import cn.gardero.accountsdk.app.R;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.gardero.accountsdk.app.AccountContext;
import cn.gardero.accountsdk.app.fragment.model.LoginParamFactory;
import cn.gardero.accountsdk.app.fragment.model.ThirdPartyLoginViewModel;
import cn.gardero.accountsdk.base.taskpool.TaskMode;
import cn.gardero.accountsdk.base.taskpool.TaskPool;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginType;
import cn.gardero.accountsdk.library.network.http.HttpResponse;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renlaro.app.libraries.channel.ChannelLogger;
import com.renlaro.app.libraries.channel.LoginEntry;
import com.renlaro.app.libraries.channel.LoginListener;
import com.renlaro.app.libraries.channel.RequestFactory;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLoginFragment extends BaseThirdPartyLoginFragment<ThirdPartyLoginViewModel> {

    /**
     * Log tag for ChannelLogger; every log call is guarded by isEnabled.
     */
    private static final String TAG = "WechatAccount";
    /**
     * Created lazily in startLogin and cleared in onDestroy; handleIntent ignores any response
     * while this is null, so a response that arrives after destroy is dropped.
     */
    private IWXAPI wxApi;

    /**
     * Replaced on every startLogin, so only the latest attempt's listener receives results.
     */
    private WeChatLoginFragment.LoginCallbackProxy callbackProxy;

    private String wechatPackage = "com.tencent.mm";
    private String wechatName = "微信";
    /**
     * Random UUID sent with each request, cleared once a successful response matches it, so a
     * second delivery of the same response falls into the cancel branch instead of exchanging the
     * code twice.
     */
    private String requestState;
    /**
     * These three are written by handleTokenJson; optString and optLong give empty strings and
     * zero when the keys are missing.
     */
    private String openId;
    private String accessToken;
    private long expiresIn;

    /**
     * Kept so onDestroy unregisters with the same context that registered; if getContext returned
     * null, neither registration nor unregistration happens.
     */
    @Nullable
    private Context appContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first WECHAT entry wins; with no such entry setAppInfo is never called here.
        for (LoginEntry entry : AccountContext.getInstance().getLoginEntries()) {
            if (entry.loginType == LoginType.WECHAT) {
                setAppInfo(entry.accountValue, entry.extra);
                break;
            }
        }
    }

    @Override
    String getLoginName() {
        return wechatName;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appContext = getContext();
        if (appContext != null) {
            // Registration happens only after the activity exists, so a response broadcast before
            // onActivityCreated is not received.
            LocalBroadcastManager.getInstance(appContext).registerReceiver(authReceiver,
                new IntentFilter("cn.gardero.accounts.inner.notification_on_activity_new_intent"));
        }

    }

    @Override
    protected LoginType getLoginType() {
        return LoginType.WECHAT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appContext != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(authReceiver);
        }
        // Nulling the client makes any later handleIntent a no-op.
        wxApi = null;
        // cancel() marks the proxy and reports one cancellation, so a token request still in
        // flight cannot deliver success or failure afterwards.
        if (callbackProxy != null && isRequestPending()) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "onDestroy > forceStop()");
            }
            callbackProxy.cancel();
        }
    }

    @Override
    protected void startLogin(Activity activity, ThirdPartyLoginCallback listener) {
        if (activity == null) {
            return;
        }
        // The client is created and registered once per fragment and reused for later login
        // attempts.
        if (wxApi == null) {
            //注册weixin API
            wxApi = WXAPIFactory.createWXAPI(activity, getAppId(), true);
            wxApi.registerApp(getAppId());
        }
        // A fresh proxy per attempt, so a cancelled earlier proxy cannot block this one.
        callbackProxy = new LoginCallbackProxy(listener);

        //send oauth request
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A new state per request; handleAuthResponse compares the response's state against it.
        requestState = UUID.randomUUID().toString();
        req.state = requestState;
        // The result arrives later, through authReceiver and handleIntent, not from this call.
        wxApi.sendReq(req);
    }

    @Override
    protected String getWechatPackage() {
        return wechatPackage;
    }

    /**
     * The context comes from the broadcast receiver and is later used for resources and for
     * AccessTokenRequester's error strings.
     */
    protected void handleIntent(final Context context, final Intent intent) {
        if (wxApi == null) {
            return;
        }
        wxApi.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp baseResp) {
                // Only SendAuth responses are handled; any other response type is ignored.
                if (baseResp instanceof SendAuth.Resp) {
                    handleAuthResponse((SendAuth.Resp)baseResp);
                }
            }

            private void handleAuthResponse(SendAuth.Resp baseResp) {
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // Only ERR_OK with a matching state continues to the token exchange.
                        // Example: a request sent with state "s1" and a response carrying "s1"
                        // proceeds, while a response carrying any other value, or arriving after
                        // the state was cleared, is reported as cancelled.
                        if (requestState != null && requestState.equals(baseResp.state)) {
                            requestState = null;
                            handleAuthCode(context, baseResp.code);
                        } else if (callbackProxy != null) {
                            callbackProxy.onLoginCancelled("wechat");
                        }
                        break;
                    // User cancel, auth denied and every other error code all end in
                    // onLoginCancelled; none of them reports onLoginFailed.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        if (callbackProxy != null) {
                            callbackProxy.onLoginCancelled("wechat");
                        }
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    default:
                        if (callbackProxy != null) {
                            callbackProxy.onLoginCancelled("wechat");
                        }
                        break;
                }
            }
        });
    }

    BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The bridge extra holds the intent the activity received, which the SDK needs to
            // decode the response.
            Intent newIntent = intent.getParcelableExtra("notification_bridge_intent");
            handleIntent(context, newIntent);
        }
    };

    /**
     * Returns without notifying the proxy when the context is null.
     */
    private void handleAuthCode(Context context, String authCode) {
        if (context == null) {
            return;
        }
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo(TAG, "enter wechatHandleIntent");
        }
        Resources resources = context.getResources();
        // The URL comes from a format string resource filled with app id, app secret and auth
        // code, in that order.
        String url = resources.getString(R.string.ac_wechat_auth_url,
            getAppId(),
            getAppSecret(), authCode);
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo(TAG, "enter wechatHandleIntent request access token");
        }
        AccessTokenRequester requester = new AccessTokenRequester(context);
        requester.requestAccessToken(url);
    }

    /**
     * Performs the token request on the NETWORK pool, then posts every outcome to the UI pool, so
     * handleTokenJson and onRequestFailed touch fragment fields and callbackProxy only from there.
     */
    class AccessTokenRequester {

        /**
         * Used only to load the error message string shown on failure.
         */
        final Context appContext;

        AccessTokenRequester(Context context) {
            this.appContext = context;
        }

        public void requestAccessToken(final String url) {
            TaskPool.execute(TaskMode.NETWORK, new Runnable() {
                @Override
                public void run() {
                    try {
                        // Plain GET with an empty body; the full query is already in the URL.
                        HttpResponse response = RequestFactory.buildGetRequest(url, new byte[0]);
                        // The response message is passed along to failure handling, where it is
                        // only logged.
                        String code = response.getMessage();
                        if (response.isSuccess()) {
                            // The body is decoded with the platform default charset before JSON
                            // parsing.
                            JSONObject responseJson = new JSONObject(new String(response.getBody()));
                            notifyTokenReceived(responseJson);
                        } else {
                            reportFailure(code);
                        }

                    } catch (IOException ioException) {
                        // I/O and JSON errors both end in reportFailure with an empty message, and
                        // so in error code -104.
                        ioException.printStackTrace();
                        reportFailure("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        reportFailure("");
                    }
                }
            });

        }

        private void notifyTokenReceived(final JSONObject responseJson) {
            TaskPool.execute(TaskMode.UI, new Runnable() {
                @Override
                public void run() {
                    handleTokenJson(responseJson);
                }
            });

        }

        private void handleTokenJson(final JSONObject responseJson) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "enter wechatHandleIntent onRequestSuccess");
            }
            // Missing keys give empty strings, which route to the failure branch with code -102.
            accessToken = responseJson.optString("access_token");
            openId = responseJson.optString("openid");
            expiresIn = responseJson.optLong("expires_in");
            if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
                if (callbackProxy != null) {
                    // -102 marks a reply without a token or openid, while -104 in onRequestFailed
                    // covers transport and parse failures.
                    callbackProxy.onLoginFailed("wechat", appContext.getString(R.string.ac_login_wechat_access_token_error), -102);
                    if (ChannelLogger.isEnabled()) {
                        ChannelLogger.logInfo(TAG, "enter wechatHandleIntent onRequestSuccess onLoginFailed");
                    }
                }
            } else {
                if (callbackProxy != null) {
                    // Only the token and openid go into the login parameter; expiresIn is not
                    // passed on.
                    callbackProxy.onLoginSuccess(LoginParamFactory.create(LoginType.WECHAT, accessToken, openId));
                }
            }
        }

        /**
         * Moves failure handling onto the UI pool, like notifyTokenReceived does for success.
         */
        private void reportFailure(final String code) {
            TaskPool.execute(TaskMode.UI, new Runnable() {
                @Override
                public void run() {
                    onRequestFailed(code);
                }
            });
        }

        private void onRequestFailed(String msgInfo) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "enter wechatHandleIntent onRequestFailed:" + msgInfo);
            }
            if (callbackProxy != null) {
                callbackProxy.onLoginFailed("wechat", appContext.getString(R.string.ac_login_wechat_access_token_error), -104);
            }
        }

    }

    /**
     * Sits between the WeChat flow and the caller's listener. After cancel(), all three callbacks
     * are swallowed, and a null delegate is tolerated throughout.
     */
    class LoginCallbackProxy implements LoginListener {

        final LoginListener delegate;
        /**
         * Set only by cancel() and never reset.
         */
        boolean cancelled;

        LoginCallbackProxy(LoginListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onLoginSuccess(LoginInfo loginInfo) {
            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "LoginCallbackProxy > onLoginSuccess()");
            }
            if (!cancelled && delegate != null) {
                if (ChannelLogger.isEnabled()) {
                    ChannelLogger.logInfo(TAG, "LoginCallbackProxy > onLoginSuccess >>>");
                }
                delegate.onLoginSuccess(loginInfo);
            }
        }

        @Override
        public void onLoginFailed(String accountType, String message, int errorCode) {
            if (!cancelled && delegate != null) {
                delegate.onLoginFailed(accountType, message, errorCode);
            }
        }

        @Override
        public void onLoginCancelled(String accountType) {
            if (!cancelled && delegate != null) {
                delegate.onLoginCancelled(accountType);
            }
        }

        /**
         * Reports cancellation straight to the delegate, bypassing the flag, so the listener hears
         * about it even though later callbacks are dropped; calling cancel twice reports it twice.
         */
        void cancel() {
            cancelled = true;
            if (delegate != null) {
                delegate.onLoginCancelled("wechat");
            }
        }
    }
}
