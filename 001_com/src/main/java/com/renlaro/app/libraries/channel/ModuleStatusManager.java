/*
 * Tracks which pages use each named module and tells listeners when a module gains its first
 * foreground user or loses its last one. Pages are identified by class name plus hash code.
 * addModuleUsage and removeModuleUsage keep a module's creator list, creating the Module on first
 * use and dropping it once no creators remain. resumeModuleUsage and pauseModuleUsage keep its
 * foreground user list and the single foregroundModule reference; the reserved "common" name
 * stands for whichever module is in front. Each time a module comes to the foreground, stored
 * preference flags decide whether this is its first use ever.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 业务模块状态管理器。
 * 记录各模块的使用者，并把模块的前后台变化转发给订阅的监听器。
 */
public class ModuleStatusManager {

    /**
     * Reserved name: it is never stored as a module, but resume and pause called with it act on
     * foregroundModule.
     */
    public static final String COMMON_MODULE = "common";

    /**
     * Preference key prefix; the full key is this prefix plus the module name.
     */
    private static final String USAGE_MODULE_PREFIX = "usage_module_activated_";

    private static ModuleStatusManager instance;

    /**
     * Keyed by module name; an entry exists only while it has at least one creator.
     */
    private final Map<String, Module> modules = new ConcurrentHashMap<>();

    private final List<ModuleStatusListener> listeners = new ArrayList<>();

    /**
     * The module most recently brought to the foreground; cleared when that module loses its last
     * foreground user.
     */
    private Module foregroundModule;

    public static ModuleStatusManager getInstance() {
        if (instance == null) {
            synchronized (ModuleStatusManager.class) {
                if (instance == null) {
                    instance = new ModuleStatusManager();
                }
            }
        }
        return instance;
    }

    private ModuleStatusManager() {}

    public void addListener(ModuleStatusListener listener) {
        // Null and duplicates are ignored; listeners are called in the order they were added.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(ModuleStatusListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * 添加某个模块。
     */
    public synchronized void addModuleUsage(final ModuleNameProvider provider) {
        // provider must not be null; a null or empty name, or the common name, registers nothing.
        final String moduleName = provider.getPageId();
        if (TextUtils.isEmpty(moduleName) || TextUtils.equals(COMMON_MODULE, moduleName)) {
            return;
        }
        final String identity = identityTag(provider);

        Module module = modules.get(moduleName);
        if (module == null) {
            module = new Module(moduleName);
            // The creator is added before the put, so every Module in the map has at least one
            // creator.
            module.addCreator(identity);
            modules.put(moduleName, module);
            logCreate(module);
        } else {
            module.addCreator(identity);
        }
    }

    /**
     * 使某个业务模块进入前台。
     */
    public void resumeModuleUsage(final ModuleNameProvider module) {
        final String moduleName = module.getPageId();
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }

        Module currentModule;
        if (TextUtils.equals(COMMON_MODULE, moduleName)) {
            // With the common name, the page joins whatever module is in front; if none is in
            // front, nothing happens.
            currentModule = foregroundModule;
        } else {
            currentModule = modules.get(moduleName);
        }

        if (currentModule != null) {
            // Read before the user is added, so a notification fires only when the list goes from
            // empty to non-empty: page A resuming module "x" notifies, but page B resuming "x"
            // while A is still in front does not.
            boolean isModuleInBackground = currentModule.hasNoForegroundUsers();
            currentModule.addForegroundUser(identityTag(module));
            if (isModuleInBackground) {
                foregroundModule = currentModule;
                // Runs before the listeners, so they receive the newly computed firstForeground
                // value.
                updateFirstForeground(currentModule);
                notifyForeground(currentModule);
            }
        }
    }

