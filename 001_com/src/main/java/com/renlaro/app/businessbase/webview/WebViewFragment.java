/*
 * Hosts a WebView inside a fragment with a toolbar and a loading, error or content state view, and
 * loads a URL taken from the fragment's extras. onCreate reads the url (or target), post data,
 * fullscreen, dark style and title. onContentViewCreated then builds the toolbar and state view,
 * configures the WebView, installs the page and chrome clients and the JS bridge, creates the
 * loader and starts the first load. Page callbacks record error codes and a title flag, and these
 * decide whether the state view ends on content or on an error. Native results reach the page as
 * JSBridge scripts, pageUrl limits which pages may call native code, and each stage logs elapsed
 * time from loadStartTime.
 */
package com.renlaro.app.businessbase.webview;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlaro.app.businessbase.adapter.net.state.NetworkStateHelper;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.ItemSpace;
import com.renlaro.app.businessbase.ui.toolbar.ItemText;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.businessbase.webview.loader.LoaderFactory;
import com.renlaro.app.businessbase.webview.loader.ReadModeUrlLoader;
import com.renlaro.app.businessbase.webview.loader.UrlLoader;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BridgeDispatcher;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelIdProvider;
import com.renlaro.app.libraries.channel.CssRuleProvider;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.R;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * web fragment with toolbar and statecontainer
 */
public final class WebViewFragment extends BaseBridgeSourceFragment {
    /**
     * Looked up in injectHostContext, so it stays null until onContentViewCreated runs; several
     * methods null-check it for that reason.
     */
    private WebView webView;
    private Toolbar toolbar;

    /**
     * Created from the "mode" extra in onContentViewCreated; shouldOverrideUrlLoading and non-POST
     * loadUrl calls delegate loading to it.
     */
    private UrlLoader loader;

    /**
     * Set in onCreate after appendBundleToUrl, then replaced by each non-empty loadUrl call;
     * finishPage reloads whatever this holds.
     */
    private String url;
    /**
     * Written by loadUrl and onPageStarted, and read in invokeNative, which the WebView calls on
     * its bridge thread rather than the UI thread.
     */
    private volatile String pageUrl;// 当前页面的地址，JS 桥只对 H5 站点的页面开放
    /**
     * When non-empty, every loadUrl call posts these bytes to the url instead of going through the
     * loader.
     */
    private String postData;
    private boolean fullscreen;
    private boolean darkStyle;// 是否深色背景
    private String title;

    /**
     * True from onPageStarted until onPageFinished; while true, shouldOverrideUrlLoading skips
     * Navigation action parsing and onReceivedTitle acts on titles.
     */
    private boolean pageLoading;
    /**
     * Non-null means the main document failed; cleared on page start and after loadUrl, and read
     * by onPageFinished to choose the error state.
     */
    private Integer mainFrameErrorCode;
    private String mainFrameErrorReason;
    private Integer lastResErrorCode;// 页面上所有资源请求最后一次出错的 http code
    private StateView stateView;
    private BackHandler backHandler;
    private Observer<String> titleObserver;

    /**
     * Set once a usable title has already switched the view to content, so onPageFinished leaves
     * the state view alone.
     */
    private boolean titleReceived;
    /**
     * Captured in onCreate; every timing log reports duration as the current time minus this
     * value.
     */
    private long loadStartTime;

    public WebView getWebView() {
        return webView;
    }

    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    /**
     * Delivers a bridge result by calling JSBridge.onCallback with the callback id and the data as
     * JSON, or {} when data is null. The id is spliced in unquoted, so it is read as a JavaScript
     * expression. The guard makes the script a no-op on pages without JSBridge.
     */
    @Override
    public void onEvent(String callbackId, Object data) {
        LogFacade.debugObject("BaseWebViewFragment, onBridgeCallback callbackId=" + callbackId + ", data=" + data);
        evaluateJs("if(window.JSBridge && JSBridge.onCallback) JSBridge.onCallback(" + callbackId + ","
            + (data == null ? "{}" : JsonUtils.toJson(data)) + ")");
    }

