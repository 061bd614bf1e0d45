/*
 * Routes requests to show fragments to the module that owns them, resolving the requested ID
 * through an alias table and falling back to the registry's default module. When that module is
 * not loaded yet, the request is queued on the module entry as a request object and an
 * asynchronous load is started. Otherwise the module builds the fragment, which is configured and
 * passed to launchFragments or launchFragment. Those either add fragments to the current
 * HostActivity or start a new Activity, parking each fragment in a static map keyed by class name
 * from which removePendingFragment takes it out. setModuleRegistry and setActivityProvider must be
 * called before routing, since lookups and launches dereference both without null checks.
 */
package cn.belrador.genericframework.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.belrador.genericframework.basic.AnalyticsService;
import cn.belrador.genericframework.basic.IResultListener;
import cn.belrador.genericframework.basic.Navigator;
import cn.belrador.genericframework.basic.ServiceLocator;
import cn.belrador.genericframework.module.ModuleEntry;
import cn.belrador.genericframework.module.ModuleEnvironment;
import cn.belrador.genericframework.module.ModuleManager;

import com.renlaro.app.libraries.channel.BatchRequest;
import com.renlaro.app.libraries.channel.MessageRequest;
import com.renlaro.app.libraries.channel.ViewRequest;

import java.util.HashMap;

/**
 * FragmentRouter, 为遵守Framework约束的Fragment展现提供路由支持
 */
public class FragmentRouter {

    /**
     * Fragments waiting for a started Activity, keyed by class name; static so it is shared by all
     * router instances, and a second fragment with the same class name replaces the first one
     * before it is taken.
     */
    private static HashMap<String, BaseFragment> pendingFragments = new HashMap<>(2);
    /**
     * Set by the constructor, so getInstance returns whichever router was created last.
     */
    private static FragmentRouter instance;

    /**
     * Supplies the current Activity, the fallback Context and the config given to each fragment.
     */
    private Navigator activityProvider;
    private ModuleManager moduleRegistry;
    /**
     * Maps each alias to its real identifier; filled only by registerFragmentAliases.
     */
    private HashMap<String, String> fragmentAliases = new HashMap<>(2);

    public FragmentRouter() {
        instance = this;
    }

    public void setModuleRegistry(ModuleManager moduleRegistry) {
        this.moduleRegistry = moduleRegistry;
    }

    public void setActivityProvider(Navigator activityProvider) {
        this.activityProvider = activityProvider;
    }

    /**
     * Either queues a MessageRequest carrying every argument and starts loading, or builds,
     * configures and launches one fragment. The module is found through the resolved ID, but the
     * fragment is created from the original fragmentID.
     */
    public void startFragment(String fragmentID, Bundle extras, IResultListener resultListener, boolean keepPreActivityOnScreen, int flags) {
        String realFrg = resolveAlias(fragmentID);
        ModuleEntry moduleEntry = findModule(realFrg);
        if (!moduleEntry.isLoaded()) {
            moduleEntry.addOperation(new MessageRequest(fragmentID, extras, resultListener, keepPreActivityOnScreen, flags));
            activateModule(moduleEntry);
        } else {
            BaseFragment fragment = moduleEntry.createFragment(fragmentID);

            if (fragment == null) {
                return;
            }

            fragment.setConfig(activityProvider);

            if (extras != null) {
                fragment.setExtras(extras);
            }

            fragment.setResultListener(resultListener);

            fragment.setKeepAlive(keepPreActivityOnScreen);
            // 统一关闭键盘
            fragment.onKeyboardClosed();


            // Goes through the batch launcher with single-element arrays, so a current
            // HostActivity of the right class can take the fragment in place.
            launchFragments(activityProvider.getCurrentActivity(), new BaseFragment[]{fragment}, new int[]{flags});
        }
    }

