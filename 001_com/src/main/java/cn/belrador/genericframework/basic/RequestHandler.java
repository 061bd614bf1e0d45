/*
 * Declares two request forms: opening a named page with a result listener, and a data call whose
 * answer comes back as a Bundle.
 */
package cn.belrador.genericframework.basic;

import android.os.Bundle;

public interface RequestHandler {
    void requestPage(String pageName, Bundle requestData, IResultListener listener);

    Bundle requestData(String methodName, Bundle requestData);
}
