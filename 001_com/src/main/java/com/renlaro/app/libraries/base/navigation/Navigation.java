/*
 * Routes page requests for the app: pages are registered by pageType as PageRoute objects or
 * aliases, and strings, uris or classes are turned into Action objects that name a target class
 * plus a params Bundle and an optional result listener. Every dispatch passes the Action through
 * InterceptorDispatcher's chain, whose last link calls handleAction. handleAction lets the
 * optional NavigationDelegate rewrite the action, lets the registered ActionHandlers take it over,
 * and otherwise calls launchTarget, which shows a Dialog, replaces with a DialogFragment, opens a
 * fragment page or starts an Activity depending on the target class. The delegate also decides
 * which uris are valid, converts unknown uris and supplies the uri scheme.
 */
package com.renlaro.app.libraries.base.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.IResultListener;
import cn.belrador.genericframework.ui.BaseDialogFragment;

import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.LogFacade;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Navigation {

    /**
     * PAGE_TYPE_KEY is the query parameter that names the page in a uri; LAUNCH_MODE_KEY is the
     * params key launchTarget reads, writing 2 when it is absent.
     */
    public static final String PAGE_TYPE_KEY = "pageType";
    public static final String LAUNCH_MODE_KEY = "launchMode";

    /**
     * Optional; while null, every uri counts as valid, no uri conversion or action transform
     * happens, buildUri returns null and routes build uris with an empty scheme.
     */
    private static NavigationDelegate navigationDelegate;

    private static final Map<String, String> pageAliases = new HashMap<>();
    /**
     * Looked up before pageAliases by resolveAction, keyed by pageType.
     */
    private static final Map<String, PageRoute> registeredPages = new HashMap<>();

    public static void setDelegate(NavigationDelegate delegate) {
        Navigation.navigationDelegate = delegate;
    }

    public static void addInterceptor(Navigation.Interceptor interceptor) {
        InterceptorDispatcher.getInstance().addInterceptor(interceptor);
    }

    /**
     * PageRoute's constructor calls this, so creating a route registers it; a later route with the
     * same pageType replaces the earlier one, and a null or empty pageType is ignored.
     */
    public static void registerPage(PageRoute route) {
        if (route != null && !TextUtils.isEmpty(route.pageType)) {
            registeredPages.put(route.pageType, route);
        }
    }

    /**
     * pageType 中含有 "."、"/" 或 ":" 时不会注册别名。
     */
    public static void registerAlias(String pageType, String realPageType) {
        // pageType must be non-null. For example registerAlias("home", X) is stored while
        // registerAlias("a.b", X) is silently dropped; parse(String) sends strings containing
        // "://", a leading "/" or "." down the uri or class-name paths instead of a pageType
        // lookup.
        if (!pageType.contains(".") && !pageType.contains("/") && !pageType.contains(":")) {
            pageAliases.put(pageType, realPageType);
        }
    }

    /**
     * A registered route wins and brings its default params; an alias gives a bare Action whose
     * target class name is the alias's real page type. An empty or unknown pageType gives null.
     */
    private static Action resolveAction(String pageType) {
        if (TextUtils.isEmpty(pageType)) {
            return null;
        }
        PageRoute route = registeredPages.get(pageType);
        if (route != null) {
            return route.createAction();
        }
        String realPageType = pageAliases.get(pageType);
        if (!TextUtils.isEmpty(realPageType)) {
            return Action.newAction(realPageType);
        }
        return null;
    }

    /**
     * Triggers back on the current activity; returns false when there is none, it is finishing, or
     * anything throws.
     */
    public static boolean goBack() {
        try {
            Activity activity = Framework.getInstance().getNavigator().getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.onBackPressed();
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Goes through parse, so the string may be a pageType, a class name or a uri; when parse gives
     * null, dispatch returns false.
     */
    public static boolean navigate(final String idOrClass, final Bundle params) {
        return dispatch(Action.parse(idOrClass, params));
    }

    public static boolean navigate(final Uri uri, final Bundle params) {
        return dispatch(Action.parse(uri, params));
    }

    /**
     * Skips parsing and uses the class name directly as the target, yet still runs through the
     * interceptor chain via jumpTo.
     */
    public static boolean navigate(final Class cls, final Bundle params) {
        if (cls == null) {
            return false;
        }

        return Action.newAction(cls.getName()).setParams(params).jumpTo();
    }

    public static boolean jumpToRoute(PageRoute route) {
        return route.jump();
    }

    public static boolean jumpToRouteWithParams(PageRoute route, Bundle params) {
        return route.jumpWithParams(params);
    }

    /**
     * Without a callback, any error the chain reports is dropped and only the boolean result
     * remains.
     */
    public static boolean dispatch(Action action) {
        return InterceptorDispatcher.getInstance().dispatch(action, null);
    }

    public static boolean dispatch(Action action, InterceptCallback callback) {
        return InterceptorDispatcher.getInstance().dispatch(action, callback);
    }

    /**
     * Called by DefaultInterceptor at the end of the chain. HANDLED is compared by identity, so an
     * interceptor can pass Action.HANDLED down the chain to report success with nothing launched.
     */
    static boolean handleAction(Action action) {
        if (action == Action.HANDLED) {
            return true;
        }

        // The delegate may return null, which cancels the navigation with false; an empty target
        // class name does the same.
        NavigationDelegate delegate = Navigation.navigationDelegate;
        if (delegate != null && action != null) {
            action = delegate.transformAction(action);
        }

        if (action == null) {
            return false;
        }

        if (TextUtils.isEmpty(action.targetClassName)) {
            return false;
        }

        final Action finalAction = action;
        // Wraps the launch so an ActionHandler that takes over can still perform the normal launch
        // later by running it.
        Runnable doAction = new Runnable() {
            @Override
            public void run() {
                launchTarget(finalAction);
            }
        };

        // 任一 handler 接管后不再直接跳转
        boolean held = false;
        // Handlers are asked in the order they were added, and the first one returning true stops
        // the loop.
        for (final ActionHandler handler : interceptors) {
            held = handler.handle(action, doAction);
            if (held) {
                break;
            }
        }

        // Reported as false to the caller even though the handler may still run doAction later.
        if (held) {
            return false;
        }

        return launchTarget(action);
    }

    /**
     * Always returns true once it is reached, so true means a launch was attempted, not that it
     * succeeded.
     */
    private static boolean launchTarget(final Action action) {
        String targetClassName = action.targetClassName;
        Bundle finalBundle = (action.params == null ? null : action.params == Bundle.EMPTY
                ? null : action.params);
        // Bundle.EMPTY is immutable, so it and null are replaced by a new Bundle before the launch
        // mode is written; a caller's own bundle is modified in place. Example: null params
        // becomes {launchMode=2} and launchMode is 2.
        Bundle params = finalBundle == null ? new Bundle() : finalBundle;
        int launchMode = 2;
        if (params.containsKey(LAUNCH_MODE_KEY)) {
            launchMode = BundleUtils.getInt(params, LAUNCH_MODE_KEY);
        } else {
            params.putInt(LAUNCH_MODE_KEY, 2);
        }
        // If the class cannot be loaded, clz stays null and the name falls into the fragment
        // branch, so it is still handed to the navigator by name.
        Class clz = null;
        try {
            clz = Class.forName(targetClassName);
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }

        LogFacade.debugObject("Navigation jumpTo name=" + targetClassName + ", class=" + clz);

        // A Dialog target needs a (Context, Bundle, IResultListener) constructor; without one, or
        // without a current activity, nothing is shown and true is still returned.
        if (clz != null && Dialog.class.isAssignableFrom(clz)) { // Dialog
            Activity topActivity = Framework.getInstance().getNavigator().getCurrentActivity();
            if (topActivity != null) {
                try {
                    Dialog dialog = (Dialog) clz.getConstructor(Context.class, Bundle.class, IResultListener.class)
                            .newInstance(topActivity, params, action.resultListener);
                    dialog.show();
                } catch (Exception e) {
                    LogFacade.warnObject(e);
                }
            }
        } else if (clz != null && BaseDialogFragment.class.isAssignableFrom(clz)) { // DialogFragment
            // DialogFragment targets replace the current page, with the result listener only when
            // one is set.
            if (action.resultListener == null) {
                Framework.getInstance().getNavigator().replacePageSimple(targetClassName, params);
            } else {
                Framework.getInstance().getNavigator().replacePage(targetClassName, params, action.resultListener);
            }
        } else if (clz == null || !Activity.class.isAssignableFrom(clz)) { // Fragment
            // Unloadable names and non-Activity classes open as pages; the flag argument is true
            // only for launch mode 2, e.g. launchMode 1 passes false and 1.
            if (action.resultListener == null) {
                Framework.getInstance().getNavigator().openPageWithOptions(targetClassName, params, launchMode == 2, launchMode);
            } else {
                Framework.getInstance().getNavigator().openPageForResultWithOptions(targetClassName, params, action.resultListener, launchMode == 2, launchMode);
            }
        } else { // Activity
            // FLAG_ACTIVITY_NEW_TASK allows starting from a context that may not be an activity;
            // launch mode and result listener are not used on this path.
            Context context = Framework.getInstance().getNavigator().getContext();
            context.startActivity(new Intent(context, clz).putExtras(params).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        return true;
    }

    /**
     * Null when no delegate is set; otherwise the delegate builds the uri.
     */
    @Nullable
    public static Uri buildUri(String pageType, String action) {
        NavigationDelegate delegate = Navigation.navigationDelegate;
        if (delegate == null) {
            return null;
        }
        return delegate.buildUri(pageType, action);
    }

    /**
     * Without a delegate the uri comes back unchanged; with one, the whole uri string is passed as
     * the pageType argument of buildUri.
     */
    @Nullable
    public static Uri resolveUri(Uri uri, String action) {
        if (uri == null) {
            return null;
        }
        NavigationDelegate delegate = Navigation.navigationDelegate;
        if (delegate == null) {
            return uri;
        }
        return delegate.buildUri(uri.toString(), action);
    }

    /**
     * ActionHandlers consulted by handleAction after the interceptor chain; a separate list from
     * InterceptorDispatcher's interceptors.
     */
    private static final List<ActionHandler> interceptors = new CopyOnWriteArrayList<>();

    /**
     * The contains check, which relies on equals, stops the same handler from being added twice.
     */
    public static void addHandler(ActionHandler handler) {
        if (!interceptors.contains(handler)) {
            interceptors.add(handler);
        }
    }

    public static void removeHandler(ActionHandler handler) {
        interceptors.remove(handler);
    }

    public interface ActionHandler {

        /**
         * Return true to take the action over; running doAction performs the launch handleAction
         * would otherwise have done.
         */
        boolean handle(Action action, Runnable doAction);

    }

    /**
     * A named page destination; constructing one registers it globally under its pageType.
     */
    public static class PageRoute {

        public final String pageType;
        public final String title;
        public final String targetClassName;
        private final Bundle defaultParams;

        /**
         * @param pageType        页面的 pageType
         * @param title           该页面的名称
         * @param targetClassName 跳转的目标类名
         * @param defaultParams   默认的跳转参数
         */
        public PageRoute(String pageType, String title, String targetClassName, Bundle defaultParams) {
            this.pageType = pageType;
            this.title = title;
            this.targetClassName = targetClassName;
            this.defaultParams = defaultParams;
            Navigation.registerPage(this);
        }

        /**
         * @param pageType        页面的 pageType
         * @param title           该页面的名称
         * @param targetClassName 跳转的目标类名
         */
        public PageRoute(String pageType, String title, String targetClassName) {
            this(pageType, title, targetClassName, null);
        }

        /**
         * @param pageType        页面的 pageType
         * @param title           该页面的名称
         * @param targetClassName 跳转的目标类名
         * @param launchMode      打开方式
         */
        public PageRoute(String pageType, String title, String targetClassName, int launchMode) {
            // Stores the launch mode as the only default param, so every action built from this
            // route carries it unless params override it.
            this(pageType, title, targetClassName, new BundleBuilder().putInt(LAUNCH_MODE_KEY, launchMode).getBundle());
        }

        public Bundle getDefaultParams() {
            return defaultParams == null ? null : new BundleBuilder().putAll(defaultParams).getBundle();
        }

        public Uri toUri() {
            return buildUri(null);
        }

        /**
         * Produces scheme + "pageType=" + pageType followed by "&key=value" for each entry, with
         * explicit params overriding defaults that share a key. Example: pageType "detail",
         * defaults {launchMode=1}, params {id=42} gives scheme +
         * "pageType=detail&launchMode=1&id=42", with the pairs in Bundle key order.
         */
        public Uri buildUri(Bundle params) {
            NavigationDelegate delegate = Navigation.navigationDelegate;
            // The scheme is appended as is, so it must already end with whatever should precede
            // "pageType=".
            String uri = delegate == null ? "" : delegate.getScheme();
            StringBuilder sb = new StringBuilder();
            sb.append(uri);

            sb.append(PAGE_TYPE_KEY + "=" + pageType);

            Bundle finalParams = new Bundle();
            if (defaultParams != null) {
                finalParams.putAll(defaultParams);
            }
            if (params != null) {
                finalParams.putAll(params);
            }

            if (finalParams.size() > 0) {
                for (String key : finalParams.keySet()) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    Object value = finalParams.get(key);
                    if (value != null) {
                        // Values are stringified with toString and URL-encoded as UTF-8, while
                        // keys are appended unencoded; null or empty values are skipped.
                        String valueStr = value.toString();
                        if (!TextUtils.isEmpty(valueStr)) {
                            try {
                                sb.append("&" + key + "=" + URLEncoder.encode(valueStr, "utf-8"));
                            } catch (UnsupportedEncodingException e) {
                                LogFacade.warnObject(e);
                            }
                        }
                    }
                }
            }

            return Uri.parse(sb.toString());
        }

        public Action createAction() {
            return createActionWithParams(null);
        }

        /**
         * Starts from the route's target and default params, then merges params over them.
         */
        public Action createActionWithParams(Bundle params) {
            return new Action(this).putParams(params);
        }

        public boolean jump() {
            return jumpWithParams(null);
        }

        public boolean jumpWithParams(Bundle params) {
            return createActionWithParams(params).jumpTo();
        }

    }

    public interface NavigationDelegate {

        /**
         * @return 是否是能够被parse的uri
         */
        boolean isValidUri(@Nullable Uri uri, @Nullable Bundle extras);

        /**
         * @return 由未能直接解析的 uri 转换得到的 Action
         */
        Action createActionFromUri(@Nullable Uri uri, @Nullable Bundle extras);

        String getScheme();

        /**
         * Returning null cancels the navigation in handleAction.
         */
        Action transformAction(@Nullable Action action);

        Uri buildUri(String pageType, String action);

    }

    public static class Action implements Parcelable {

        /**
         * Identity sentinel checked first by handleAction; it has no target and no params.
         */
        public static final Action HANDLED = new Action(null, null);

        public String targetClassName;
        public Bundle params;

        /**
         * When set, fragment and dialog-fragment pages are opened for a result and Dialog targets
         * receive it in their constructor.
         */
        public IResultListener resultListener;

        public Action(String targetClassName) {
            this(targetClassName, null);
        }

        public Action(PageRoute route) {
            this(route.targetClassName, route.getDefaultParams());
        }

        public Action(String targetClassName, Bundle params) {
            this.targetClassName = targetClassName;
            this.params = params;
        }

        /**
         * Must read the fields in the same order writeToParcel writes them: string, bundle,
         * parcelable.
         */
        protected Action(Parcel in) {
            targetClassName = in.readString();
            params = in.readBundle();
            resultListener = in.readParcelable(IResultListener.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(targetClassName);
            dest.writeBundle(params);
            dest.writeParcelable(resultListener, flags);
        }

        public static final Creator<Action> CREATOR = new Creator<Action>() {
            @Override
            public Action createFromParcel(Parcel in) {
                return new Action(in);
            }

            @Override
            public Action[] newArray(int size) {
                return new Action[size];
            }
        };

        /**
         * Gives the copy its own Bundle holding the same entries, so keys can be added or removed
         * without touching the original; null or EMPTY params become null, and the result listener
         * is shared.
         */
        public Action copy() {
            Bundle bundle = null;
            if (params != null && params != Bundle.EMPTY) {
                bundle = new Bundle();
                bundle.putAll(params);
            }
            return newAction(targetClassName)
                    .setParams(bundle)
                    .setResultListener(resultListener);
        }

        public Action setTargetClassName(String targetClassName) {
            this.targetClassName = targetClassName;
            return this;
        }

        public Action setParams(Bundle params) {
            this.params = params;
            return this;
        }

        /**
         * Null extras change nothing; extras overwrite existing keys. Null or EMPTY params are
         * replaced first because Bundle.EMPTY cannot be modified.
         */
        public Action putParams(Bundle extras) {
            if (extras == null) {
                return this;
            }
            if (this.params == null || this.params == Bundle.EMPTY) {
                this.params = new Bundle();
            }
            this.params.putAll(extras);
            return this;
        }

        /**
         * Same EMPTY replacement as putParams before writing the single value.
         */
        public Action addIntParam(String key, int value) {
            if (params == null || params == Bundle.EMPTY) {
                params = new Bundle();
            }
            params.putInt(key, value);
            return this;
        }

        public Action addStringParam(String key, String value) {
            if (params == null || params == Bundle.EMPTY) {
                params = new Bundle();
            }
            params.putString(key, value);
            return this;
        }

        public Action addLongParam(String key, long value) {
            if (params == null || params == Bundle.EMPTY) {
                params = new Bundle();
            }
            params.putLong(key, value);
            return this;
        }

        public Action addBooleanParam(String key, boolean value) {
            if (params == null || params == Bundle.EMPTY) {
                params = new Bundle();
            }
            params.putBoolean(key, value);
            return this;
        }

        public Action setResultListener(IResultListener resultListener) {
            this.resultListener = resultListener;
            return this;
        }

        @Override
        public String toString() {
            return "Action{" +
                    ", targetClassName='" + targetClassName + '\'' +
                    ", params=" + params +
                    ", resultListener=" + resultListener +
                    '}';
        }

        /**
         * Dispatches with no callback, so only the boolean result is available.
         */
        public boolean jumpTo() {
            return Navigation.dispatch(this);
        }

        /**
         * Picks a path by the string's form: "home" is looked up as a pageType, "com.x.Page"
         * becomes a class target if it loads, and a string with "://", a leading "/" or a dotted
         * name that does not load is parsed as a uri. Empty input gives null.
         */
        public static Action parse(final String pageTypeOrUrlStr, Bundle extras) {
            LogFacade.debugObject("Navigation parse target=" + pageTypeOrUrlStr);
            if (TextUtils.isEmpty(pageTypeOrUrlStr)) {
                return null;
            }

            if (pageTypeOrUrlStr.contains("://") || pageTypeOrUrlStr.startsWith("/")) {
                try {
                    Uri urlStrUri = Uri.parse(pageTypeOrUrlStr);
                    return parse(urlStrUri, extras);
                } catch (Exception e) {
                    LogFacade.warnObject(e);
                    return null;
                }
            }

            // Strings without a dot are pageTypes; the extras are merged over the route's default
            // params.
            if (!pageTypeOrUrlStr.contains(".")) { // pageType
                Action action = resolveAction(pageTypeOrUrlStr);
                LogFacade.debugObject("Navigation parse action=" + action);
                if (action == null) {
                    LogFacade.warnObject("Cannot found target class name for pageType: " + pageTypeOrUrlStr);
                    return null;
                }
                return action
                        .putParams(extras);
            } else {
                Class cls = null;
                try {
                    cls = Class.forName(pageTypeOrUrlStr);
                } catch (Exception e) {
                    LogFacade.errorObject(e);
                }
                if (cls != null) {
                    // Here extras replace the params outright instead of merging, and may be null.
                    return newAction(pageTypeOrUrlStr)
                            .setParams(extras);
                }
            }

            // A dotted name that is not a loadable class is retried as a uri, where the delegate
            // may convert it.
            try {
                Uri funcActionUri = Uri.parse(pageTypeOrUrlStr);
                return parse(funcActionUri, extras);
            } catch (Exception e) {
                LogFacade.warnObject(e);
            }
            return null;
        }

        /**
         * A valid uri is resolved through its pageType query parameter; an invalid one, or an
         * unknown pageType, goes to the delegate's createActionFromUri.
         */
        public static Action parse(final Uri uri, Bundle extras) {
            LogFacade.debugObject("Navigation parse uri=" + uri);
            if (uri == null) {
                return null;
            }
            Action action;
            if (validUri(uri, extras)) {
                String pageType = uri.getQueryParameter(PAGE_TYPE_KEY);

                LogFacade.debugObject("Navigation parse action pageType=" + pageType);

                action = resolveAction(pageType);

                LogFacade.debugObject("Navigation parse action targetClassName=" + action);

                if (action == null) {
                    LogFacade.warnObject("Cannot found target class name for pageType: " + pageType + ", try transform...");
                    action = parseNoHandleUrlAction(uri, extras);
                }
            } else {
                LogFacade.warnObject("Not valid uri: " + uri + ", try transform...");
                action = parseNoHandleUrlAction(uri, extras);
            }

            // Query parameters other than pageType are added as strings only when the extras do
            // not already hold the key, so explicit extras win. Example:
            // "?pageType=detail&id=5&tab=2" with extras {id=7} gives {id=7, tab="2"}; a non-EMPTY
            // extras bundle passed in is modified in place.
            if (action != null) {
                Set<String> parameterNames = uri.getQueryParameterNames();
                if (parameterNames != null) {
                    for (String pn : parameterNames) {
                        if (TextUtils.isEmpty(pn) || PAGE_TYPE_KEY.equals(pn)) {
                            continue;
                        }

                        String value = uri.getQueryParameter(pn);
                        if (!TextUtils.isEmpty(value)) {
                            if (extras == null || extras == Bundle.EMPTY) {
                                extras = new Bundle();
                            }
                            if (!extras.containsKey(pn)) {
                                extras.putString(pn, value);
                            }
                        }
                    }
                }

                action.putParams(extras);
            }

            return action;
        }

        /**
         * With no delegate every uri is treated as valid.
         */
        private static boolean validUri(final Uri uri, Bundle extras) {
            NavigationDelegate delegate = Navigation.navigationDelegate;
            if (delegate != null) {
                return delegate.isValidUri(uri, extras);
            }
            return true;
        }

        /**
         * Null when there is no delegate or the delegate returns null.
         */
        private static Action parseNoHandleUrlAction(final Uri urlStrUri, Bundle extras) {
            NavigationDelegate delegate = Navigation.navigationDelegate;
            if (delegate != null) {
                Action transformedAction = delegate.createActionFromUri(urlStrUri, extras);
                LogFacade.warnObject("Transformed action=" + transformedAction + ", for uri:" + urlStrUri);
                if (transformedAction != null) {
                    return transformedAction;
                }
            }
            return null;
        }

        public static Action newAction(String targetClassName) {
            return new Action(targetClassName);
        }

    }

    /**
     * An interceptor continues the chain by calling chain.proceed at most once; what it returns
     * becomes the result of the previous link and, for the first link, of dispatch.
     */
    public interface Interceptor {

        /**
         * @param chain    用于获取当前 Action 并交给下一个 Interceptor。
         * @param callback 结果回调，可为空。
         * @return 本次 Interceptor 的实际逻辑是否已经处理。
         */
        boolean intercept(Chain chain, @Nullable InterceptCallback callback);

        interface Chain {

            /**
             * @return 返回能代表当前的Action。
             */
            Action getAction();

            /**
             * @param newAction 通过此参数，可以更改 Action。
             * @param callback  结果回调，可为空。
             */
            boolean proceed(Action newAction, @Nullable InterceptCallback callback);
        }
    }
}
