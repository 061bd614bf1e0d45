/*
 * Callback through which LineMeController's dial, answer and confirm calls report an ErrorInfo.
 */
package com.renlaro.app.businessbase.modelapi.lineme;

public interface ErrorInfoCallback {
    void onResult(ErrorInfo errorInfo);
}
