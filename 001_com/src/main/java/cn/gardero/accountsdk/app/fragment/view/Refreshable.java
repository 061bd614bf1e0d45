/*
 * Single-method contract for anything that can be told to refresh.
 */
package cn.gardero.accountsdk.app.fragment.view;

public interface Refreshable {

    void refresh();

}
