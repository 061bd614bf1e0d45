package cn.gardero.accountsdk.app.callback;

import android.content.Context;

/**
 * Paired hooks; each onAttach is expected to be matched by an onDetach with the same context.
 */
public interface ContextLifecycle {

    void onAttach(Context context);

    void onDetach(Context context);

}