    /**
     * Every fragment comes from the module found for the first ID; if that module is not loaded,
     * the whole batch is queued as one BatchRequest. The three arrays are read at the same index,
     * so they are expected to have equal length.
     */
    public void startFragmentsWithLaunchModes(String[] fragmentIDs, Bundle[] extras, int[] launcherMode) {
        if (fragmentIDs.length != extras.length || fragmentIDs.length != launcherMode.length) {
            new Throwable("fragment and bundle have different length!");
        }
        String realFrg = resolveAlias(fragmentIDs[0]);
        ModuleEntry moduleEntry = findModule(realFrg);

        if (!moduleEntry.isLoaded()) {
            moduleEntry.addOperation(new BatchRequest(fragmentIDs, extras, launcherMode));
            activateModule(moduleEntry);
        } else {
            BaseFragment[] fragments = new BaseFragment[fragmentIDs.length];

            for (int i = 0; i < fragmentIDs.length; ++i) {
                BaseFragment fragment = moduleEntry.createFragment(fragmentIDs[i]);

                // A module that cannot build one of the IDs drops the whole batch.
                if (fragment == null) {
                    return;
                }

                fragments[i] = fragment;

                fragment.setConfig(activityProvider);

                if (extras[i] != null) {
                    fragment.setExtras(extras[i]);
                }

                // 批量展示时，默认keepPreActivityOnScreen为false
                fragment.setKeepAlive(false);
                // 统一关闭键盘
                fragment.onKeyboardClosed();
            }

            launchFragments(activityProvider.getCurrentActivity(), fragments, launcherMode);
        }
    }

    /**
     * isLoaded and isNotLoaded are tested separately, so an entry for which neither holds gets the
     * queued request without another loadAsync call.
     */
    private void activateModule(ModuleEntry moduleEntry) {
        if (moduleEntry.isNotLoaded()) {
            moduleEntry.loadAsync();
        }
    }

    public void startFragments(String[] fragmentIDs, Bundle[] extras) {
        if (fragmentIDs != null && fragmentIDs.length > 0) {
            // Fills every slot with 0, the default mode; two IDs, for example, give {0, 0}.
            int[] launcherMode = new int[fragmentIDs.length];
            // 使用默认的launcherMode
            for (int i = 0; i < launcherMode.length; i++) {
                launcherMode[i] = 0;
            }

            startFragmentsWithLaunchModes(fragmentIDs, extras, launcherMode);
        } else {
            // A null or empty ID array starts nothing.
            new Throwable("fragmentIDs can not be null or length less than 0 !");
        }
    }

    /**
     * Works only while the current Activity is a HostActivity; otherwise the request is dropped
     * before module lookup, so nothing is queued either. The queued request carries no keep-alive
     * or flag values, and the dialog is shown through HostActivity.showDialog instead of being
     * launched.
     */
    public void startDialogFragment(String fragmentID, Bundle extras, IResultListener resultListener) {
        if (!(activityProvider.getCurrentActivity() instanceof HostActivity)) {
            return;
        }

        String realFrg = resolveAlias(fragmentID);
        ModuleEntry moduleEntry = findModule(realFrg);
        if (!moduleEntry.isLoaded()) {
            moduleEntry.addOperation(new MessageRequest(fragmentID, extras, resultListener));
            activateModule(moduleEntry);
        } else {
            BaseDialogFragment fragment = moduleEntry.createDialogFragment(fragmentID);
            if (fragment == null) {
                return;
            }
            fragment.setConfig(activityProvider);

            if (extras != null) {
                fragment.setExtras(extras);
            }

            fragment.setResultListener(resultListener);

            ((HostActivity) activityProvider.getCurrentActivity()).showDialog(fragment);
        }
    }

    /**
     * Unlike startFragment, this path does not set a result listener. It always starts a new
     * Activity via launchFragment instead of adding to the
     * current host.
     */
    public void startFragmentWithFlags(String fragmentID, Bundle extras, boolean keepPreActivityOnScreen, int flags) {

        String realFrg = resolveAlias(fragmentID);
        ModuleEntry moduleEntry = findModule(realFrg);

        if (!moduleEntry.isLoaded()) {
            moduleEntry.addOperation(new MessageRequest(fragmentID, extras, keepPreActivityOnScreen, flags));
            activateModule(moduleEntry);
        } else {
            BaseFragment fragment = moduleEntry.createFragment(fragmentID);

            if (fragment == null) {
                return;
            }

            fragment.setConfig(activityProvider);

            if (extras != null) {
                fragment.setExtras(extras);
            }

            fragment.setKeepAlive(keepPreActivityOnScreen);

            fragment.onKeyboardClosed();

            // The caller's flags are passed straight to the Intent in launchFragment.
            launchFragment(activityProvider.getCurrentActivity(), fragment, flags);
        }
    }

