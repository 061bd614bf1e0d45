/*
 * Shows short toasts through the Context held by the AccountContext singleton and does nothing
 * when that Context is null. showToastRes first resolves a string resource id.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.widget.Toast;

import cn.gardero.accountsdk.app.AccountContext;

public class ToastUtil {

    public static void showToast(String msg) {
        Context context = AccountContext.getInstance().getContext();
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastRes(int msg) {
        Context context = AccountContext.getInstance().getContext();
        if (context != null) {
            // An id with no matching string makes getString throw Resources.NotFoundException.
            Toast.makeText(context, context.getResources().getString(msg), Toast.LENGTH_SHORT)
                .show();
        }
    }
}
