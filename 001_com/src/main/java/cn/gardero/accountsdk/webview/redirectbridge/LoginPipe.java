/*
 * Handles the "login" business of the redirect bridge. execute picks a method by action name and
 * reads the URL query values from the map. The method answers through webViewApi.onResult with a
 * JSON object built from those values. A successful mobile check also sends a local broadcast
 * asking for the phone login view, pre-filled with the number. RedirectBridge creates a fresh
 * instance for each URL, so no state is kept between calls.
 */
package cn.gardero.accountsdk.webview.redirectbridge;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.gardero.accountsdk.app.fragment.LoginViewType;
import cn.gardero.accountsdk.webview.ui.WebViewApi;

import com.renlaro.app.libraries.channel.SdkAppContext;
import com.renlaro.app.libraries.channel.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPipe implements RedirectHandler {

  /**
   * Key under which RedirectBridge registers this class; it must equal the first path segment of a
   * bridge URL.
   */
  public static final String BUSINESS_ID = "login";
  public static final String AUTH_CODE = "auth_code";
  public static final String ON_RECHECK_SUCCESS = "onRecheckSuccess";
  public static final String TAG = RedirectBridge.TAG;
  public static final String AUTH_MOBILE_CODE = "mobile_auth_code";
  public static final String AUTH_MOBILE_RESP_CODE = "code";
  public static final String AUTH_MOBILE_MOBILE = "mobile";
  public static final String AUTH_MOBILE_ERROR_MSG = "error_msg";
  public static final String ON_MOBILE_AUTH_SUCCESS = "onMobileAuthSuccess";
  private static final String KEY_AUTH_CODE = "authCode";

  @Override
  public boolean execute(String action, Map<String, String> map, WebViewApi webViewApi) {
    // Action names match ignoring case, so "onrechecksuccess" is also accepted; any other action
    // returns false and nothing is sent back to the page owner.
    if (ON_RECHECK_SUCCESS.equalsIgnoreCase(action)) {
      onRecheckSuss(map, webViewApi);
      return true;
    } else if (ON_MOBILE_AUTH_SUCCESS.equalsIgnoreCase(action)) {
      onMobileAuthSuccess(map, webViewApi);
      return true;
    }

    return false;
  }

  private void onMobileAuthSuccess(Map<String, String> pms, WebViewApi webViewApi) {
    LogUtils.info(TAG, "手机验证成功的时候webview回调给出authMobileCode");
    String authMobileCode = pms.get(AUTH_MOBILE_CODE);
    String respCode = pms.get(AUTH_MOBILE_RESP_CODE);
    String errorMsg = pms.get(AUTH_MOBILE_ERROR_MSG);
    String mobile = pms.get(AUTH_MOBILE_MOBILE);

    // The login view is requested only when the response code is exactly "0" and a number is
    // present; the result below is delivered either way.
    if (TextUtils.equals("0", respCode)
        && !TextUtils.isEmpty(mobile)) {
      notifyOpenPhoneLoginView(mobile);
    }

    if (webViewApi != null) {

      JSONObject obj = new JSONObject();
      try {

        // Only non-empty values are copied, so the JSON may hold any subset of the three keys, or
        // none.
        if (!TextUtils.isEmpty(authMobileCode)) {
          obj.put(AUTH_MOBILE_CODE, authMobileCode);
        }

        if (!TextUtils.isEmpty(respCode)) {
          obj.put(AUTH_MOBILE_RESP_CODE, respCode);
        }

        if (!TextUtils.isEmpty(errorMsg)) {
          obj.put(AUTH_MOBILE_ERROR_MSG, errorMsg);
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Called even when every value was missing, so the receiver can get an empty object.
      webViewApi.onResult(obj);
    }
  }

  private void notifyOpenPhoneLoginView(String mobile) {

    // Broadcast failures are only printed; the caller then still builds and sends the web result.
    try {
      String openViewAction = "cn.gardero.accounts.open_login_view";
      Intent intent = new Intent(openViewAction);
      intent.putExtra("accountType", LoginViewType.PHONE.typeName());
      intent.putExtra("loginName", mobile);

      LocalBroadcastManager
          .getInstance(SdkAppContext.getAppContext())
          .sendBroadcast(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void onRecheckSuss(Map<String, String> pms, WebViewApi webViewApi) {
    LogUtils.info(TAG, "挑战成功的时候webview回调给出auth_code");
    // The query key auth_code is handed back under the JSON key authCode.
    String authCode = pms.get(AUTH_CODE);
    if (webViewApi != null) {

      JSONObject obj = new JSONObject();
      try {
        if (!TextUtils.isEmpty(authCode)) {
          obj.put(KEY_AUTH_CODE, authCode);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      webViewApi.onResult(obj);
    }
  }

}
