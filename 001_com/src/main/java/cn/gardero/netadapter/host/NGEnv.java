/*
 * Lists the network environments, each with a numeric mode and a display alias, and checks whether
 * a string names one of them.
 */
package cn.gardero.netadapter.host;

import android.text.TextUtils;

public enum NGEnv {
    ONLINE(0, "线上"),
    PREPARE(1, "预发"),
    TEST(2, "日常"),
    TEST_SANDBOX(3, "沙盒"),

    MOCK(4, "MOCK");

    private int mode;
    private String alias;

    NGEnv(int mode, String alias) {
        this.mode = mode;
        this.alias = alias;
    }

    public int getMode() {
        return mode;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Matches constant names exactly and with case, so "TEST" gives true while "test" or null
     * gives false.
     */
    public static boolean contains(String env) {
        for (NGEnv ngEnv : NGEnv.values()) {
            if (TextUtils.equals(ngEnv.name(), env)) {
                return true;
            }
        }
        return false;
    }
}
