package cn.belrador.genericframework.basic;

import android.os.Bundle;

/**
 * Named event with an optional Bundle payload. Observers are matched by name only.
 */
public class Notification2 {
    public String name;
    public Bundle data;

    public Notification2(String name, Bundle data) {
        this.name = name;
        this.data = data;
    }

    public Notification2(String name) {
        this(name, null);
    }

    public static Notification2 create(String name, Bundle data) {
        return new Notification2(name, data);
    }

    public static Notification2 createWithoutData(String name) {
        return new Notification2(name);
    }
}
