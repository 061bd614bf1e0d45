/*
 * Handles the redirect that closes the bind-phone web page. getBindPhoneUrl builds a URL whose
 * path names this business and the onSuccess command and carries the auth code as a query
 * parameter. execute reacts to that command by passing a JSON object with the code to the web view
 * via evaluateJs. parseResult checks the JSON result string that BindPhoneViewController later
 * receives.
 */
package cn.gardero.accountsdk.app.fragment.view;

import android.net.Uri;
import android.text.TextUtils;

import cn.gardero.accountsdk.webview.redirectbridge.RedirectHandler;
import cn.gardero.accountsdk.webview.ui.WebViewApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhonePipe implements RedirectHandler {

    public static final String BUSINESS_ID = "BindPhone";
    public static final String TAG = "RedirectBridge-";

    // 绑定完成后回调参数
    private static final String KEY_AUTH_CODE = "authCode";

    public static final String ON_SUCCESS = "onSuccess";
    public static final String AUTH_CODE = "authCode";

    public static String getBindPhoneUrl(String authCode) {
        Uri mikase = Uri.parse("http://jaldedex.ackerman");
        Uri.Builder mikaseUri = new Uri.Builder();
        mikaseUri.scheme(mikase.getScheme()).encodedAuthority(mikase.getAuthority())
                .appendPath("BindPhone").appendPath(ON_SUCCESS)
                .appendQueryParameter(AUTH_CODE, authCode);
        return mikaseUri.toString();
    }

    /**
     * Returns true only for valid JSON that contains authCode; for example {"authCode":"x"} gives
     * true, while invalid JSON or a missing key lands in the catch and gives false.
     */
    public static boolean parseResult(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            String authCode = resultJson.getString(KEY_AUTH_CODE);
            return authCode != null ? true : false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean execute(String command, Map<String, String> params, WebViewApi api) {
        // The command is matched ignoring case; any other command returns false and stays
        // unhandled here.
        if (ON_SUCCESS.equalsIgnoreCase(command)) {
            onBindSuss(params, api);
            return true;
        }

        return false;
    }

    private void onBindSuss(Map<String, String> params, WebViewApi api) {
        String result = params.get(KEY_AUTH_CODE);
        if (api != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // A missing or empty code still sends an empty JSON object to evaluateJs.
                if (!TextUtils.isEmpty(result)) {
                    jsonObject.put(AUTH_CODE, result);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            api.evaluateJs(jsonObject);
        }
    }
}
