/*
 * Builds the Context a dynamic module runs in: it creates Resources over an asset manager that
 * includes the module's package file and wraps them in a ModuleContext. On Lollipop and later, the
 * module path is added to the host's own asset manager; earlier versions get a new asset manager
 * with the host package added first. addAssetPath is called through reflection, and a failure
 * becomes DiskFullException when memory is low and LoadContextException otherwise. Load time is
 * reported to AnalyticsService.
 */
package cn.belrador.genericframework.module;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import cn.belrador.genericframework.basic.AnalyticsService;
import cn.belrador.genericframework.basic.ExceptionHub;
import cn.belrador.genericframework.basic.ServiceLocator;
import cn.belrador.genericframework.exception.DiskFullException;
import cn.belrador.genericframework.exception.LoadContextException;

import com.renlaro.app.libraries.channel.ModulePaths;
import com.renlaro.app.libraries.channel.ReflectionUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ModuleContextLoader {
    private static final String TAG = "ModuleContextLoader";

    private static AssetManager createAssetManager(Context context) throws
            LoadContextException, DiskFullException {

        // From API 21 the module path is added to the host context's asset manager, so host
        // resources stay reachable through it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getAssets();
        }

        try {
            AssetManager pAssetManager = AssetManager.class.newInstance();
            addAssetPath(pAssetManager, context.getPackageResourcePath());
            return pAssetManager;
        } catch (DiskFullException e) {
            throw e;
        } catch (Exception e) {
            throw new LoadContextException(e);
        }
    }

    private static Resources createResources(Context context, String path) throws
            LoadContextException, DiskFullException {
        Resources pResources = context.getResources();

        try {
            AssetManager pAssetManager = createAssetManager(context);
            addAssetPath(pAssetManager, path);

            return new Resources(pAssetManager, pResources.getDisplayMetrics(), pResources.getConfiguration());
        } catch (DiskFullException e) {
            throw e;
        } catch (Exception e) {
            throw new LoadContextException(e);
        }
    }

    private static void addAssetPath(AssetManager pAsset, String addPath) throws Exception {

        Method method = ReflectionUtils.findMethodInClass(AssetManager.class, "addAssetPath", new Class[]{String.class});
        method.setAccessible(true);
        int pAdd_asset_result = (Integer) method.invoke(pAsset, addPath);
        // A result of zero or below means the path was not added; ExceptionHub.isLowMemory decides
        // which exception reports it.
        if (pAdd_asset_result <= 0) {
            if (ExceptionHub.isLowMemory()) {
                throw new DiskFullException("Failed to add asset path:" + addPath + ", result:" + pAdd_asset_result + ", disk is full!");
            }
            throw new LoadContextException("Failed to add asset path:" + addPath + ", result:" + pAdd_asset_result);
        }
    }

    public static Context loadModuleContext(Context hostContext, ModuleIdentity moduleInfo, int apkType) throws
            LoadContextException, DiskFullException {
        long start = System.currentTimeMillis();

        String moduleName = moduleInfo.getName();
        String moduleVersion = moduleInfo.getVersion();

        // TYPE_LIB_APK modules are read from their native library file, keyed by name only; other
        // types use the versioned module apk file.
        File apkFile = apkType == ModuleLoader.TYPE_LIB_APK ? ModulePaths.getInstance().getNativeLibFile(moduleName) :
                ModulePaths.getInstance().getModuleApkFile(moduleName, moduleVersion);
        Resources pResources = createResources(hostContext, apkFile.getAbsolutePath());
        if (pResources == null) {
            throw new LoadContextException("Could not generate Resources from " + apkFile);
        }
        Context moduleContext = new ModuleContext(hostContext, pResources);
        // Example: starting at 1000 ms and finishing at 1250 ms gives 250, sent as the string
        // value of key_jank_interval.
        long duration = System.currentTimeMillis() - start;

        HashMap<String, String> map = new HashMap<>();
        map.put("key_jank_type", "key_mdl_res_jank");
        map.put("key_mdl_id", moduleName);
        map.put("key_jank_interval", String.valueOf(duration));
        ServiceLocator.getInstance().getService(AnalyticsService.class).track("ctPerf", map);
        return moduleContext;
    }
}