    /**
     * Returns null for any ID never registered as an alias, including a real identifier not listed
     * among its own aliases, and that null goes on to findModule unchanged.
     */
    private String resolveAlias(String alias) {
        return fragmentAliases.get(alias);
    }

    /**
     * Falls back to the registry's default entry whenever no entry matches, so callers use the
     * result without a null check.
     */
    private ModuleEntry findModule(String fragmentIdentifier) {
        ModuleEntry moduleEntry = moduleRegistry.getModuleEntry(fragmentIdentifier);
        if (moduleEntry == null) {
            moduleEntry = moduleRegistry.getDefaultEntry();
        }

        return moduleEntry;
    }

    /**
     * Each alias points to realIdentifer; registering an alias again overwrites its target, e.g.
     * registering "a" for X and then for Y makes "a" resolve to Y. Null or empty alias arrays are
     * ignored.
     */
    public void registerFragmentAliases(String realIdentifer, String[] aliases) {
        if (aliases == null || aliases.length == 0) {
            return;
        }

        for (int i = 0; i < aliases.length; ++i) {
            fragmentAliases.put(aliases[i], realIdentifer);
        }
    }

    // 使用类型的检查和赋值将FragmentRouter获取到的模块赋给Fragment
    public void attachModuleFragment(Fragment fragment) {
        if (fragment instanceof ModuleEnvironment) {
            ModuleEnvironment moduleFragment = (ModuleEnvironment) fragment;
            moduleFragment.setConfig(activityProvider);
            // The fragment's fully qualified class name is the lookup key, so it reaches a
            // specific module only if that name was registered as an alias.
            String moduleRoute = resolveAlias(moduleFragment.getClass().getName());
            ModuleEntry moduleEntry = findModule(moduleRoute);
            moduleFragment.setModuleEntry(moduleEntry);
        }
    }

