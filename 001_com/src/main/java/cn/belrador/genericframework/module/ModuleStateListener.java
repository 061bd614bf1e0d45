/*
 * Callbacks for each entry state change, given the module identity and the oldest queued request,
 * which may be null.
 */
package cn.belrador.genericframework.module;

import com.renlaro.app.libraries.channel.BaseRequest;

public interface ModuleStateListener {
    void onLoading(ModuleIdentity moduleInfo, BaseRequest op);

    void onLoaded(ModuleIdentity moduleInfo, BaseRequest op);

    void onUnloaded(ModuleIdentity moduleInfo, BaseRequest op);
}
