/*
 * Base fragment for a bridge-container page. A script-side page reports its module and page names
 * through evaluateScript. That method stores the names, copies them into the launch extras and,
 * while the page is visible, registers the page with the page statistics and module usage
 * managers. The same extras feed getLaunchArguments and appendBundleToUrl, which turns them into
 * URL query parameters. Foreground and background changes are forwarded as named events, and a
 * back-press flag and a touch-interception switch let the hosted content steer the surrounding UI.
 */
package com.renlaro.app.businessbase.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.renlaro.app.businessbase.appstat.PageStatProvider;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.libraries.channel.BridgeContainer;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ModuleStatusManager;
import com.renlaro.app.stat.BizLogPageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BaseBridgeSourceFragment extends BaseBizRootViewFragment
    implements BridgeContainer {

    /**
     * Set only by evaluateScript and returned as the page id, so it is null until that call.
     */
    private String moduleName;
    private String pageName;

    /**
     * Defaults to false, so back presses are not intercepted until setBackEnabled(true) is called.
     */
    private boolean interactive;

    @Override
    protected boolean isForegroundEnabled() {
        return true;
    }

    @Override
    public Bundle getLaunchArguments() {
        return getExtras();
    }

    @Override
    public String getPageId() {
        return moduleName;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    /**
     * Both names are stored even when empty, but the extras are written only for a non-empty
     * pageName, so that onCreate can read page_name back when the fragment is created again with
     * those extras.
     */
    @Override
    public void evaluateScript(String moduleName, String pageName) {
        LogFacade.debugObject("BaseBridgeSourceFragment, onPageLoadComplete moduleName="
            + moduleName + ", pageName=" + pageName);
        this.moduleName = moduleName;
        this.pageName = pageName;
        if (!TextUtils.isEmpty(pageName)) {
            Bundle bundle = getExtras();
            // The shared Bundle.EMPTY constant is not written into; a fresh bundle is created and
            // set as the extras instead.
            if (bundle == null || bundle == Bundle.EMPTY) {
                bundle = new Bundle();
                setExtras(bundle);
            }
            bundle.putString("page_name", pageName);
            bundle.putString("module_name", moduleName);
        }

        // Registration happens only if the page is visible at the moment of this call.
        if (isPageVisible()) {
            BizLogPageManager.getInstance().addPage((PageStatProvider) this);
            ModuleStatusManager.getInstance().addModuleUsage(this);
            ModuleStatusManager.getInstance().resumeModuleUsage(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the page name is restored from the extras here; moduleName stays null until the
        // next evaluateScript.
        pageName = BundleUtils.getString(getExtras(), "page_name");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        // Forwards the lifecycle change as a named event with no data.
        onEventWithData("on_page_foreground", null, null);
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        onEventWithData("on_page_background", null, null);
    }

    @Override
    public void finishPage() {
    }

    /**
     * 把传入的参数设置为url参数
     */
    protected String appendBundleToUrl(String appendUrl) {
        // Side effect: the current status bar height is stored in the extras under
        // statusBarHeight, so it stays in the launch arguments and is also appended to the URL.
        Bundle bundle = getExtras();

        if (bundle == null || bundle == Bundle.EMPTY) {
            bundle = new Bundle();
            setExtras(bundle);
        }
        bundle.putString("statusBarHeight", String.valueOf(DensityUtil.getStatusBarHeight()));

        if (TextUtils.isEmpty(appendUrl) || bundle.isEmpty()) {
            return appendUrl;
        }

        StringBuilder builder = new StringBuilder();
        // If the URL already has a query, every pair starts with '&'; otherwise the first pair
        // starts with '?' and the rest with '&'. Example: appendUrl page?x=1 with extras {a: "b
        // c", n: 3} gives page?x=1&a=b+c&n=3&statusBarHeight=..., with the pairs in whatever order
        // keySet yields.
        boolean containQuestionMark = appendUrl.contains("?");
        for (String key : bundle.keySet()) {
            if (isReservedKey(key)) {
                continue;
            }
            Object value = bundle.get(key);
            String encodeValue = null;
            // Strings are URL-encoded as UTF-8, except a string equal to the URL itself. Numbers
            // and booleans use toString. Any other type, or a failed encoding, leaves encodeValue
            // null and the key is skipped.
            if (value instanceof String && !appendUrl.equals(value)) {
                try {
                    encodeValue = URLEncoder.encode((String)value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    LogFacade.warnObject(e);
                }
            } else if (value instanceof Number || value instanceof Boolean) {
                encodeValue = value.toString();
            }
            // An empty string value encodes to an empty string and is dropped here, just like a
            // null.
            if (!TextUtils.isEmpty(encodeValue)) {
                if (containQuestionMark || builder.length() > 0) {
                    builder.append("&");
                } else {
                    builder.append("?");
                }
                builder.append(key + "=" + encodeValue);
            }
        }
        LogFacade.debugObject("generateTargetFromBundle params: " + builder);
        if (builder.length() > 0) {
            return appendUrl + builder;
        } else {
            return appendUrl;
        }
    }

    /**
     * Keys matched here are never copied into the URL by appendBundleToUrl; subclasses may
     * override this to change the set.
     */
    protected boolean isReservedKey(String key) {
        return "st_ucid".equals(key)
            || "st".equals(key)
            || "serviceTicket".equals(key)
            || "sid".equals(key)
            || "clusterCode".equals(key);
    }

    /**
     * Asking the content view's parent to disallow interception stops that parent and its
     * ancestors, such as a ViewPager, from taking over touches while disable is true. Nothing
     * happens if there is no content view or it has no parent.
     */
    @Override
    public void setViewPagerScrollDisabled(boolean disable) {
        View view = getContentView();
        if (view != null) {
            ViewParent viewParent = view.getParent();
            if (viewParent != null) {
                viewParent.requestDisallowInterceptTouchEvent(disable);
            }
        }
    }

    @Override
    public void setBackEnabled(boolean enable) {
        // The same flag is what interceptBackPress() returns.
        this.interactive = enable;
    }

    @Override
    public boolean interceptBackPress() {
        return interactive;
    }

    @Override
    public void setPageTitle(String title) {
        // nothing
    }

    @Override
    public abstract View getContentView();

    @Override
    public boolean isPageVisible() {
        return super.isPageVisible();
    }

}
