package cn.belrador.genericframework.basic;

import android.os.Bundle;

/**
 * Hands page requests and data calls to the controller registered for the message id.
 */
public class Router {
    private ControllerRegistry controllerRegistry;

    public void setControllerRegistry(ControllerRegistry controllerRegistry) {
        this.controllerRegistry = controllerRegistry;
    }

    public void open(String message, Bundle data) {
        openForResult(message, data, null);
    }

    public void openForResult(String message, Bundle data, IResultListener listener) {
        Connection controller = controllerRegistry.getController(message);
        if (controller != null) {
            controller.requestPage(message, data, listener);
        }
    }

    public Bundle getData(String message) {
        return invoke(message, null);
    }

    public Bundle invoke(String message, Bundle data) {
        Connection controller = controllerRegistry.getController(message);
        return controller != null ? controller.requestData(message, data) : null;
    }
}
