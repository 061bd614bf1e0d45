/*
 * Shows short or long toasts from text or a string resource id, from any thread. Every public
 * method funnels into showToast, which reposts itself when called off the main looper and falls
 * back to the AppContext context when given none.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    public static void ignoreMessage(String str) {}

    public static void showAppShortToast(String message) {
        Context context = AppContext.getInstance().getContext();
        showShortToast(context, message);
    }

    public static void showAppShortToastRes(int messageId) {
        Context context = AppContext.getInstance().getContext();
        showShortToastRes(context, messageId);
    }

    public static void showShortToast(Context context, String message) {
        showToast(context, message, false);
    }

    public static void showShortToastRes(Context context, int messageId) {
        // The int id is boxed to Integer, which is what makes showToast treat it as a resource id.
        showToast(context, messageId, false);
    }

    public static void showLongToast(Context context, String message) {
        showToast(context, message, true);
    }

    public static void showLongToastRes(Context context, int messageId) {
        showToast(context, messageId, true);
    }

    private static void showToast(Context context, final Object message, final boolean showLong) {
        // Off the main looper, the same call is wrapped in a Runnable and handed to
        // AppTaskExecutor.postToMainThread.
        if (Looper.myLooper() != Looper.getMainLooper()) {

            final Context ctx = context;

            AppTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(ctx, message, showLong);
                }
            });

        } else {
            // Any exception from building or showing the toast is swallowed, so a failed toast is
            // silent.
            try {
                if (context == null) {
                    context = AppContext.getInstance().getContext();
                }

                if (message instanceof Integer) {
                    // 如果是资源Id
                    Toast.makeText(context, (Integer)message, showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)
                        .show();
                } else {
                    // Any other object is shown through toString, and null is passed on as null
                    // text.
                    Toast.makeText(context, message == null ? null : message.toString(),
                        showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ignore) {
            }
        }
    }
}
