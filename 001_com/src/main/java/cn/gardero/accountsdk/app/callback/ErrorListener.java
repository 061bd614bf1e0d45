/*
 * Reports an outcome: onSuccess, or onFail with a message and numeric code.
 */
package cn.gardero.accountsdk.app.callback;

public interface ErrorListener {

    void onSuccess();

    void onFail(String errMsg, int code);

}
