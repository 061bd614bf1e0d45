package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Adds the view with the params exactly as the caller prepared them.
 */
final class DefaultWindowManagerProxy implements WindowManagerProxy {

    /**
     * Static, so it is shared by every instance. It is taken from the first context's application
     * context.
     */
    private static WindowManager windowManager;

    @Override
    public final WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    @Override
    public final void addView(View view, WindowManager.LayoutParams layoutParams) {
        try {
            getWindowManager(view.getContext()).addView(view, layoutParams);
        } catch (Exception e) {
            // A failed add turns off forceCompat for all later adds, so the 2037 swap is not
            // retried.
            WindowManagerCompat.setForceCompat(false);
            // The type is restored on the caller's params object, so it can be reused with its
            // original type.
            if (layoutParams.type == 2037) {
                layoutParams.type = WindowManagerCompat.originalWindowType;
            }
            e.printStackTrace();
        }
    }

    @Override
    public final void updateViewLayout(View view, WindowManager.LayoutParams layoutParams) {
        try {
            getWindowManager(view.getContext()).updateViewLayout(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void removeView(View view) {
        try {
            // Removal is synchronous rather than deferred.
            getWindowManager(view.getContext()).removeViewImmediate(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
