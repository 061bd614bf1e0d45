/*
 * Starts the framework once. On the main thread it configures shared services from the config,
 * then builds the module manager, navigation registry, navigator, router, fragment router and
 * notification center and wires them to one another. It then registers the given modules and asks
 * the navigator for the launcher message's page data. The module manager and registry are kept in
 * fields so that getNavigator, startPreload and shutdown can reach them later. The listener
 * methods go straight to services held by ServiceLocator, so they work whether or not start has
 * run.
 */
package cn.belrador.genericframework.basic;

import android.content.Context;
import android.os.Looper;

import cn.belrador.genericframework.module.ModuleInfo;
import cn.belrador.genericframework.module.ModuleManager;
import cn.belrador.genericframework.module.ModulePreloader;
import cn.belrador.genericframework.ui.FragmentRouter;

import com.renlaro.app.libraries.channel.FrameworkConfig;
import com.renlaro.app.libraries.channel.ModulePaths;

import java.util.List;

public final class Framework {
    /**
     * Stays null until start gets past its early returns; getNavigator and shutdown check for
     * that, startPreload does not.
     */
    ModuleManager moduleManager;
    ControllerRegistry navigationCore;

    private static Framework instance;
    /**
     * Set before the argument checks, so a call that returns early on empty modules or a null
     * context still makes every later start a no-op.
     */
    private boolean started = false;
    private boolean preloadStarted = false;

    private Framework() {

    }

    public static Framework getInstance() {
        if (instance == null) {
            synchronized (Framework.class) {
                if (instance == null) {
                    instance = new Framework();
                }
            }
        }
        return instance;
    }

    public void start(Context context, ModuleInfo[] moduleInfoList, FrameworkConfig config) {
        if (started) {
            return;
        }

        started = true;
        if (moduleInfoList == null || moduleInfoList.length == 0) {
            return;
        }

        if (context == null) {
            return;
        }

        // Throws a RuntimeException off the main thread. started is already true at that point, so
        // a later call from the main thread returns immediately.
        checkMainThread();

        // Services are configured before modules load so registered modules can find them. A null
        // config skips this step and the channel registry on the module manager below.
        registerServices(config);
        ModulePaths.getInstance().setContext(context);


        moduleManager = new ModuleManager();
        if (config != null) {
            moduleManager.setControllerRegistry(config.getModuleManager());
        }

        navigationCore = new ControllerRegistry();

        // The router resolves through navigationCore, which in turn holds the navigator, router
        // and module manager, so all three must be set before any page is opened.
        NavigatorImpl navigator = new NavigatorImpl();
        Router router = new Router();
        navigator.setRouter(router);
        navigator.setContext(context);
        router.setControllerRegistry(navigationCore);
        navigationCore.setNavigator(navigator);
        navigationCore.setModuleManager(moduleManager);
        navigationCore.setRouter(router);

        // The fragment router uses the navigator as its activity provider, while the navigator
        // hands fragment-opening calls back to it.
        FragmentRouter controller = new FragmentRouter();
        controller.setActivityProvider(navigator);
        controller.setModuleRegistry(moduleManager);
        navigator.setPageController(controller);

        NotificationCenter notificationCenter = new NotificationCenter();
        // Must run before the center is used, because posting off the main thread dereferences its
        // handler; called here on the main thread, the handler binds to the main looper.
        notificationCenter.initHandler();
        navigator.setNotificationCenter(notificationCenter);

        // This replaces the registry set from config above with the framework's own
        // ControllerRegistry.
        moduleManager.setControllerRegistry(navigationCore);
        moduleManager.setFragmentRegistry(controller);

        // The launcher message is requested only when registration reports success, and the
        // returned Bundle is discarded.
        if (moduleManager.registerModules(moduleInfoList)) {
            navigator.getPageData(LauncherMessages.LAUNCHER_INVOKE_MESSAGE);
        }
    }

    /**
     * Each getService call creates its service on first use. The config's log flag, loader,
     * security delegate and exception callback are then plugged into those shared instances.
     */
    private void registerServices(FrameworkConfig config) {
        if (config == null)return;
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        serviceLocator.setDebug(config.getLogEnabled());
        PreloadManager preloadManager = serviceLocator.getService(PreloadManager.class);
        preloadManager.setLoader(config.getBasicLoader());
        DelegatingSecurityPolicy securityPolicy = serviceLocator.getService(DelegatingSecurityPolicy.class);
        securityPolicy.setDelegate(config.getBasicService());
        ExceptionHub exceptionHub = serviceLocator.getService(ExceptionHub.class);
        exceptionHub.addListener(config.getBasicCallback());
    }

    public Navigator getNavigator() {
        if (navigationCore != null) {
            return navigationCore.getNavigator();
        }
        return null;
    }


    /**
     * Only the first call has an effect. It needs start to have completed, because navigationCore
     * is dereferenced.
     */
    public void startPreload(List<String> pages, long preloadInterval, float cpuThreshold) {
        if (!preloadStarted) {
            ModulePreloader preloader = new ModulePreloader(navigationCore.getNavigator(), moduleManager, pages, preloadInterval, cpuThreshold);
            preloader.start();
            preloadStarted = true;
        }
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Framework must be started in UI Thread");
        }
    }


    /**
     * Each call adds another reporter to the shared AnalyticsService.
     */
    public void addStatListener(StatReporter statReporter) {
        ServiceLocator.getInstance().getService(AnalyticsService.class).addReporter(statReporter);
    }

    public void addExceptionListener(ExceptionListener listener) {
        ServiceLocator.getInstance().getService(ExceptionHub.class).addListener(listener);
    }

    /**
     * Removes by identity, and only the first match, as ExceptionHub.removeListener does.
     */
    public void removeExceptionListener(ExceptionListener listener) {
        ServiceLocator.getInstance().getService(ExceptionHub.class).removeListener(listener);
    }

    /**
     * Unloads modules but leaves started set, so start cannot run again on this instance.
     */
    public void shutdown() {
        if (moduleManager != null) {
            moduleManager.unloadAll();
        }
    }
}
