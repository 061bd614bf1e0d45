/*
 * Single callback for passing a message string to show.
 */
package cn.gardero.accountsdk.app.fragment.view;

public interface MessageCallback {

    void showMessage(String message);

}
