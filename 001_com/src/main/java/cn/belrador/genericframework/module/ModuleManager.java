/*
 * Central registry for modules. registerModules turns each ModuleInfo into a static or dynamic
 * entry, keys it by module name, and registers its controllers and fragment aliases. Dynamic
 * entries get a main-looper handler; when one posts MSG_LOAD_MODULE, the handler looks the entry
 * up by name and runs its load on a single-thread executor, so loads happen one at a time off the
 * main thread. Queued requests replay only after a successful load. Lookups, bulk release and the
 * loading check all read the same map.
 */
package cn.belrador.genericframework.module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.belrador.genericframework.basic.ControllerData;
import cn.belrador.genericframework.basic.ControllerRegistry;
import cn.belrador.genericframework.ui.FragmentRouter;

import com.renlaro.app.libraries.channel.FrameworkLogger;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModuleManager {

    private ControllerRegistry controllerRegistry = null;

    private FragmentRouter fragmentRegistry = null;

    /**
     * Keyed by ModuleIdentity name; a later module with the same name replaces the earlier entry.
     */
    private HashMap<String, ModuleEntry> moduleMap = new HashMap<String, ModuleEntry>(2);

    private ModuleEntry defaultEntry = null;

    private Handler handler = null;

    /**
     * Single thread, so module loads run in the order their messages arrive.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private ModuleStateListener stateListener;

    public static final int MSG_LOAD_MODULE = 1001;

    private void createHandler() {
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_LOAD_MODULE:
                        ModuleIdentity moduleInfo = (ModuleIdentity) message.obj;
                        final AbstractModuleEntry entry = (AbstractModuleEntry) getModuleEntry(moduleInfo.getName());
                        FrameworkLogger.info("ModuleLoader", "submit load task:" + moduleInfo.getName());
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                // A failed load leaves queued requests in place; performLoad has
                                // already reset the state and reported the error.
                                if (entry.performLoad()) {
                                    entry.triggerOperations();
                                }
                            }
                        });
                        break;
                }
                return false;
            }
        });
    }

    public void setStateListener(ModuleStateListener listener) {
        stateListener = listener;
    }

    public void setControllerRegistry(ControllerRegistry controllerRegistry) {
        this.controllerRegistry = controllerRegistry;
    }

    public void setFragmentRegistry(FragmentRouter fragmentRegistry) {
        this.fragmentRegistry = fragmentRegistry;
    }

    public boolean registerModules(ModuleInfo[] moduleInfos) {
        // Null or empty input returns false; otherwise the result is true, even if every element
        // had an unknown type and was skipped.
        if (moduleInfos == null || moduleInfos.length == 0) {
            return false;
        }
        int size = moduleInfos.length;
        for (int i = 0; i < size; i++) {
            ModuleInfo moduleInfo = moduleInfos[i];
            AbstractModuleEntry moduleEntry = null;
            switch (moduleInfo.getType()) {
                case 1:
                    moduleEntry = new StaticModuleEntry();
                    if (defaultEntry == null) {
                        defaultEntry = moduleEntry;
                    }

                    break;

                case 2:
                    moduleEntry = new DynamicModuleEntry();
                    // Uses whatever handler exists at this point, creating one first if none has
                    // been made yet.
                    if (handler == null) {
                        createHandler();
                    }
                    moduleEntry.setHandler(handler);
                    moduleEntry.addListener(stateListener);
                    break;
            }
            // Types other than 1 and 2 leave moduleEntry null and are skipped. controllerRegistry
            // and fragmentRegistry must be set before this runs, since both are used without a
            // null check.
            if (moduleEntry != null) {
                moduleEntry.setContext(controllerRegistry.getNavigator().getContext());
                moduleEntry.setEntryName(moduleInfo.getEntryClassName());
                moduleEntry.setModuleInfo(moduleInfo.getModuleInfo());
                moduleMap.put(moduleInfo.getModuleInfo().getName(), moduleEntry);
                ControllerData[] controllerDatas = moduleInfo.getControllers();
                controllerRegistry.registerControllers(moduleInfo.getModuleInfo().getName(), controllerDatas);
                String[] messages = moduleInfo.getFragments();
                fragmentRegistry.registerFragmentAliases(moduleInfo.getModuleInfo().getName(), messages);
                // Each registered entry replaces the handler field with a new main-looper handler;
                // entries already created keep the handler they were given.
                createHandler();
            }
        }
        return true;
    }

    public ModuleEntry getModuleEntry(String moduleId) {
        if (TextUtils.isEmpty(moduleId)) {
            return null;
        }
        return moduleMap.get(moduleId);
    }

    public ModuleEntry getDefaultEntry() {
        // Created lazily when no static module was registered; it is not added to the map and has
        // no context set.
        if (defaultEntry == null) {
            defaultEntry = new StaticModuleEntry();
        }
        return defaultEntry;
    }

    public void unloadAll() {
        for (ModuleEntry entry : moduleMap.values()) {
            if (entry != null) {
                entry.release();
            }
        }
        // Only the map is cleared; the default entry and the handler survive.
        moduleMap.clear();
    }

    public boolean isAnyLoading() {
        for (ModuleEntry entry : moduleMap.values()) {
            if (entry.getState() == AbstractModuleEntry.STATE_LOADING) {
                return true;
            }
        }
        return false;
    }
}