    /**
     * The update runs on the caller's thread, like resume, so a pause and a later resume for
     * the same page apply in order.
     */
    public void pauseModuleUsage(final ModuleNameProvider provider) {
        final String moduleName = provider.getPageId();
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }
        final String identity = identityTag(provider);
        new Runnable() {
            @Override
            public void run() {
                Module currentModule;
                if (TextUtils.equals(COMMON_MODULE, moduleName)) {
                    // For the common name this reads foregroundModule at the moment of the call.
                    currentModule = foregroundModule;
                } else {
                    currentModule = modules.get(moduleName);
                }

                if (currentModule != null) {
                    // Removing an identity that is not in the list changes nothing, but if the
                    // list is already empty the listeners still get a background call.
                    currentModule.removeForegroundUser(identity);
                    if (currentModule.hasNoForegroundUsers()) {
                        // foregroundModule is cleared only if it is this module, so pausing a
                        // module that is not in front keeps the reference.
                        if (foregroundModule == currentModule) {
                            foregroundModule = null;
                        }
                        notifyBackground(currentModule);
                    }
                }
            }
        }.run();
    }

    /**
     * 移除某个模块。
     */
    public void removeModuleUsage(ModuleNameProvider provider) {
        final String moduleName = provider.getPageId();
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }
        final String identity = identityTag(provider);
        // The removal runs later through AppTaskExecutor, under the same lock as addModuleUsage,
        // so it is ordered against additions but may finish after this method returns.
        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ModuleStatusManager.this) {
                    Module module = modules.get(moduleName);
                    if (module != null) {
                        module.removeCreator(identity);
                        // The module is dropped and logged only when its last creator is gone.
                        if (module.hasNoCreators()) {
                            modules.remove(moduleName);
                            logDestroy(module);
                        }
                    }
                }
            }
        });
    }

    private void logCreate(Module currentForegroundModule) {
        LogFacade.debugObject("ModuleStatusManager create module=" + currentForegroundModule);
    }

    private void notifyForeground(Module currentForegroundModule) {
        LogFacade.debugObject("ModuleStatusManager foreground module=" + currentForegroundModule);
        for (ModuleStatusListener listener : listeners) {
            listener.onModuleForeground(currentForegroundModule.moduleName, currentForegroundModule.firstForeground);
        }
    }

    private void notifyBackground(Module currentForegroundModule) {
        LogFacade.debugObject("ModuleStatusManager background module=" + currentForegroundModule);
        for (ModuleStatusListener listener : listeners) {
            listener.onModuleBackground(currentForegroundModule.moduleName, currentForegroundModule.firstForeground);
        }
    }

    private void logDestroy(Module module) {
        LogFacade.debugObject("ModuleStatusManager destroy module=" + module);
    }

    private static String identityTag(Object object) {
        // A page class FeedPage with hash code 42 gives "FeedPage42"; two instances of one class
        // with equal hash codes would share one identity.
        return object.getClass().getSimpleName() + object.hashCode();
    }

    private void updateFirstForeground(Module currentForegroundModule) {
        // Module "bbs" uses the key "usage_module_activated_bbs".
        String sp = USAGE_MODULE_PREFIX + currentForegroundModule.moduleName;
        boolean hasUsedModule = AppContext.getInstance().getPreferences().getBoolean(sp, false);
        boolean hasUsedBefore;
        if ("content".equals(currentForegroundModule.moduleName)) {
            // content 模块还参考 bbs 模块的使用记录和视频关注的查看记录
            boolean hasUsedBbsModule = AppContext.getInstance().getPreferences().getBoolean("usage_module_activated_bbs", false);
            boolean hasSeenVideoFollow = AppContext.getInstance().getPreferences().getBoolean("prefs_key_has_seen_video_follow", false);
            // For content, an unset own flag with the bbs flag set gives hasUsedBefore true, so
            // firstForeground is false even though content's own key is only being written now.
            hasUsedBefore = hasUsedModule || hasUsedBbsModule || hasSeenVideoFollow;
        } else {
            hasUsedBefore = hasUsedModule;
        }
        // Only the module's own key is written; the other flags read for content stay as they are.
        if (!hasUsedModule) {
            // 标记为使用过该模块
            AppContext.getInstance().getPreferences().putBoolean(sp, true);
        }
        // True only when no usage flag was set yet; after this first entry the own key is set, so
        // later entries give false.
        currentForegroundModule.firstForeground = !hasUsedBefore;
    }

    /**
     * Per-module state: the pages that created the module, the pages showing it now, and the
     * first-use flag set each time it comes to the foreground.
     */
    private static class Module {

        /**
         * Lists guarded by a contains check, so each identity appears at most once.
         */
        private final ArrayList<String> creators = new ArrayList<>();
        private final ArrayList<String> foregroundUsers = new ArrayList<>();
        private final String moduleName;
        /**
         * Recomputed each time the module comes to the foreground, and passed to both foreground
         * and background listeners.
         */
        private boolean firstForeground;

        public Module(String moduleName) {
            this.moduleName = moduleName;
        }

        public void addCreator(String identity) {
            if (!creators.contains(identity)) {
                creators.add(identity);
            }
        }

        public void removeCreator(String identity) {
            creators.remove(identity);
        }

        public boolean hasNoCreators() {
            return creators.isEmpty();
        }

        public int creatorCount() {
            return creators.size();
        }

        public void addForegroundUser(String identity) {
            if (!foregroundUsers.contains(identity)) {
                foregroundUsers.add(identity);
            }
        }

        public void removeForegroundUser(String identity) {
            foregroundUsers.remove(identity);
        }

        public boolean hasNoForegroundUsers() {
            return foregroundUsers.isEmpty();
        }

        public int foregroundUserCount() {
            return foregroundUsers.size();
        }

        @Override
        public String toString() {
            return "Module{" +
                "moduleName='" + moduleName + '\'' +
                ", firstForeground=" + firstForeground +
                '}';
        }
    }

    /**
     * 模块名称提供接口。
     */
    public interface ModuleNameProvider {

        /**
         * Name of the module a page belongs to; a null or empty name means the page is not
         * tracked.
         */
        String getPageId();

    }


    /**
     * Receives only transitions, with the firstForeground value computed at the last foreground
     * entry.
     */
    public interface ModuleStatusListener {

        void onModuleForeground(String moduleName, boolean firstForeground);

        void onModuleBackground(String moduleName, boolean firstForeground);

    }

}
