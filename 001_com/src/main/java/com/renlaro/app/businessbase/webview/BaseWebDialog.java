/*
 * Bottom-sheet dialog whose content is a child WebViewFragment that loads the url from this
 * dialog's extras in fullscreen mode. The sheet's scroll and drag checks are answered from the
 * fragment's WebView, which is fetched lazily once the child has created it.
 */
package com.renlaro.app.businessbase.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.renlaro.app.businessbase.gundamadapter.BaseBizBottomSheetFragment;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.R;

public class BaseWebDialog extends BaseBizBottomSheetFragment {

    public WebView              webView;
    public WebViewFragment      webViewFragment;


    @Override
    protected void onSheetViewCreated(Bundle savedInstanceState) {
        super.onSheetViewCreated(savedInstanceState);
    }

    @Override
    protected View createSheetContent(ViewGroup container) {
        // The child fragment is placed into web_view_container inside the inflated root.
        // commitAllowingStateLoss lets the transaction run even after state has been saved.
        FrameLayout root = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.fragment_base_dialog, container, false);
        webViewFragment = new WebViewFragment();
        Bundle bundle = new BundleBuilder()
            .putString("url", BundleUtils.getString(getExtras(), "url"))
            .putBoolean("fullscreen", true)
            .getBundle();
        webViewFragment.setExtras(bundle);
        getChildFragmentManager().beginTransaction()
            .replace(R.id.web_view_container, webViewFragment).commitAllowingStateLoss();
        return root;
    }

    @Override
    public void onContentViewCreated() {

    }

    @Override
    protected boolean isContentScrolled() {
        // canScrollVertically(-1) is true when the page is not scrolled to its top; the result is
        // false while no WebView is available.
        ensureWebView();
        return webView != null ? webView.canScrollVertically(-1) : false;
    }

    @Override
    protected boolean canDragDown() {
        ensureWebView();
        return webView != null ? webView.canScrollVertically(1) : false;
    }

    /**
     * Caches the child's content view cast to WebView. While that view is still null, the lookup
     * is repeated on each call.
     */
    private void ensureWebView() {
        if (webView == null) {
            webView = (WebView) webViewFragment.getContentView();
        }
    }

}
