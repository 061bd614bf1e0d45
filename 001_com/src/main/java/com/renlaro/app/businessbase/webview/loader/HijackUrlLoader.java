/*
 * Fetches a page's HTML off the main thread with OkHttp, inserts a stylesheet link right after
 * `<head>` and a script tag right before `</body>`, and shows the result in the WebView. The
 * constructor builds both tags once from URL-decoded parameters. `load` runs the fetch as a
 * `TaskExecutor` task and follows redirects by hand. Its callback either shows the rewritten HTML
 * or falls back to loading the original URL. A one-element array carries the URL the fetch ended
 * on from the task to the callback.
 */
package com.renlaro.app.businessbase.webview.loader;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.TaskExecutor;
import com.renlaro.app.libraries.channel.ToastUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HijackUrlLoader implements UrlLoader {

    // 只注入本应用阅读模式资源站点上的样式和脚本
    private static final String ASSET_HOST = "https://cdn.readmode.example/cloudgame-hijack/";

    private volatile OkHttpClient client;

    /**
     * Automatic redirects are off so `load` can see each hop and keep the final URL as the base
     * for the page.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .cookieJar(new CookieJar() {

                    // Each save replaces the whole list rather than merging, and `loadForRequest`
                    // returns that list for any host.
                    List<Cookie> cookieStore;

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return cookieStore != null ? cookieStore : new ArrayList<Cookie>();
                    }

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        cookieStore = cookies;
                    }
                })
                .build();
        }
        return client;
    }

    private final WebView webView;
    private final String userAgent;
    private final String cssTag;
    private final String jsTag;

    public HijackUrlLoader(WebView webView, String css, String js) {
        this.webView = webView;
        // Reading the WebView's own User-Agent makes the background fetches send the same value.
        userAgent = webView.getSettings().getUserAgentString();
        // Decoding first lets an encoded value such as `https%3A%2F%2Fcdn...` still match the host
        // prefix. An empty or off-host value leaves the tag empty, and `htmlEncode` escapes quotes
        // and angle brackets inside the attribute.
        if (TextUtils.isEmpty(css) || !URLDecoder.decode(css).startsWith(ASSET_HOST)) {
            cssTag = "";
        } else {
            String cssUrl = URLDecoder.decode(css);
            cssTag = String.format(Locale.US, "<link href=\"%s\" rel=\"stylesheet\" type=\"text/css\"/>", TextUtils.htmlEncode(cssUrl));
        }
        // An empty script tag only means nothing is appended; only a missing stylesheet stops
        // injection.
        if (TextUtils.isEmpty(js) || !URLDecoder.decode(js).startsWith(ASSET_HOST)) {
            jsTag = "";
        } else {
            String jsUrl = URLDecoder.decode(js);
            jsTag = String.format(Locale.US, "<script type=\"text/javascript\" src=\"%s\"></script>", TextUtils.htmlEncode(jsUrl));
        }
    }

    @Override
    public void load(final String url) {
        // A one-element array lets the callback read the URL the background task actually ended
        // on.
        final String[] finalUrl = {url};
        TaskExecutor.execute(new TaskExecutor.Task() {
            @Override
            public Object doInBackground() {
                // Returning null here makes the callback load the original URL unchanged.
                if (TextUtils.isEmpty(cssTag)) {
                    ToastUtils.ignoreMessage("获取css失败，无法注入");
                    return null;
                }
                String requestUrl = url;
                // Post-decrement runs the loop for 4, 3, 2 and 1, so there are at most four
                // requests; a fourth redirect falls through to null.
                int retryCount = 4;
                // The client does not follow redirects, so they are followed here by hand.
                while (retryCount-- > 0) {
                    try {
                        Response result = getClient()
                            .newCall(new Request.Builder()
                                .url(requestUrl)
                                .header("User-Agent", userAgent)
                                .header("Host", Uri.parse(requestUrl).getHost())
                                .build())
                            .execute();
                        if (result.isSuccessful()) {
                            String html = result.body().string();
                            finalUrl[0] = requestUrl;
                            // Adding 6, the length of `<head>`, puts the link just after the tag:
                            // in `<html><head>` the tag is found at 6, so the insert point is 12.
                            int insert = html.indexOf("<head>") + 6;
                            int append = html.indexOf("</body>");
                            return html.substring(0, insert) + cssTag + html.substring(insert, append) + jsTag + html.substring(append);
                        } else if (result.isRedirect()) {
                            // The first `Location` value becomes the next request.
                            requestUrl = result.headers("Location").get(0);
                        } else {
                            return null;
                        }
                    } catch (Exception e) {
                        LogFacade.warn(e);
                        return null;
                    }
                }
                return null;
            }
        }, new TaskExecutor.Callback<String>() {
            @Override
            public void onResult(String newHtml) {
                // Null covers every failure path in the task.
                if (newHtml == null) {
                    ToastUtils.ignoreMessage("阅读模式注入失败");
                    webView.loadUrl(url);
                } else {
                    ToastUtils.ignoreMessage("阅读模式注入成功");
                    // Using the post-redirect URL as the base resolves relative links against the
                    // page actually served, while `url` is kept as the history URL.
                    webView.loadDataWithBaseURL(finalUrl[0], newHtml, "text/html", "utf-8", url);
                }
            }
        });
    }

}