    /**
     * Sends an event to JSBridge.onEvent. eventType is wrapped in single quotes, and data and
     * callbackId are serialized to JSON, with null becoming {}. For example, type "x" with null
     * data and id produces JSBridge.onEvent('x',{},{}).
     */
    @Override
    public void onEventWithData(String eventType, Object data, Object callbackId) {
        LogFacade.debugObject("BaseWebViewFragment, onBridgeEvent eventType=" + eventType + ", data=" + data);
        evaluateJs("if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('" + eventType + "',"
            + (data == null ? "{}" : JsonUtils.toJson(data)) + "," + (callbackId == null ? "{}" : JsonUtils.toJson(callbackId))
            + ")");
    }

    /**
     * Adds "post_data" to the keys the parent reserves; every other key falls through to the
     * parent's rule.
     */
    @Override
    protected boolean isReservedKey(String key) {
        if ("post_data".equals(key)) { return true; }
        return super.isReservedKey(key);
    }

    /**
     * Lets a host claim a back press before Navigation.goBack is tried; it is consulted only in
     * isAttached.
     */
    public interface BackHandler {
        /**
         * 是否拦截页面回退
         *
         * @return true表示已拦截处理，false则继续执行页面回退
         */
        boolean handleBack();
    }

    public void setTitleObserver(Observer<String> titleObserver) {
        this.titleObserver = titleObserver;
    }

    @Override
    public View getContentView() {
        return webView;
    }

    /**
     * Consumes the back press when the WebView has history. goBack is tried, and if it throws, the
     * page is reloaded instead; either way true is returned. Returns false before the view exists
     * or when there is no history.
     */
    @Override
    public boolean interceptBackPress() {
        if (webView != null && webView.canGoBack()) {
            try {
                webView.goBack();
            } catch (Exception e) {
                LogFacade.errorObject(e);
                webView.reload();
            }
            return true;
        }
        return false;
    }

    /**
     * Runs page-level back navigation: a registered BackHandler may consume it, otherwise the
     * result of Navigation.goBack is returned.
     */
    @Override
    public boolean isAttached() {
        if (backHandler != null) {
            if (backHandler.handleBack()) { return true; }
        }
        return Navigation.goBack();
    }

    /**
     * Reloads the stored url through loadUrl, which also puts the state view back to loading; the
     * error view's retry button calls this. Does nothing before the WebView exists.
     */
    @Override
    public void finishPage() {
        if (webView != null) {
            loadUrl(this.url);
        }
    }

    /**
     * Reads all configuration from the extras once. "target" is used only when "url" is empty, and
     * dark_style defaults to true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getExtras();
        String url = BundleUtils.getString(bundle, "url");
        if (TextUtils.isEmpty(url)) {
            url = BundleUtils.getString(bundle, "target");
        }
        // The stored url is the raw value passed through appendBundleToUrl, and this is the value
        // loaded and logged later.
        this.url = appendBundleToUrl(url);
        this.postData = BundleUtils.getString(bundle, "post_data");
        this.fullscreen = BundleUtils.getBoolean(bundle, "fullscreen");
        this.darkStyle = BundleUtils.getBoolean(bundle, "dark_style", true);
        this.title = BundleUtils.getString(bundle, "title");

        // 性能打点
        loadStartTime = System.currentTimeMillis();
        // Opens the load-time trace at stage onCreate; later stages log under the same key with a
        // duration measured from this timestamp.
        BizLogBuilder.createTech("webview_load_time")
            .putValue("k1", "onCreate")
            .putValue("k2", loadStartTime)
            .putValue("url", url)
            .commitAsync();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, parent, false);
    }

    /**
     * Logs an onPageLoadComplete entry after the parent evaluates the script; this happens on
     * every evaluateScript call, not once per page.
     */
    @Override
    public void evaluateScript(String js, String exceptionCallbackId) {

        super.evaluateScript(js, exceptionCallbackId);

        // 性能打点
        BizLogBuilder.createTech("webview_load_time")
            .putValue("k1", "onPageLoadComplete")
            .putValue("url", url)
            .putValue("k2", loadStartTime)
            .putValue("duration", (System.currentTimeMillis() - loadStartTime))
            .commitAsync();
    }

