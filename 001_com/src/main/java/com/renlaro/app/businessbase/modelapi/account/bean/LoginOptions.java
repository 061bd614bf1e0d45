/*
 * Holds the options for a login request, made only through create(name) since the constructor is
 * private. setName returns the same object so calls can chain, and the public flags are then set
 * directly.
 */
package com.renlaro.app.businessbase.modelapi.account.bean;

import android.text.TextUtils;

public class LoginOptions {

    protected String name;

    public String serviceTicket;

    public boolean autoLogin = false;

    public boolean enabled = true;

    public boolean switchLogin = false;

    private LoginOptions() {}

    public static LoginOptions create(String name) {
        return new LoginOptions().setName(name);
    }

    /**
     * A switch login only when marked switchLogin and the ticket is neither null nor empty.
     */
    public boolean isSwitchLogin() {
        return switchLogin && !TextUtils.isEmpty(serviceTicket);
    }

    public LoginOptions setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        // A null or empty name is reported as unknown, so callers never get an empty label.
        return TextUtils.isEmpty(name) ? "unknown" : name;
    }

}
