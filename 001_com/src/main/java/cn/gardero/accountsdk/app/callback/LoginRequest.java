/*
 * Describes how a login page should be opened. The source is given at construction, and an
 * optional scene, redirect URL, cancelable flag, mode and string extras are set through setters
 * that return this for chaining. toBundle exports only the extras.
 */
package cn.gardero.accountsdk.app.callback;

import android.os.Bundle;

import java.util.HashMap;

public class LoginRequest {
    public static final String PAGE_LOGIN_MAIN = "p_login_main";
    public static final String PAGE_BIND_PHONE = "p_bd_phone";

    public static final int PAGE_LOGIN_DEFAULT = 1;

    private boolean cancelable;
    private String scene;
    private String source;
    private String redirectUrl;
    /**
     * Starts at PAGE_LOGIN_DEFAULT (1), and setMode accepts any int without checking it.
     */
    private int mode = PAGE_LOGIN_DEFAULT;

    private HashMap<String, String> extras = new HashMap<>();

    public LoginRequest(String source) {
        this.source = source;
    }

    public String getScene() {
        return scene;
    }

    public LoginRequest setScene(String scene) {
        this.scene = scene;
        return this;
    }

    public LoginRequest putExtra(String key, String value) {
        // A repeated key overwrites the earlier value, and the HashMap also accepts null keys and
        // values.
        extras.put(key, value);
        return this;
    }

    public LoginRequest setRedirectUrl(String url) {
        redirectUrl = url;
        return this;
    }

    /**
     * 默认为false，可控登录界面是否可取消
     */
    public LoginRequest setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public LoginRequest setMode(int mode) {
        this.mode = mode;

        return this;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        // Only extras are copied; source, scene, redirect URL, cancelable and mode are left out of
        // the bundle.
        for (String key : extras.keySet()) {
            bundle.putString(key, extras.get(key));
        }

        return bundle;
    }

    public String getSource() {
        return source;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public int getMode() {
        return mode;
    }
}