    /**
     * An empty ID or null listener returns at once. If the module is not loaded, the request is
     * queued as a ViewRequest; otherwise the fragment is delivered by a post to the main looper,
     * so the listener runs on the main thread, on a later loop turn even when called from it. A
     * null fragment means the listener is never called.
     */
    public void loadFragmentAsync(final String fragmentIdentifier, final PageListener listener) {
        if (TextUtils.isEmpty(fragmentIdentifier) || listener == null) {
            return;
        }

        String realFrg = resolveAlias(fragmentIdentifier);
        ModuleEntry moduleEntry = findModule(realFrg);
        if (!moduleEntry.isLoaded()) {
            moduleEntry.addOperation(new ViewRequest(fragmentIdentifier, listener));
            activateModule(moduleEntry);
        } else {
            final BaseFragment fragment = moduleEntry.createFragment(fragmentIdentifier);

            if (fragment != null) {
                fragment.setConfig(this.activityProvider);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadFragment(fragment);
                    }
                });
            }
        }
    }

    /**
     * fs must be non-empty, since fs[0] alone decides the target Activity class; launcherModes is
     * read at the same indices as fs.
     */
    private void launchFragments(final Activity baseActivity, final BaseFragment[] fs, final int[] launcherModes) {
        Class fragmentClass = fs[0].getFragmentClass();

        if (baseActivity != null) {
            // Fragments are added in place only when the current Activity is a live HostActivity
            // whose class is exactly the target class and canHandleFragments agrees.
            if (!baseActivity.isFinishing() && baseActivity.getClass() == fragmentClass &&
                    baseActivity instanceof HostActivity) {
                HostActivity hostActivity = (HostActivity) baseActivity;
                if (hostActivity.canHandleFragments()) {
                    // 已经是目标HostActivity，直接添加Fragments
                    for (int i = 0; i < fs.length; ++i) {
                        hostActivity.addFragment(fs[i], launcherModes[i]);
                    }
                    return;
                }
            }

            // 经过这一条件判断之后，需要的不是直接添加Fragments
            // 而是跳转到一个指定的Activity的添加Fragments
            if (fragmentClass != null) {
                // Each fragment is parked under its class name, and the names go into "ftag" with
                // the modes in "launcherMode", so both arrays line up by position.
                String[] fragmentClassNames = new String[fs.length];
                for (int i = 0; i < fs.length; ++i) {
                    pendingFragments.put(fs[i].getClassName(), fs[i]);
                    fragmentClassNames[i] = fs[i].getClassName();
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setClass(baseActivity, fragmentClass);
                intent.putExtra("ftag", fragmentClassNames);
                intent.putExtra("launcherMode", launcherModes);

                baseActivity.startActivity(intent);
                // The last fragment decides the transition: when kept alive, its paddingLeft and
                // paddingTop are passed as the enter and exit animation arguments; otherwise 0, 0
                // turns the animation off.
                if (fs[fs.length - 1].isKeepAlive()) {
                    baseActivity.overridePendingTransition(fs[fs.length - 1].paddingLeft, fs[fs.length - 1].paddingTop);
                } else {
                    baseActivity.overridePendingTransition(0, 0);
                }
            } else {
                // With no target class, only a current HostActivity is handled; for any other
                // Activity nothing is launched.
                if (baseActivity instanceof HostActivity) {
                    // A finishing host does not take the fragments; the attempt is tracked
                    // instead, e.g. class names A and B give "A,B" once the trailing comma is
                    // removed.
                    if (baseActivity.isFinishing()) {
                        // 埋点
                        // Activity已经销毁并且将要推进fragment
                        StringBuffer nameBuffer = new StringBuffer();
                        for (int i = 0, size = fs.length; i < size; i++) {
                            nameBuffer.append(fs[i].getClassName());
                            nameBuffer.append(",");
                        }
                        nameBuffer.deleteCharAt(nameBuffer.length() - 1);
                        AnalyticsService analyticsService = ServiceLocator.getInstance().getService(AnalyticsService.class);
                        HashMap<String, String> extraData = new HashMap<>();
                        extraData.put("fragment_name", nameBuffer.toString());
                        analyticsService.track("act_has_destroy_push_fragment", extraData);
                    } else {
                        for (int i = 0; i < fs.length; ++i) {
                            ((HostActivity) baseActivity).addFragment(fs[i], launcherModes[i]);
                        }
                    }
                }

            }
        } else {
            // Without an Activity there is no class to fall back to, so a null target class throws
            // here.
            if (fragmentClass == null) {
                throw new RuntimeException("Framework can't handle startFragment: " +
                        "baseActivity == null && hostActivity == null");
            }

            String[] fragmentClassNames = new String[fs.length];
            for (int i = 0; i < fs.length; ++i) {
                pendingFragments.put(fs[i].getClassName(), fs[i]);
                fragmentClassNames[i] = fs[i].getClassName();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setClass(this.activityProvider.getContext(), fragmentClass);
            intent.putExtra("ftag", fragmentClassNames);
            intent.putExtra("launcherMode", launcherModes);
            // The start uses the provider's Context instead of an Activity, and Android requires
            // FLAG_ACTIVITY_NEW_TASK for that.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activityProvider.getContext().startActivity(intent);
        }
    }

    /**
     * Always starts a new Activity for a single fragment with launch mode 0; a null target class
     * falls back to baseActivity's own class.
     */
    private void launchFragment(final Activity baseActivity, BaseFragment f, int flag) {
        Class fragmentClass = f.getFragmentClass();

        if (fragmentClass == null) {
            // baseActivity must not be null
            fragmentClass = baseActivity.getClass();
        }

        pendingFragments.put(f.getClassName(), f);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(baseActivity, fragmentClass);
        intent.putExtra("ftag", new String[]{f.getClassName()});
        intent.putExtra("launcherMode", new int[]{0});
        // setFlags replaces any flags on the Intent with exactly the caller's value.
        intent.setFlags(flag);
        baseActivity.startActivity(intent);
    }

    /**
     * Package-private hand-off from the pending map; removing the entry means each parked fragment
     * can be taken only once.
     */
    static BaseFragment removePendingFragment(String fragmentIdentifier) {
        return pendingFragments.remove(fragmentIdentifier);
    }

    static FragmentRouter getInstance() {
        return instance;
    }

    // 释放对应的module的资源
    public void releaseFragment(String fragmentIdentifier) {
        // An empty ID does nothing; otherwise the module is resolved just as in the start methods
        // and released.
        if (TextUtils.isEmpty(fragmentIdentifier)) {
            return;
        }

        String realFrg = resolveAlias(fragmentIdentifier);
        ModuleEntry moduleEntry = findModule(realFrg);
        if (moduleEntry != null) {
            moduleEntry.release();
        }
    }
}
