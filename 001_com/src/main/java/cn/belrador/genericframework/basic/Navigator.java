/*
 * Declares the navigation surface for modules. It covers tracking activities per task; opening,
 * stacking and replacing pages; reading page data; invoking named services; adding fragments; and
 * posting or observing notifications.
 */
package cn.belrador.genericframework.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import cn.belrador.genericframework.ui.PageListener;

import java.util.Stack;

public interface Navigator {
    void setContext(Context activity);

    /**
     * In NavigatorImpl, this falls back to the last pushed activity once no activity is tracked.
     */
    Activity getCurrentActivity();

    int getActivityCount();

    void pushActivity(Activity activity);

    void moveActivityToTop(Activity activity);

    /**
     * In NavigatorImpl, this also removes the returned activity from its stack, so it is not a
     * plain getter.
     */
    Activity getLastActivity();

    void postNotification(FrameworkNotification notification);

    void addObserver(String name, NotificationObserver observer);

    void removeObserver(String name, NotificationObserver observer);

    void removeActivity(Activity activity);

    void finishAllActivities();

    /**
     * NavigatorImpl returns its live map keyed by task id, not a copy.
     */
    SparseArray<Stack<Activity>> getActivityStacks();

    void openPage(String pageName);

    void openPageSimple(String pageName, Bundle bundle);

    void openPages(String[] pageNames, Bundle[] bundles);

    void openPagesWithFlags(String[] pageNames, Bundle[] bundles, int[] flags);

    void replacePageSimple(String pageName, Bundle bundle);

    /**
     * NavigatorImpl implements this by starting a dialog fragment and passing the listener on.
     */
    void replacePage(String pageName, Bundle bundle, IResultListener callback);

    /**
     * NavigatorImpl passes these last two arguments unchanged to
     * FragmentRouter.startFragmentWithFlags.
     */
    void replacePageWithOptions(String pageName, Bundle bundle, boolean animated, int animation);

    /**
     * NavigatorImpl passes these last two arguments to FragmentRouter.startFragment as clearTop
     * and launchMode.
     */
    void openPageWithOptions(String pageName, Bundle bundle, boolean animated, int animation);

    void openPageForResultWithOptions(String pageName, Bundle bundle, IResultListener callback, boolean animated, int animation);

    void openPageWithData(String pageName, Bundle data);

    void openPageForResult(String pageName, Bundle bundle, IResultListener callback);

    Bundle getPageData(String pageName);

    void addPageListener(String pageName, PageListener listener);

    Bundle invokeService(String serviceName, Bundle data);

    void addFragment(Fragment fragment);

    Context getContext();

}
