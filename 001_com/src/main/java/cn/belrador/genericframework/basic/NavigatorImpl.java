/*
 * Tracks activities in one stack per task id, plus a stack of task ids ordered by most recent
 * push, so the current activity is the top of the most recently used task's stack. Single pages
 * opened by name and data or service requests go through the Router. Multi-page, replacing,
 * option-bearing and fragment calls go to the FragmentRouter. Notifications pass through to the
 * NotificationCenter. The activity bookkeeping methods synchronize on this object, and the
 * collaborators set by Framework.start must be present before any forwarding call.
 */
package cn.belrador.genericframework.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import cn.belrador.genericframework.ui.FragmentRouter;
import cn.belrador.genericframework.ui.PageListener;

import java.util.Iterator;
import java.util.Stack;

final class NavigatorImpl implements Navigator {
    Router router;
    FragmentRouter pageController;//打开fragment的控制器
    NotificationCenter notificationCenter;
    /**
     * The last activity pushed. getCurrentActivity returns it once no activity is tracked, even if
     * it was since removed.
     */
    Activity currentActivity;
    Context context;

    /**
     * Maps a task id to that task's activities, most recent on top; removeActivity deletes a
     * task's entry when its stack empties.
     */
    SparseArray<Stack<Activity>> activityStacks;
    /**
     * Task ids with the most recently pushed task on top. Because pushTaskId removes an id before
     * pushing it again, each id appears at most once.
     */
    Stack<Integer> taskIdStack;

    public NavigatorImpl() {
        activityStacks = new SparseArray<>();
        taskIdStack = new Stack<>();
    }

    @Override
    public void openPage(String fragmentId) {
        router.open(fragmentId, (Bundle) null);
    }

    @Override
    public void openPageWithData(String fragmentId, Bundle bundle) {
        router.open(fragmentId, bundle);
    }

    @Override
    public void openPageForResult(String fragmentId, Bundle bundle, IResultListener listener) {
        router.openForResult(fragmentId, bundle, listener);
    }

    @Override
    public Bundle getPageData(String pageName) {
        return router.getData(pageName);
    }

    @Override
    public Bundle invokeService(String serviceName, Bundle data) {
        return router.invoke(serviceName, data);
    }

