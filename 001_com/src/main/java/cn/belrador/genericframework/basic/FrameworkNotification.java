package cn.belrador.genericframework.basic;

import android.os.Bundle;

/**
 * Named event with an optional Bundle payload. Observers are matched by name only.
 */
public class FrameworkNotification {
    public String name;
    public Bundle data;

    public FrameworkNotification(String name, Bundle data) {
        this.name = name;
        this.data = data;
    }

    public FrameworkNotification(String name) {
        this(name, null);
    }

    public static FrameworkNotification create(String name, Bundle data) {
        return new FrameworkNotification(name, data);
    }

    public static FrameworkNotification createWithoutData(String name) {
        return new FrameworkNotification(name);
    }
}
