/*
 * Result hook implemented by BaseFragment and BaseDialogFragment. ResultCallback stores the last
 * Bundle passed to setResult and hands it to the abstract onResult when deliver is called, passing
 * null if none was set.
 */
package cn.gardero.accountsdk.app.uikit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

public interface FragmentResultListener {

    void onResult(Bundle args);

    public abstract class ResultCallback {

        private Bundle result;

        public void setResult(Bundle result) {
            this.result = result;
        }

        public Bundle getResult() {
            return result;
        }

        public void deliver() {
            onResult(result);
        }

        /**
         * @param result 若前一个页面主动调用{@link BaseFragment#onResult(Bundle)}则result为回调值，否则为空
         */
        public abstract void onResult(@Nullable Bundle result);
    }
}