    @Override
    public void onContentViewCreated() {

        // initView
        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        // Toolbar items in order: back through Navigation, close through closePage, a spacer, the
        // configured title text, another spacer, and two icons with no drawable and no listener.
        toolbar.addItem(new ItemIcon(getContext(), R.drawable.cg_bottomsheet_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.goBack();
            }
        })).addItem(new ItemIcon(getContext(), R.drawable.cg_reply_icon_fold, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        })).addItem(new ItemSpace(getContext())).addItem(new ItemText(getContext(), title)).addItem(new ItemSpace(getContext()))
            .addItem(new ItemIcon(getContext(), 0, null)).addItem(new ItemIcon(getContext(), 0, null));

        // Applies the fullscreen flag; shouldOverrideUrlLoading later reapplies it or forces the
        // toolbar visible depending on the URL.
        updateToolbarVisibility();

        // init html background
        findViewById(R.id.container).setBackgroundResource(darkStyle ? R.color.color_bg : R.color.color_accent);

        // init stateview
        stateView = (StateView)findViewById(R.id.state_view);
        // The state view follows the same dark flag as the container background chosen just above.
        stateView.setStyle(darkStyle);
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the stored url rather than calling the WebView's own reload.
                finishPage();
            }
        });

        // initWebView
        injectHostContext();
        // injectHostContext must run first, because it assigns webView and onRefresh,
        // isClickAllowed and addJsBridge all dereference it.
        onRefresh();
        isClickAllowed();
        addJsBridge();

        BizLogBuilder.createTech("webview_load_time")
            .putValue("k1", "onLoad")
            .putValue("url", url)
            .putValue("k2", loadStartTime)
            .putValue("duration", (System.currentTimeMillis() - loadStartTime))
            .commitAsync();

        // The loader needs the configured WebView and the final url, so it is built after the
        // clients are installed and before the first loadUrl, which calls loader.load.
        loader = LoaderFactory.create(BundleUtils.getInt(getExtras(), "mode", 0), webView, url);

        // load resource
        loadUrl(this.url);
    }

    /**
     * Requires toolbar to be set, so it may only be called after onContentViewCreated.
     */
    public void updateToolbarVisibility() {
        toolbar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webView != null) {
        }
    }

    /**
     * Destroys the WebView, logging instead of rethrowing any failure, and unregisters this
     * fragment from bridge events so dispatched events no longer target it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            try {
                webView.destroy();
            } catch (Exception e) {
                LogFacade.warnObject(e);
            }
        }

        BridgeDispatcher.unregisterEvents(this);
    }

    private void injectHostContext() {

        // Scroll bars, sound and long press are turned off, and the view is made transparent so
        // the container's style color shows through.
        this.webView = (WebView)findViewById(R.id.web_view);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setSoundEffectsEnabled(false);
        webView.setLongClickable(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The background drawable may be absent, hence the null check before making it fully
        // transparent.
        if (webView.getBackground() != null) {
            webView.getBackground().setAlpha(0);
        }

        // config webview
        WebSettings settings = webView.getSettings();

        // 兼容模式，https 页面仅可加载部分 http 资源（如图片），不加载 http 脚本
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // The user agent is extended before any page loads, so every request from this WebView
        // carries the app fields.
        applyUserAgent(settings);
        settings.setJavaScriptEnabled(true);

        // Zoom is disabled and text zoom is pinned at 100 percent, so the system font scale does
        // not resize page text.
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(100);

        // Application cache and database files are kept under the app's private files directory.
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getContext().getFilesDir() + "/webcache");
        settings.setSavePassword(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getContext().getFilesDir() + "/localstorage");

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLightTouchEnabled(false);
        // Third-party cookies are accepted for this WebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * Appends app fields to the default user agent after a space: package name and version code, a
     * fixed platform tag, a fixed ve value, the OS release, channel id, screen resolution, device
     * id and network state name, each behind a short prefix.
     */
    private void applyUserAgent(WebSettings settings) {

        Context context = getContext();
        StringBuffer sb = new StringBuffer(settings.getUserAgentString()).append(" ");
        String packName = context.getPackageName();
        int versionCode = 0;
        // If the package lookup throws, the error is logged and the segment reads as the package
        // name followed by /0.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packName, 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            LogFacade.errorObject(e);
        }
        sb.append(packName)
            .append("/")
            .append(versionCode)
            .append("; ")
            .append("renlaro/android")
            .append(" ve/")
            .append("2.2.1.1")
            .append(" si/")
            .append(android.os.Build.VERSION.RELEASE)
            .append(" ch/")
            .append(ChannelIdProvider.getChannelId())
            .append(" ss/")
            .append(DensityUtil.getScreenResolution(context))
            .append(" ut/")
            .append(DensityUtil.getDeviceId(context))
            .append(" nt/")
            .append(NetworkStateHelper.getNetworkState().getName());
        settings.setUserAgentString(sb.toString());
    }

    private void onRefresh() {

        // The client routes navigations, replaces some stylesheet responses, and tracks load state
        // and errors for the state view.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                if (TextUtils.isEmpty(url)) { return true; }

                // Links to the app's open path, on either http or https, are handed straight to
                // Navigation as app routes.
                if (url.startsWith("http://com.renlaro.app/open?") || url.startsWith("https://com.renlaro.app/open?")) {
                    Navigation.navigate(url, (Bundle)null);
                    return true;
                }

                // Only between page loads: the URL is parsed as a Navigation action. If it targets
                // this fragment class, it loads in place; if it targets something else and jumpTo
                // succeeds, the load is consumed; otherwise it falls through.
                if (!pageLoading && !TextUtils.isEmpty(url)) {
                    Navigation.Action action = Navigation.Action.parse(url, null);
                    if (action != null) {
                        if (TextUtils.equals(WebViewFragment.this.getClass().getName(), action.targetClassName)) {
                            // A URL containing this host fragment forces the toolbar visible even
                            // in fullscreen; other URLs restore the fullscreen setting.
                            if (url.contains("qq.com/")) {
                                toolbar.setVisibility(View.VISIBLE);
                            } else {
                                updateToolbarVisibility();
                            }

                            // 这里使用上层的load
                            loader.load(url);
                            return true;
                        } else if (action.jumpTo()) {
                            // 已跳转，拦截本次加载
                            return true;
                        }
                    }
                }

                // Remaining http, https and file URLs load in place under the same toolbar rule;
                // other schemes fall to the final return and are not loaded.
                if (url.startsWith("http") || url.startsWith("file")) {
                    if (url.contains("qq.com/")) {
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        updateToolbarVisibility();
                    }
                    loader.load(url);
                    return true;
                }
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                Map<String, String> requestHeaders = request.getRequestHeaders();
                // This header is written into the request's header map, which fetchResource then
                // copies into the OkHttp request.
                requestHeaders.put("Access-Control-Allow-Origin", "*");
                Map<String, String> cssUrlMap = CssRuleProvider.getRules();
                String filename = request.getUrl().toString();
                if (cssUrlMap != null) {
                    for (Map.Entry<String, String> entry : cssUrlMap.entrySet()) {
                        if (filename.startsWith(entry.getKey())) {
                            String cssFileName = entry.getValue();
                            return fetchResource(requestHeaders, cssFileName, "text/css");
                        }
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            // Fetches url synchronously with the shared client, which is acceptable because
            // WebView calls shouldInterceptRequest off the UI thread. On any non-success,
            // non-redirect status or exception it returns null, and the WebView then loads the
            // original request itself.
            public WebResourceResponse fetchResource(Map<String, String> requestHeaders, String url, String mimeType) {
                try {
                    Request.Builder builder = new Request.Builder();
                    builder.url(url).headers(Headers.of(requestHeaders));
                    Request request = builder.build();
                    Response response = ReadModeUrlLoader.getClient().newCall(request).execute();

                    if (response.isSuccessful() || response.isRedirect()) {
                        // The body stream is served as the given mime type with UTF-8, whatever
                        // the server declared.
                        WebResourceResponse webResourceResponse =
                            new WebResourceResponse(mimeType, "utf-8", response.body().byteStream());
                        // A freshly built WebResourceResponse may have no header map, so one is
                        // created before the allow-origin header is added and X-Frame-Options is
                        // dropped.
                        Map<String, String> headers = webResourceResponse.getResponseHeaders();;
                        if (headers == null) {
                            headers = new HashMap<>();
                        }
                        headers.put("Access-Control-Allow-Origin", "*");
                        //跨域访问
                        headers.remove("X-Frame-Options");
                        webResourceResponse.setResponseHeaders(headers);
                        return webResourceResponse;
                    }
                } catch (Exception e) {
                    LogFacade.warnObject(e);
                }
                return null;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogFacade.debugObject("WebViewFragment onPageStarted=" + url);

                pageLoading = true;
                pageUrl = url;
                mainFrameErrorCode = null;
                lastResErrorCode = null;
                titleReceived = false;
                BizLogBuilder.createTech("webview_load_time")
                    .putValue("k1", "pageStart")
                    .putValue("url", url)
                    .putValue("k2", loadStartTime)
                    .putValue("duration", (System.currentTimeMillis() - loadStartTime))
                    .commitAsync();
            }

            @Override
            public void onPageFinished(WebView waWebView, String s) {
                super.onPageFinished(waWebView, s);

                BizLogBuilder.createTech("webview_load_time")
                    .putValue("k1", "pageFinish")
                    .putValue("url", s)
                    .putValue("k2", loadStartTime)
                    .putValue("duration", (System.currentTimeMillis() - loadStartTime))
                    .commitAsync();

                LogFacade.debugObject("WebViewFragment onPageFinished, url: %s, mainFrameErrorCode: %d, lastResErrorCode: %d", s, mainFrameErrorCode,
                    lastResErrorCode);

                pageLoading = false;
                if (!titleReceived) {
                    if (mainFrameErrorCode != null) {
                        // 主页面错误
                        showErrorState();
                    } else {
                        showContentState();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String s1) {
                super.onReceivedError(webView, errorCode, description, s1);
                LogFacade.warnObject("WebViewFragment onReceivedError=" + errorCode + " " + description + " " + s1);

                lastResErrorCode = errorCode;
                if (s1 != null && s1.equals(webView.getUrl())) {
                    mainFrameErrorCode = errorCode;
                    mainFrameErrorReason = description;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (request != null && errorResponse != null) {
                    int statusCode = errorResponse.getStatusCode();
                    lastResErrorCode = statusCode;
                    if (request.isForMainFrame()) {
                        mainFrameErrorCode = statusCode;
                        mainFrameErrorReason = errorResponse.getReasonPhrase();
                    }

                    LogFacade.warnObject("WebViewFragment onReceivedHttpError, code: %d, reason: %s, main: %s, url: %s", statusCode,
                        errorResponse.getReasonPhrase(), String.valueOf(request.isForMainFrame()), request.getUrl());
                }
            }

            @Override
            public void onReceivedSslError(WebView waWebView, SslErrorHandler sslErrorHandler, SslError sslError) {
                LogFacade.debugObject("WebViewFragment onReceivedSslError");
                if (sslErrorHandler != null) {
                    sslErrorHandler.cancel();
                }
            }

        });

    }

    private void isClickAllowed() {

        // Console messages go to the app log, and titles drive both the observer and the early
        // switch to content.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogFacade.infoObject("onWebConsoleMessage %s, %s", consoleMessage.messageLevel(), consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                if (titleObserver != null) {
                    titleObserver.onChanged(s);
                }

                BizLogBuilder.createTech("webview_load_time")
                    .putValue("k1", "receiveTitle")
                    .putValue("url", url)
                    .putValue("k2", loadStartTime)
                    .putValue("duration", (System.currentTimeMillis() - loadStartTime))
                    .commitAsync();

                LogFacade.debugObject("WebViewFragment onReceivedTitle " + s);
                if (!pageLoading) { return; }
                if (mainFrameErrorCode != null) {
                    // 主页面错误，不处理
                    return;
                }
                if (s != null) {
                    // title 为页面地址时不处理
                    if (s.startsWith("https://") || s.startsWith("http://")) {
                        return;
                    }
                }
                if (toolbar != null) {
                    if (WebViewFragment.this.title == null) {
                        // 未配置 title 时使用页面 title
                        toolbar.setTitle(s);
                    }
                }
                showContentState();
                titleReceived = true;
            }
        });
    }

    private void addJsBridge() {
        // Registered under the name "22K". invokeNative returns null unless the current page's
        // scheme, host and port equal the H5 base URI's, so a page served on another port of the
        // same host is refused.
        webView.addJavascriptInterface(new NativeBridge(this) {
            @JavascriptInterface
            @Override
            public String invokeNative(String args) {
                // pageUrl is null before the first load, and in that case the call is refused.
                Uri page = pageUrl == null ? null : Uri.parse(pageUrl);
                Uri h5 = ChannelHost.H5.getBaseUri();
                if (page == null || !TextUtils.equals(page.getScheme(), h5.getScheme())
                    || !TextUtils.equals(page.getHost(), h5.getHost()) || page.getPort() != h5.getPort()) {
                    return null;
                }
                return super.invokeNative(args);
            }
        }, "22K");
    }

    private void showErrorState() {
        // State changes are posted to the UI thread because callers include WebView callbacks, and
        // a null stateView, before the view exists, is ignored.
        AppTaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stateView != null) {
                    stateView.setState(StateView.ContentState.ERROR);
                }
            }
        });
    }

    private void showContentState() {
        AppTaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stateView != null) {
                    stateView.setState(StateView.ContentState.CONTENT);
                }
            }
        });
    }

    private void showLoadingState() {
        AppTaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stateView != null) {
                    stateView.setState(StateView.ContentState.LOADING);
                }
            }
        });
    }

    /**
     * Before each load it shows the loading state and unregisters bridge events, so events from
     * the previous page stop. An empty url loads nothing and leaves the view in loading.
     */
    private void loadUrl(String url) {
        LogFacade.debugObject("WebViewFragment### load " + url);

        showLoadingState();
        BridgeDispatcher.unregisterEvents(this);

        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            this.pageUrl = url;

            if (!TextUtils.isEmpty(postData)) {
                // Post data is encoded with the platform default charset.
                webView.postUrl(url, postData.getBytes());
            } else {
                // 这里使用上层的load
                loader.load(url);
            }

            // Cleared after the load is started; onPageStarted clears it again for the new page.
            mainFrameErrorCode = null;
        }
    }

    private void evaluateJs(String js) {
        // Scripts run only while the fragment is attached to an activity and the WebView exists;
        // otherwise they are dropped, and script results are always discarded.
        if (isAdded() && getActivity() != null && webView != null) {
            webView.evaluateJavascript(js, null);
        }
    }

    @Override
    public String getPageName2() {
        // The page name is the fixed string "h5".
        return "h5";
    }
}
