package cn.belrador.genericframework.module;

import com.renlaro.app.libraries.channel.BaseRequest;

/**
 * Each callback receives the module and the first pending request, which may be null.
 */
public interface ModuleStateListener {
    void onLoading(ModuleInfo2 moduleInfo, BaseRequest op);

    void onLoaded(ModuleInfo2 moduleInfo, BaseRequest op);

    void onUnloaded(ModuleInfo2 moduleInfo, BaseRequest op);
}
