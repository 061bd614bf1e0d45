/*
 * Static registry that maps a module interface to an implementation class and lazily creates one
 * shared instance per implementation. register or registerByName fill the mapping, init or get
 * create the instances, and create, start, stop and destroy pass each lifecycle call to every
 * instance made so far. A module created after create or start has already run gets onCreate and
 * onStart at once, so late modules catch up with the global state.
 */
package com.renlaro.app.libraries.channel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ModuleManager {
    private static final String LOG_TAG = "IMModules";
    /**
     * Maps an interface to its implementation class; several interfaces may share one
     * implementation.
     */
    private static final Map<Class<? extends LifecycleModule>, Class<? extends LifecycleModule>> moduleClasses = new HashMap();
    /**
     * Cache keyed by the interface passed to get.
     */
    private static final Map<Class<? extends LifecycleModule>, LifecycleModule> instances = new HashMap();
    /**
     * Cache keyed by implementation class, so two interfaces mapped to the same class get the same
     * object; the lifecycle loops walk this map, so each object is called once.
     */
    private static final Map<Class<? extends LifecycleModule>, LifecycleModule> implInstances = new HashMap();
    private static SdkContext sdkContext;
    private static volatile boolean created;
    private static volatile boolean started;

    public ModuleManager() {
    }

    /**
     * Call this after registration: it creates every registered module now, and the context it
     * stores is the one instantiate passes to onCreate.
     */
    public static void init(SdkContext sdkContext) {
        ModuleManager.sdkContext = sdkContext;
        Iterator iterator = moduleClasses.keySet().iterator();
        while (iterator.hasNext()) {
            Class<? extends LifecycleModule> moduleClass = (Class) iterator.next();
            get(moduleClass);
        }

    }

    public static SdkContext getSdkContext() {
        return sdkContext;
    }

    public static boolean isCreated() {
        return created;
    }

    public static boolean isStarted() {
        return started;
    }

    /**
     * Checks the interface cache, then the implementation cache, and only then builds a new
     * instance. An unregistered interface or a failed build returns null and caches nothing, so a
     * later call tries again.
     */
    public static synchronized <T extends LifecycleModule> T get(Class<T> moduleClass) {
        LifecycleModule module = instances.get(moduleClass);
        if (module != null) {
            return (T) module;
        } else {
            synchronized (ModuleManager.class){
                module = instances.get(moduleClass);
                if (module != null) {
                    return (T) module;
                } else {
                    Class<? extends LifecycleModule> implClass = moduleClasses.get(moduleClass);
                    module = implInstances.get(implClass);
                    if (module != null) {
                        instances.put(moduleClass, module);
                        return (T) module;
                    } else {
                        // With two interfaces mapped to one class, the first get builds the object
                        // and stores it in both maps; the second finds it in implInstances and
                        // only adds its interface entry.
                        module = instantiate(moduleClass);
                        if (module != null) {
                            instances.put(moduleClass, module);
                            implInstances.put(implClass, module);
                        }

                        return (T) module;
                    }
                }
            }
        }
    }

    private static <T extends LifecycleModule> T instantiate(Class<T> moduleClass) {
        Class<? extends LifecycleModule> implClass = moduleClasses.get(moduleClass);
        LifecycleModule instance = null;
        if (implClass != null) {
            try {
                // Needs an accessible no-argument constructor; any failure is logged and null is
                // returned.
                instance = (LifecycleModule) implClass.newInstance();
                // Brings the new instance up to the current global state.
                if (created) {
                    instance.onCreate(sdkContext);
                }

                if (started) {
                    instance.onStart();
                }
            } catch (Exception e) {
                ImLog.error("IMModules", "Error on instantiate()");
                ImLog.error("IMModules", e);
            }
        }

        return (T) instance;
    }

    /**
     * The outer check on the volatile flag avoids taking the lock; the inner check keeps two
     * threads from both running onCreate.
     */
    public static void create() {
        if (created) {
            return;
        }
        synchronized (ModuleManager.class) {
            if (created) {
                return;
            }
            // Set before the loop; an exception from one module is logged and the remaining
            // modules still get onCreate.
            created = true;
            Iterator iterator = implInstances.values().iterator();
            while (iterator.hasNext()) {
                LifecycleModule instance = (LifecycleModule) iterator.next();
                try {
                    instance.onCreate(sdkContext);
                } catch (Exception e) {
                    ImLog.warn("IMModules", "Error on onCreate(), class: %s", instance.getClass().getName());
                    ImLog.warn("IMModules", e);
                }
            }
        }

    }

    public static void start() {
        if (started) {
            return;
        }
        synchronized (ModuleManager.class) {
            if (started) {
                return;
            }
            started = true;
            Iterator iterator = implInstances.values().iterator();
            while (iterator.hasNext()) {
                LifecycleModule instance = (LifecycleModule) iterator.next();
                try {
                    instance.onStart();
                } catch (Exception e) {
                    ImLog.warn("IMModules", "Error on onStart(), class: %s", instance.getClass().getName());
                    ImLog.warn("IMModules", e);
                }
            }
        }
    }

    /**
     * The flag clears only after every onStop has run. Instances stay cached after stop and
     * destroy, so a later create or start reuses the same objects.
     */
    public static void stop() {
        if (!started) {
            return;
        }
        synchronized (ModuleManager.class) {
            Iterator iterator = implInstances.values().iterator();
            while (iterator.hasNext()) {
                LifecycleModule instance = (LifecycleModule) iterator.next();
                try {
                    instance.onStop();
                } catch (Exception e) {
                    ImLog.warn("IMModules", "Error on onStop(), class: %s", instance.getClass().getName());
                    ImLog.warn("IMModules", e);
                }
            }
            started = false;
        }
    }

    public static void destroy() {
        if (!created) {
            return;
        }
        synchronized (ModuleManager.class) {
            Iterator iterator = implInstances.values().iterator();
            while (iterator.hasNext()) {
                LifecycleModule instance = (LifecycleModule) iterator.next();
                try {
                    instance.onDestroy();
                } catch (Exception e) {
                    ImLog.warn("IMModules", "Error on onDestroy(), class: %s", instance.getClass().getName());
                    ImLog.warn("IMModules", e);
                }
            }
            created = false;
        }
    }

    /**
     * Replacing a mapping does not drop an instance already cached for that interface.
     */
    public static <T extends LifecycleModule> void register(Class<T> moduleClass, Class<? extends T> implClass) {
        synchronized (ModuleManager.class) {
            moduleClasses.put(moduleClass, implClass);
        }
    }

    public static <T extends LifecycleModule> void registerByName(Class<T> moduleClass, String implClassName) {
        try {
            // The cast is unchecked: the named class is not checked against moduleClass here.
            Class<? extends T> implClass = (Class<? extends T>) Class.forName(implClassName);
            synchronized (ModuleManager.class) {
                moduleClasses.put(moduleClass, implClass);
            }
        } catch (ClassNotFoundException e) {
            // A missing class is only logged; the interface stays unregistered and get returns
            // null for it.
            ImLog.error("IMModules", "Class not found: %s", implClassName);
        }
    }
}
