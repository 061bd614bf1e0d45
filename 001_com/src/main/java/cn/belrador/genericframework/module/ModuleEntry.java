/*
 * Contract every module entry fulfils for ModuleManager and the framework: load-state queries,
 * sync and async loading, a request queue replayed after load, listener registration, module paths
 * and context, and factories that create controllers and fragments bound to the entry. In the
 * shown implementations, getType returns 1 for static entries and 2 for dynamic ones.
 */
package cn.belrador.genericframework.module;

import android.content.Context;

import cn.belrador.genericframework.basic.Connection;
import cn.belrador.genericframework.ui.BaseDialogFragment;
import cn.belrador.genericframework.ui.BaseFragment;

import com.renlaro.app.libraries.channel.BaseRequest;

public interface ModuleEntry {
    int getType();

    boolean isLoaded();

    int getState();

    String getInstallDir();

    String getDexDir();

    String getModuleFile();

    void loadAsync();

    boolean loadSync();

    void release();

    void addOperation(BaseRequest op);

    void triggerOperations();

    void addListener(ModuleStateListener listener);

    Context getContext();

    ModuleIdentity getModuleInfo();

    void setModuleInfo(ModuleIdentity moduleInfo);

    void setContext(Context context);

    void setEntryName(String entryName);

    Connection createController(String cls);

    BaseFragment createFragment(String cls);

    BaseDialogFragment createDialogFragment(String cls);

    boolean needsDownload();

    boolean isNotLoaded();
}
