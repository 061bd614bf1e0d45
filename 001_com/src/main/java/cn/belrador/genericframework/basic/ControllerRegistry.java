package cn.belrador.genericframework.basic;

import cn.belrador.genericframework.module.ModuleEntry;
import cn.belrador.genericframework.module.ModuleManager;

import java.util.HashMap;

/**
 * Maps each message id to the controller class (and module) that answers it, and creates each
 * controller once, on first use, through its module entry.
 */
public class ControllerRegistry {
    private Navigator navigator;
    private ModuleManager moduleManager;
    private Router router;

    private final HashMap<String, String> controllerOfMessage = new HashMap<>();
    private final HashMap<String, String> moduleOfController = new HashMap<>();
    private final HashMap<String, Connection> controllers = new HashMap<>();

    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public void setModuleManager(ModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    public void setRouter(Router router) {
        this.router = router;
    }

    public Router getRouter() {
        return router;
    }

    public synchronized void registerControllers(String moduleName, ControllerData[] controllerDatas) {
        if (controllerDatas == null) {
            return;
        }
        for (ControllerData data : controllerDatas) {
            if (data == null || data.id == null) {
                continue;
            }
            moduleOfController.put(data.id, moduleName);
            if (data.messages != null) {
                for (String message : data.messages) {
                    controllerOfMessage.put(message, data.id);
                }
            }
        }
    }

    /**
     * Returns null for a message no controller declared, or when its module can't build it.
     */
    public synchronized Connection getController(String message) {
        String cls = controllerOfMessage.get(message);
        if (cls == null) {
            return null;
        }
        Connection controller = controllers.get(cls);
        if (controller == null && moduleManager != null) {
            ModuleEntry entry = moduleManager.getModuleEntry(moduleOfController.get(cls));
            if (entry == null) {
                entry = moduleManager.getDefaultEntry();
            }
            if (!entry.isLoaded()) {
                entry.loadSync();
            }
            controller = entry.createController(cls);
            if (controller != null) {
                controller.setConfig(navigator);
                controllers.put(cls, controller);
            }
        }
        return controller;
    }
}
