/*
 * Loads a page in read mode. When the configured list has a stylesheet for the url, a background
 * task fetches the page and puts that stylesheet after <head> and the configured script before
 * </body>, and the callback loads the result into the WebView. With no match, no config or any
 * failure, the callback loads the url normally. The config is read once per loader, in the
 * constructor.
 */
package com.renlaro.app.businessbase.webview.loader;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.renlaro.app.libraries.base.config.ConfigManager;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.TaskExecutor;
import com.renlaro.app.libraries.channel.ToastUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ReadModeUrlLoader implements UrlLoader {
    private static final String LOG_TAG_FORMAT = "ReadModeLoader-%s";
    private static volatile OkHttpClient client;

    /**
     * Double-checked locking on the volatile field gives one client shared by all instances.
     * Unlike HijackUrlLoader's client, this one keeps OkHttp's default of following redirects
     * itself.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (ReadModeUrlLoader.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder().build();
                }
            }
        }
        return client;
    }

    ReadModeConfig config;
    private final WebView webView;
    private final String userAgent;

    public ReadModeUrlLoader(WebView webView) {
        config = ConfigManager.getInstance().get(ReadModeConfig.READMODE_CONFIG, ReadModeConfig.class);
        this.webView = webView;
        userAgent = webView.getSettings().getUserAgentString();
    }

    @Override
    public void load(final String url) {
        TaskExecutor.execute(new TaskExecutor.Task() {
            @Override
            public Object doInBackground() {
                String css = findCss(url);
                if (TextUtils.isEmpty(css)) {
                    LogFacade.debug("不匹配的网址，无需注入");
                    return null;
                }
                try {
                    Response result = getClient()
                        .newCall(new Request.Builder()
                            .url(url)
                            .header("User-Agent", userAgent)
                            .header("Host", Uri.parse(url).getHost())
                            .build())
                        .execute();
                    // A status outside 2xx, after any redirects, falls through to null without
                    // logging.
                    if (result.isSuccessful()) {
                        String html = result.body().string();
                        // Uses the same splice as HijackUrlLoader: +6 steps past <head>, and a
                        // missing </body> throws inside the try and ends as a plain load.
                        int insert = html.indexOf("<head>") + 6;
                        int append = html.indexOf("</body>");
                        return html.substring(0, insert) + css + html.substring(insert, append) + config.jsRaw + html.substring(append);
                    }
                } catch (Exception e) {
                    LogFacade.error(e);
                }
                return null;
            }
        }, new TaskExecutor.Callback<String>() {
            @Override
            public void onResult(String newHtml) {
                if (newHtml == null) {
                    LogFacade.warn("阅读模式注入失败");
                    webView.loadUrl(url);
                } else {
                    ToastUtils.ignoreMessage("阅读模式注入成功");
                    // The requested url is the base even if the client was redirected elsewhere,
                    // so relative links resolve against it.
                    webView.loadDataWithBaseURL(url, newHtml, "text/html", "utf-8", url);
                }
            }
        });
    }

    // Returns the css tag of the first configured entry whose url part the page url contains.
    private String findCss(String url) {
        // A missing config or a disabled switch turns injection off for every url.
        if (config == null || !config.enable) {
            return null;
        }
        String css = null;
        for (ReadModeConfig.Item item : config.cssRaws) {
            if (url.toLowerCase().contains(item.url)) {
                css = item.css;
                break;
            }
        }
        if (css == null) {
            return null;
        }
        return css;
    }
}
