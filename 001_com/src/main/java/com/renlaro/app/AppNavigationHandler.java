package com.renlaro.app;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.gardero.accountsdk.base.util.BundleBuilder;

import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.PageType;

public class AppNavigationHandler implements Navigation.NavigationDelegate {
    private static final String SCHEME = "renlaro";
    private static final String PACKAGE_NAME = "com.renlaro.app";
    private static final String PATH_OPEN = "open";
    private static final String OPEN_URL_PREFIX = SCHEME + "://" + PACKAGE_NAME + "/" + PATH_OPEN + "?";

    /**
     * 构建Uri
     *
     * @param url      原始URL
     * @param pullFrom 拉起来源
     * @return Uri
     */
    @Override
    public Uri buildUri(String url, String pullFrom) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!url.startsWith(OPEN_URL_PREFIX)) {
            if (url.startsWith("http://" + PACKAGE_NAME + "/" + PATH_OPEN + "?")) {
                url = url.replace("http://", SCHEME + "://");
            } else if (url.startsWith("https://" + PACKAGE_NAME + "/" + PATH_OPEN + "?")) {
                url = url.replace("https://", SCHEME + "://");
            } else {
                url = PageType.browserPage.buildUri(
                    new BundleBuilder()
                        .putString("url", url)
                        .getBundle())
                    .toString();
            }
        }
        if (!TextUtils.isEmpty(pullFrom)) {
            // The source is appended with an ampersand, so a pullFrom of push adds
            // &pullUpFrom=push to the end.
            url += "&pullUpFrom=" + pullFrom;
        }
        return Uri.parse(url);
    }

    /**
     * 校验URI是否有效
     *
     * @param uri UIR
     * @param ext 自定义参数
     * @return 是否有效
     */
    @Override
    public boolean isValidUri(@Nullable Uri uri, @Nullable Bundle ext) {
        if (uri == null) {
            return false;
        }
        return TextUtils.equals(uri.getHost(), PACKAGE_NAME) &&
            TextUtils.equals(uri.getPath(), "/" + PATH_OPEN);
    }

    /**
     * 生成action
     *
     * @param uri URI
     * @param ext 自定义参数
     * @return `Action` 对象
     */
    @Override
    public Navigation.Action createActionFromUri(@Nullable Uri uri, @Nullable Bundle ext) {
        if (uri == null) {
            return null;
        }
        String uriString = uri.toString();
        String inLowerCase = uriString.toLowerCase();

        // The scheme test is case-insensitive, but the url put in the bundle keeps its original
        // case; any other scheme gives null.
        if (inLowerCase.startsWith("http://") || inLowerCase.startsWith("https://")) {
            // A caller's ext bundle other than Bundle.EMPTY is reused and gets url written into
            // it; null or Bundle.EMPTY is replaced by a new Bundle, so the shared constant is
            // never written.
            Bundle params = (ext != null && ext != Bundle.EMPTY) ? ext : new Bundle();
            params.putString("url", uriString);
            return PageType.browserPage.createActionWithParams(params);
        }
        return null;
    }

    /**
     * 原样返回Action
     */
    @Override
    public Navigation.Action transformAction(@Nullable Navigation.Action action) {
        return action;
    }

    /**
     * 返回此handler处理的uri前缀
     *
     * @return uri前缀
     */
    @Override
    public String getScheme() {
        // Returns the full open prefix, not only the scheme.
        return OPEN_URL_PREFIX;
    }

}
