package com.renlaro.app.libraries.channel;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Runs after attach and sets two bits in the wrapper's mPrivateFlags.
 */
final class PrivateFlagsRunnable implements Runnable {

    final ColorOsWindowManagerProxy owner;
    final View view;

    PrivateFlagsRunnable(ColorOsWindowManagerProxy owner, View view) {
        super();
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            // The field is looked up three classes above the wrapper's class. If the hierarchy
            // differs, the exception is caught and logged.
            Field field = view.getParent().getClass()
                    .getSuperclass()
                    .getSuperclass()
                    .getSuperclass()
                    .getDeclaredField("mPrivateFlags");
            field.setAccessible(true);
            field.set(view.getParent(), Integer.valueOf(((Integer) field.get(view.getParent())).intValue() | 2 | 16));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
