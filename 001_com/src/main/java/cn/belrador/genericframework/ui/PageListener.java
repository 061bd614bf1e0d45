/*
 * Callback that receives a fragment once loadFragmentAsync has built it, on the main thread.
 */
package cn.belrador.genericframework.ui;

public interface PageListener {
    public void onLoadFragment(BaseFragment fragment);
}
