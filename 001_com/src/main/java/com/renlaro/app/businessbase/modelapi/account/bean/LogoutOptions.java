/*
 * Holds the options for a logout request: a name and a forced flag. createForced builds the plain
 * item through create and then sets the flag on it.
 */
package com.renlaro.app.businessbase.modelapi.account.bean;

import android.text.TextUtils;

public class LogoutOptions {

    protected String name;

    /**
     * Defaults to false, so create() gives an item that is not forced.
     */
    protected boolean forced;

    public static LogoutOptions create(String name) {
        return new LogoutOptions().setName(name);
    }

    public static LogoutOptions createForced(String name, boolean forced) {
        LogoutOptions item = create(name);
        item.forced = forced;
        return item;
    }

    public LogoutOptions setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        // A null or empty name is reported as unknown, as in LoginOptions.
        return TextUtils.isEmpty(name) ? "unknown" : name;
    }

    public boolean isForced() {
        return forced;
    }

}
