package com.taobao.tao.image;

/**
 * Stand-in for the image adapter's log switch (not served): keeps the level only.
 */
public final class d {
    public static int level;

    private d() {
    }

    public static void a(int logLevel) {
        level = logLevel;
    }
}
