/*
 * Entry for a module loaded at runtime from its own package file. performLoad loads the module
 * through ModuleLoader, builds a ModuleContext over the module's resources, creates the optional
 * environment, and reports each step to listeners. Controllers and fragments are created
 * reflectively by class name and bound to this entry. getType returns 2, the type ModuleManager
 * maps to this class.
 */
package cn.belrador.genericframework.module;

import android.content.Context;
import android.util.Log;

import cn.belrador.genericframework.basic.ExceptionHub;
import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.Connection;
import cn.belrador.genericframework.basic.ServiceLocator;
import cn.belrador.genericframework.ui.BaseDialogFragment;
import cn.belrador.genericframework.ui.BaseFragment;

import com.renlaro.app.libraries.channel.ModulePaths;
import com.renlaro.app.libraries.channel.ReflectionUtils;

import java.io.File;

public class DynamicModuleEntry extends AbstractModuleEntry {

    private static final String TAG = "ModuleEntryDynamic";

    private Context moduleContext;

    @Override
    public Connection createController(String cls) {
        Connection controller = (Connection) ReflectionUtils.newInstanceByName(cls);
        if (controller != null) {
            controller.setModuleEntry(this);
		}
        return controller;
	}

	@Override
    public BaseFragment createFragment(String cls) {
        BaseFragment fragment = (BaseFragment) ReflectionUtils.newInstanceByName(cls);
        if (fragment != null) {
            fragment.setModuleEntry(this);
        }
        return fragment;
    }

    @Override
    public BaseDialogFragment createDialogFragment(String cls) {
        BaseDialogFragment fragment = (BaseDialogFragment) ReflectionUtils.newInstanceByName(cls);
        if (fragment != null) {
            fragment.setModuleEntry(this);
        }
        return fragment;
    }

    @Override
    synchronized protected boolean performLoad() {
        boolean result = true;
        try {
            notifyLoading();

            moduleContext = createModuleContext();
            // The null check means the environment is created at most once per entry, even if
            // performLoad runs again.
            if (entryName != null && environment == null) {
                environment = (DefaultModuleEnvironment) ReflectionUtils.newInstanceByName(entryName);
                if (environment != null) {
                    environment.setModuleEntry(this);
                    environment.setConfig(Framework.getInstance().getNavigator());
                    environment.onCreate();
                }
            }
            notifyLoaded();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            notifyUnloaded();
            result = false;

			ServiceLocator.getInstance().getService(ExceptionHub.class).dispatchException(e);
        }
        return result;
    }

    private Context createModuleContext() throws Exception {
        ModuleIdentity moduleInfo = getModuleInfo();
        ModuleLoader loader = new ModuleLoader();
        loader.loadModule(context, moduleInfo);
        // The apk type reported by the loader decides which file ModuleContextLoader reads
        // resources from.
        return ModuleContextLoader.loadModuleContext(context,moduleInfo,loader.getApkType(moduleInfo.name, moduleInfo.version));
    }

    @Override
    public boolean isNotLoaded() {
        // A load in progress counts as started, which keeps loadAsync and loadSync from starting a
        // second one.
        return state == STATE_NONE;
    }

    @Override
    public boolean needsDownload() {
        return isModuleFileMissing();
    }

    public boolean isModuleFileMissing() {
        File pDexFile = ModulePaths.getInstance().getDexFile(getModuleInfo().getName(), getModuleInfo().getVersion());
        // True only when a dex file path is known and that file does not exist; a null path counts
        // as present.
        if (pDexFile != null && !pDexFile.exists()) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public Context getContext() {
        return moduleContext;
    }

    @Override
    public int getType() {
		return 2;
	}
}
