package cn.belrador.genericframework.basic;

/**
 * The framework's cache service: a preload asks the loader the host configured, if any.
 */
public class PreloadManager {
    private CallbackSource loader;

    public void setLoader(CallbackSource loader) {
        this.loader = loader;
    }

    public void preload(BooleanCallback callback) {
        if (loader != null) {
            loader.requestCallback(callback);
        } else if (callback != null) {
            callback.onResult(false);
        }
    }
}