    public void setRouter(Router router) {
        this.router = router;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setPageController(FragmentRouter pageController) {
        this.pageController = pageController;
    }

    /**
     * Moves taskId to the top. It is pushed onto an empty stack, left alone if already on top, and
     * otherwise removed from below and pushed. Example: with [3, 5] (5 on top), pushing 3 gives
     * [5, 3].
     */
    private void pushTaskId(int taskId) {
        Integer i = taskId;
        if (taskIdStack.size() == 0) {
            taskIdStack.push(i);
        } else {
            if (taskIdStack.peek().intValue() != taskId) {
                removeTaskId(taskId);
                taskIdStack.push(i);
            }
        }
    }

    /**
     * Removes the first matching id; because ids are kept unique, that is the only one.
     */
    private void removeTaskId(int taskId) {
        Iterator<Integer> iter = taskIdStack.iterator();
        while (iter.hasNext()) {
            int id = iter.next().intValue();
            if (id == taskId) {
                iter.remove();
                break;
            }
        }
    }

    @Override
    public synchronized void moveActivityToTop(Activity activity) {
        if (activityStacks.size() > 0) {
            removeActivity(activity);
        }

        pushActivity(activity);
    }

    @Override
    public synchronized void pushActivity(Activity activity) {
        // Activities are grouped by Activity.getTaskId, and a task's stack is created with its
        // first activity.
        int taskId = activity.getTaskId();
        if (activityStacks.get(taskId) == null) {
            activityStacks.put(taskId, new Stack<Activity>());
        }
        activityStacks.get(taskId).push(activity);
        pushTaskId(taskId);
        currentActivity = activity;
    }

    @Override
    public synchronized Activity getLastActivity() {
        if (activityStacks.size() == 0) {
            return null;
        }
        Activity activity = getCurrentActivity();
        removeActivity(activity);
        return activity;
    }

    @Override
    public synchronized void removeActivity(Activity activity) {
        if (activityStacks.size() == 0) {
            return;
        }
        int taskId = activity.getTaskId();
        Stack<Activity> stack = activityStacks.get(taskId);
        if (stack != null && stack.size() > 0) {
            // Stack.remove drops the first equal entry. An emptied task leaves both activityStacks
            // and taskIdStack, keeping the two in step for getCurrentActivity.
            stack.remove(activity);
            if (stack.size() == 0) {
                activityStacks.remove(taskId);
                removeTaskId(taskId);
            }
        }
    }

    @Override
    public synchronized void finishAllActivities() {
        try {
            for (int i = 0; i < activityStacks.size(); i++) {
                int taskId = activityStacks.keyAt(i);
                Stack<Activity> stack = activityStacks.get(taskId);
                if (stack != null) {
                    Iterator<Activity> iter = stack.iterator();
                    while (iter.hasNext()) {
                        final Activity activity = iter.next();
                        iter.remove();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
                removeTaskId(taskId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized int getActivityCount() {
        int count = 0;
        for (int i = 0; i < activityStacks.size(); i++) {
            int taskId = activityStacks.keyAt(i);
            Stack<Activity> stack = activityStacks.get(taskId);
            if (stack != null) {
                count += stack.size();
            }

        }
        return count;
    }

    @Override
    public synchronized SparseArray<Stack<Activity>> getActivityStacks() {
        return activityStacks;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public synchronized Activity getCurrentActivity() {
        Activity activity = null;
        if (getActivityCount() == 0) {
            activity = currentActivity;
        } else {
            Integer taskId = taskIdStack.peek();
            Stack<Activity> stack = activityStacks.get(taskId.intValue());
            if (stack != null) {
                activity = stack.peek();
            }
        }
        return activity;
    }

    @Override
    public void postNotification(FrameworkNotification notification) {
        // Runs observers on the calling thread if that is the main thread, and otherwise through
        // the center's handler.
        notificationCenter.postNotification(notification);
    }

    @Override
    public void addObserver(String name, NotificationObserver observer) {
        notificationCenter.addObserver(name, observer);
    }

    @Override
    public void removeObserver(String name, NotificationObserver observer) {
        notificationCenter.removeObserver(name, observer);
    }

    /**
     * The same as openPageWithOptions with clearTop false and launch mode 0.
     */
    public void openPageSimple(String fragmentId, Bundle params) {
        openPageWithOptions(fragmentId, params, false, 0);
    }

    @Override
    public void openPages(String[] pageNames, Bundle[] arguments) {
        pageController.startFragments(pageNames, arguments);
    }

    @Override
    public void openPagesWithFlags(String[] pageNames, Bundle[] arguments, int[] flags) {
        pageController.startFragmentsWithLaunchModes(pageNames, arguments, flags);
    }

    public void replacePageSimple(String fragmentId, Bundle params) {
        replacePage(fragmentId, params, null);
    }

    /**
     * Goes through FragmentRouter.startDialogFragment with the callback; replacePageSimple sends a
     * null callback.
     */
    public void replacePage(final String fragmentId, final Bundle params,
                            IResultListener callback) {
        pageController.startDialogFragment(fragmentId, params, callback);
    }

    public void replacePageWithOptions(final String fragmentId, final Bundle params,
                                       boolean anim, int flags)   {
        pageController.startFragmentWithFlags(fragmentId, params, anim, flags);
    }

    /**
     * The interface names these parameters animated and animation. Here they reach startFragment
     * as clearTop and launchMode, with a null callback.
     */
    public void openPageWithOptions(final String fragmentId, final Bundle params,
                                    boolean clearTop, int launchMode) {
        pageController.startFragment(fragmentId, params, null, clearTop, launchMode);
    }

    public void openPageForResultWithOptions(String fragmentId, Bundle params,
                                             IResultListener callback, boolean clearTop, int launchMode) {
        // The same as openPageWithOptions, but passes the result callback through.
        pageController.startFragment(fragmentId, params, callback, clearTop, launchMode);
    }

    @Override
    public void addFragment(Fragment fragment) {
        pageController.attachModuleFragment(fragment);
    }

    @Override
    public void addPageListener(String fragmentId, PageListener pageListener) {
        // The listener is handed to FragmentRouter.loadFragmentAsync along with the page name.
        pageController.loadFragmentAsync(fragmentId, pageListener);
    }
}
