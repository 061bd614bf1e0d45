/*
 * Loads one module's apk into the host class loader by stepping a state machine under a per-module
 * file lock. loadModule takes the lock and starts at STATE_DELETE_OLD_VERSION. runStateMachine
 * then loops while the state is positive, and each step sets the next state: clear other versions,
 * prepare folders, validate the apk, extract manifest and native libs, install the dex. Through
 * setNextState, a failing step runs a second time before its error state is set. A negative state
 * ends the loop and goes to handleFailure, which throws for most errors.
 */
package cn.belrador.genericframework.module;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.belrador.genericframework.basic.AnalyticsService;
import cn.belrador.genericframework.basic.BooleanCallback;
import cn.belrador.genericframework.basic.DelegatingSecurityPolicy;
import cn.belrador.genericframework.basic.ExceptionHub;
import cn.belrador.genericframework.basic.PreloadManager;
import cn.belrador.genericframework.basic.ServiceLocator;
import cn.belrador.genericframework.exception.DeleteFileException;
import cn.belrador.genericframework.exception.DiskFullException;

import com.renlaro.app.libraries.channel.MultiDexInstaller;
import com.renlaro.app.libraries.channel.FileLocker;
import com.renlaro.app.libraries.channel.ModuleFileUtils;
import com.renlaro.app.libraries.channel.IoUtils;
import com.renlaro.app.libraries.channel.FrameworkLogger;
import com.renlaro.app.libraries.channel.ModulePaths;
import com.renlaro.app.libraries.channel.ZipUtils;
import com.uc.webview.export.cyclone.UCDex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads a module apk through a small state machine.
 */
public class ModuleLoader {
  /**
   * Module loader state
   */
  public interface LoadState {

    // done: module loaded
    int STATE_DONE = 0;
    // step 1: prepare folders
    int STATE_PREPARE_FOLDERS = 1;
    // step 2: validate apk, existence and crc-code
    int STATE_VALIDATE_APK = 2;
    // step 3: extract module apk
    int STATE_EXTRACT_APK = 3;
    // step 4: prepare module info from manifest
    int STATE_PARSE_MANIFEST = 4;
    // use ClassLoader to read dex from module apk
    int STATE_LOAD_DEX = 5;
    // initial state: delete data of other versions
    int STATE_DELETE_OLD_VERSION = 7;
    // error: can not delete modified file
    int ERR_DELETE_FILE = -1;
    // error: can not load dex, disk may be full
    int ERR_DISK_FULL = -2;
    // error: can not create new folder
    int ERR_FOLDER = -3;
    // error: can not extract entry from apk
    int ERR_EXTRACT = -4;
    // error: can not parse ModuleInfo from manifest
    int ERR_MANIFEST = -5;
    // error: can not unzip apk from lib
    int ERR_UNZIP_LIB = -6;
  }

  private static final String LOG_TAG = "ModuleLoader";

  private static final Integer[] API_LEVELS = { 15, 16, 17, 18, 22 };

  /**
   * Module apk type
   */
  public static final int TYPE_LIB_APK = 0;
  public static final int TYPE_MODULE_APK = 1;
  /**
   * Key in the version's property file under which the apk type, 0 for lib or 1 for module, is
   * stored as text.
   */
  public static final String APK_DIR_KEY = "module_apk_dir";

  /**
   * This is static, so every loader instance shares it and the preload starts at most once for the
   * class.
   */
  private static boolean preloadStarted = false;

  private DelegatingSecurityPolicy securityPolicy;
  private PreloadManager preloadService;
  private ModulePaths pathResolver;

  /**
   * Apk type cache for this loader: -1 means the property file has not been read yet.
   * installFromLib switches it to TYPE_MODULE_APK so that later steps use the extracted copy.
   */
  private int cachedApkType = -1;

  // current state machine state.
  private int state;
  // retry state for read/write disk error.
  private boolean retrying = false;
  private FileLocker moduleLock;

  // is first module version install
  private boolean firstInstall;

  public ModuleLoader() {
    this.securityPolicy = ServiceLocator.getInstance().getService(DelegatingSecurityPolicy.class);
    this.preloadService = ServiceLocator.getInstance().getService(PreloadManager.class);
    this.pathResolver = ModulePaths.getInstance();
  }

  /**
   * The module's lock file is acquired before any step touches the module's files. The lock is
   * closed in loadDex and again after the run loop.
   */
  public void loadModule(Context context, ModuleIdentity module) throws Exception {
    String moduleLockPath = pathResolver.getLockFilePath(context, module.getName());
    moduleLock = new FileLocker(moduleLockPath);
    moduleLock.acquire(true);
    Log.d(LOG_TAG, module.getName() + " get the module lock");

    state = LoadState.STATE_DELETE_OLD_VERSION;

    runStateMachine(context, module);
  }

  /**
   * Starts the preload once per process.
   */
  private void preloadOnce() {
    // The result callback ignores its value. The flag is set before preload is called, so later
    // calls skip even while a preload is still running.
    if (preloadService == null || preloadStarted) {
      return;
    }

    preloadStarted = true;
    preloadService.preload(new BooleanCallback() {

      @Override
      public void onResult(boolean result) {

      }
    });
  }

  private void runStateMachine(Context context, ModuleIdentity module) throws Exception {

    FrameworkLogger.info(LOG_TAG, module.getName() + ":load module start," + "pid:" + android.os.Process.myPid());
    long loadDexStartTime = System.currentTimeMillis();

    // Taken once before any step runs: true when this version has no extracted manifest yet. It is
    // sent with the timing analytics.
    firstInstall = !pathResolver.getManifestFile(module.getName(), module.getVersion()).exists();

    // main loop
    while (state > LoadState.STATE_DONE) {
      // Each pass runs the step for the current state. The step advances the state, leaves it
      // unchanged for one retry, or sets a negative error state that ends the loop.
      switch (state) {
        case LoadState.STATE_DELETE_OLD_VERSION:
          deleteOldVersions(module);
          break;
        case LoadState.STATE_PREPARE_FOLDERS:
          prepareFolders(module);
          break;
        case LoadState.STATE_VALIDATE_APK:
          validateApk(context, module);
          break;
        case LoadState.STATE_EXTRACT_APK:
          extractModuleApk(module);
          break;
        case LoadState.STATE_LOAD_DEX:
          loadDex(context, module);
          break;
        default:
          break;
      }
    }

    // do release
    moduleLock.close();

    long loadDexEndTime = System.currentTimeMillis();
    long consume = loadDexEndTime - loadDexStartTime;
    FrameworkLogger.info(LOG_TAG, module.getName() + ":load dex end, consume" + ":" + consume);

    // Only STATE_DONE reports the total load time. Any other final state is a negative error code
    // passed to handleFailure.
    if (state == LoadState.STATE_DONE) {
      HashMap<String, String> m = new HashMap<String, String>();
      m.put("key_jank_type", "key_mdl_dex_jank");
      m.put("key_mdl_id", module.getName());
      m.put("key_jank_interval", String.valueOf(consume));
      m.put("key_mdl_version_first", String.valueOf(firstInstall));
      ServiceLocator.getInstance().getService(AnalyticsService.class).track("ctPerf", m);
    } else {
      // Only error states reach this; ERR_MANIFEST falls to default and ends the load without an
      // exception.
      handleFailure(state, module);
    }
  }

  /**
   * Handles the final error state.
   *
   * @param state Error state
   * @param module Module info
   */
  private void handleFailure(int state, ModuleIdentity module) throws Exception {
    // Folder, disk, extract and unzip errors count as a full disk only when ExceptionHub reports low
    // memory; otherwise they are reported and thrown as a general failure.
    switch (state) {
      // Example: prepareFolders fails twice, so the state ends as ERR_FOLDER (-3). Without low
      // memory, this reports key_unknow_error and throws "load module fail, state = -3".
      case LoadState.ERR_FOLDER:
      case LoadState.ERR_DISK_FULL:
      case LoadState.ERR_EXTRACT:
      case LoadState.ERR_UNZIP_LIB:
        if (ExceptionHub.isLowMemory()) {
          // Oops: disk is full
          reportEvent("key_full_disk_error", module.getName());
          // The one-time preload is started before DiskFullException is thrown.
          preloadOnce();
          throw new DiskFullException(module, "load module fail because of disk is full");
        } else {
          // unknown failure
          reportEvent("key_unknow_error", module.getName());
        }
        throw new Exception("load module fail, state = " + state);
      case LoadState.ERR_DELETE_FILE:
        // This state comes from validateApk when a module apk with a bad checksum could not be
        // deleted.
        throw new DeleteFileException("can not delete file which has bean modified!");
      default:
        break;
    }
  }

  /**
   * Reads from the lib apk or the extracted module apk, according to the stored type. It unzips
   * only when this version's manifest or so dir is missing, so a finished extraction is skipped on
   * later loads.
   */
  private void extractModuleApk(ModuleIdentity module) {
    String name = module.getName();
    String version = module.getVersion();

    int type = getApkType(name, version);
    File apk = getApkFile(type, name, version);
    boolean hasManifest = pathResolver.getManifestFile(name, version).exists();
    boolean existsSo = pathResolver.getSoDir(name, version).exists();

    if (!hasManifest || !existsSo) {
      try {
        ZipFile zipFile = new ZipFile(apk);
        extractManifest(zipFile, name, version);
        extractLibs(zipFile, name, version);
        zipFile.close();
      } catch (Exception e) {
        e.printStackTrace();
        reportEvent("key_extract_file_fail", name);
        // Assigned directly, not through setNextState, so an extraction failure ends the load
        // without a retry.
        state = LoadState.ERR_EXTRACT;
        return;
      }
    }

    setState(LoadState.STATE_LOAD_DEX);
  }

  /**
   * Compares the stored signature with the module's. A missing or different signature is written
   * first, then every entry in the module dir except the data dir is removed, so other versions'
   * files go while module data stays. Without a module dir, the signature is only written. The
   * step moves to STATE_PREPARE_FOLDERS whatever the delete results are.
   */
  private void deleteOldVersions(ModuleIdentity module) {

    File moduleDir = pathResolver.getModuleDirFile(module.getName());
    String dataPath = pathResolver.getDataPath(module.getName());
    ModuleSignature moduleSignature = new ModuleSignature(module.getName());

    if (moduleDir.exists()) {
      String signature = moduleSignature.readSignature();

      // signature differs: delete old version data
      if (signature == null || !module.getSignature().equals(signature)) {
        Log.i(LOG_TAG, "deleteOldVersion, deleting old version data");

        moduleSignature.writeSignature(module.getSignature());

        // delete everything in the module dir except the data dir
        File[] files = moduleDir.listFiles();
        if (files != null) {
          for (File file : files) {
            // Compares whole path strings, so the data dir is kept only if getDataPath returns the
            // same form that getPath gives.
            if (!file.getPath().equals(dataPath)) {
              boolean ret = ModuleFileUtils.deleteRecursively(file);
              Log.d(LOG_TAG, "deleteOldVersion, path = " + file.getPath() + ",  ret = " + ret);

            }
          }
        }
      }
    } else {
      moduleSignature.writeSignature(module.getSignature());
    }

    setState(LoadState.STATE_PREPARE_FOLDERS);
  }

  /**
   * Extract module manifest
   *
   * @param zipFile Module apk file
   */
  private void extractManifest(ZipFile zipFile, String name, String version) throws IOException {
    // Only an absent manifest is extracted. A failed extract deletes the partial file, so the
    // exists checks in extractModuleApk and runStateMachine don't treat it as done.
    File manifestFile = pathResolver.getManifestFile(name, version);
    if (!manifestFile.exists()) {
      ZipEntry entry = zipFile.getEntry("ModuleManifest.json");
      if (entry != null) {
        boolean ok = ZipUtils.extractEntry(zipFile, entry, manifestFile);
        if (!ok) {
          ModuleFileUtils.deleteTree(manifestFile);
        }
      }
    }
  }

  /**
   * Parse module manifest
   */
  private void loadManifest(ModuleIdentity module) {

    // Parses the extracted manifest. A parse failure goes through setNextState with ERR_MANIFEST,
    // and a missing manifest moves straight to STATE_LOAD_DEX.
    String name = module.getName();
    String version = module.getVersion();
    File manifest = pathResolver.getManifestFile(name, version);

    if (manifest.exists()) {
      try {
        ArrayList<Module> moduleList = readModules(manifest.getPath());
        checkModuleList(moduleList);
      } catch (Exception e) {
        e.printStackTrace();
        setNextState(LoadState.ERR_MANIFEST);
        return;
      }
    }

    setState(LoadState.STATE_LOAD_DEX);
  }

  /**
   * Check the module list read from the manifest
   *
   * @param moduleList Module list in manifest
   */
  private void checkModuleList(ArrayList<Module> moduleList) {
    if (moduleList != null) {
      moduleList.size();
    }
  }

  /**
   * Returns null when the file is missing or parsing throws; the stream is closed in every case.
   */
  private ArrayList<Module> readModules(String manifestFile) {

    File file = new File(manifestFile);

    if (!file.exists()) {
      return null;
    }

    ArrayList<Module> modules = null;
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      modules = new JsonModuleConfigParser().readModuleList(in);
    } catch (Exception e) {
      e.printStackTrace();
      modules = null;
    } finally {
      IoUtils.closeQuietly(in);
    }

    return modules;
  }

  private void extractLibs(ZipFile zipFile, String name, String version) throws IOException {
    File soDir = pathResolver.getSoDir(name, version);
    // Extracts only when the so dir is missing; it is created first and removed again if extraction
    // fails, so a later run extracts again.
    if (!soDir.exists()) {
      soDir.mkdirs();
      boolean extracted = false;
      try {
        // Copies the apk entries under the "lib" prefix into this version's so path.
        ZipUtils.extractEntries(zipFile, "lib", pathResolver.getSoPath(name, version));
        extracted = true;
      } finally {
        if (!extracted) {
          ModuleFileUtils.deleteTree(soDir);
        }
      }
    }
  }

  /**
   * Copies the entry named by getManifestName into the given file, if the apk has that entry.
   */
  private void extractEntry(File apkFile, File manifestFile) throws IOException {
    ZipFile zipFile = new ZipFile(apkFile);
    ZipEntry entry = zipFile.getEntry(pathResolver.getManifestName());
    if (entry != null) {
      ZipUtils.extractEntry(zipFile, entry, manifestFile);
    }
  }

  /**
   * Acts only when the module apk exists. It creates the apk's parent dir and, when the manifest
   * file is missing, extracts the manifest entry into that dir.
   */
  private void ensureModuleDir(String apkName, String version) throws Exception {
    File module = pathResolver.getModuleApkFile(apkName, version);
    if (module != null && module.exists()) {
      String fileName = module.getParent();
      File moduleDir = new File(fileName);
      if (!moduleDir.exists()) {
        moduleDir.mkdirs();
      }

      File manifest = pathResolver.getManifestFile(apkName, version);
      if (!manifest.exists()) {
        extractEntry(module, moduleDir);
      }
    }
  }

  /**
   * Create the module folders
   *
   * @param module Module info
   */
  private void prepareFolders(ModuleIdentity module) {
    // Creates the module root, the version dir, the code cache dir and the shared data dir. Dirs
    // that already exist count as success, and ok becomes false if any mkdirs call fails.
    boolean ok = true;
    String name = module.getName();
    String version = module.getVersion();

    String moduleRoot = pathResolver.getModuleDir(name);
    File moduleRootDir = new File(moduleRoot);
    if (!moduleRootDir.exists()) {
      ok &= moduleRootDir.mkdirs();
    }

    File moduleDir = pathResolver.getModuleFile(name, version);
    if (!moduleDir.exists()) {
      ok &= moduleDir.mkdirs();
    }

    File optDir = pathResolver.getCodeCacheDir(name, version);
    if (!optDir.exists()) {
      ok &= optDir.mkdirs();
    }

    File dataDir = pathResolver.getDataFile(name);
    if (!dataDir.exists()) {
      ok &= dataDir.mkdirs();
    }

    if (ok) {
      if (retrying) {
        reportEvent("key_prepare_folder_retry_success", name);
      }
      setState(LoadState.STATE_VALIDATE_APK);
    } else {
      // retry
      if (!retrying) {
        reportEvent("key_prepare_folder_fail", name);
      }
      // On the first failure, retrying is set and the state is kept, so the loop runs
      // prepareFolders again. A second failure sets ERR_FOLDER.
      setNextState(LoadState.ERR_FOLDER);
    }
  }

  private void validateApk(Context context, ModuleIdentity module) {
    String name = module.getName();
    String version = module.getVersion();
    int type = getApkType(name, version);
    File moduleApkFile = getApkFile(type, name, version);

    if (moduleApkFile.exists()) {
      // The checksum is checked only when the security policy reports support, and the module
      // signature serves as the expected CRC string.
      if (securityPolicy.isSupported()
          && !checksumMatches(moduleApkFile, module.getSignature())) {
        // crc-error: can not pass checksum, do clean up work
        if (TYPE_MODULE_APK == type) {
          reportEvent("key_module_apk_no_available", name);

          // if can not delete apk, mark to fail
          if (!moduleApkFile.delete()) {
            // The apk still exists at this point, so the following unzipFromLib returns true
            // without extracting, and this error state stands.
            state = LoadState.ERR_DELETE_FILE;
            reportEvent("key_module_apk_delete_fail", name);
          }
        } else {
          reportEvent("lib_apk_no_available", name);
        }

        // installFromLib leaves state and retrying alone only when its unzip succeeds. That
        // success is treated as a retry: validation runs again on the new module apk, and a second
        // mismatch, with retrying already set, ends in ERR_UNZIP_LIB. If the unzip fails,
        // installFromLib has already called setNextState.
        boolean wasRetrying = retrying;
        installFromLib(context, name, version);
        if (state == LoadState.STATE_VALIDATE_APK && retrying == wasRetrying) {
          setNextState(LoadState.ERR_UNZIP_LIB);
        }
      } else if (type == TYPE_LIB_APK && isMtkDevice()) {
        // lib apk on mt65xx hardware: install a copy of the apk from lib
        installFromLib(context, name, version);
      } else {
        // valid apk, go on extracting
        if (retrying) {
          reportEvent("key_extract_module_apk_retry_success", name);
        }
        setState(LoadState.STATE_EXTRACT_APK);
      }
    } else {
      if (TYPE_MODULE_APK == type) {
        reportEvent("module_apk_miss", name);
      }

      // On success the state stays STATE_VALIDATE_APK with cachedApkType now TYPE_MODULE_APK, so
      // the next pass validates the extracted copy. The lib-apk branch above works the same way.
      installFromLib(context, name, version);
    }
  }

  /**
   * On success, TYPE_MODULE_APK is recorded in both cachedApkType and the property file, so later
   * loads use the extracted apk. On failure, any apk left behind is deleted and setNextState is
   * called with ERR_UNZIP_LIB.
   */
  private void installFromLib(Context context, String apkName, String version) {

    if (unzipFromLib(context, apkName, version)) {
      // do upgrade
      cachedApkType = TYPE_MODULE_APK;
      File modulePropFile = pathResolver.getPropertyFile(apkName, version);
      ModuleFileUtils.updateProperty(modulePropFile, APK_DIR_KEY, String.valueOf(TYPE_MODULE_APK));
    } else {
      reportEvent("unzip_apk_from_lib_fail", apkName);
      File apkFile = pathResolver.getModuleApkFile(apkName, version);
      if (apkFile.exists()) {
        apkFile.delete();
      }

      setNextState(LoadState.ERR_UNZIP_LIB);
    }
  }

  /**
   * Compares the file's CRC, as a decimal string, with the given signature. If computing the CRC
   * throws, the initial value is compared instead.
   */
  private boolean checksumMatches(File file, String signature) {
    String crc = "";
    try {
      crc = String.valueOf(ZipUtils.computeFileCrc(file));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return crc.equals(signature);
  }

  /**
   * Returns the first module parsed from the manifest. It returns null for a null file or any
   * exception, including an empty result array.
   */
  private ModuleInfo readModuleInfo(File manifestFile) {
    if (manifestFile == null) {
      return null;
    }

    ModuleInfo info = null;
    FileInputStream in = null;
    JsonModuleConfigParser parser = null;
    try {
      in = new FileInputStream(manifestFile);
      parser = new JsonModuleConfigParser();
      ModuleInfo[] modules = parser.parseModules(in);
      info = modules[0];
    } catch (Exception e) {
      e.printStackTrace();
      info = null;
    } finally {
      IoUtils.closeQuietly(in);
    }

    return info;
  }

  /**
   * Load the module dex into the class loader.
   */
  private void loadDex(Context context, ModuleIdentity module) {
    Log.i(LOG_TAG, "load dex implement");

    // The lock is released before dex installation, and the run loop closes it again after the
    // loop ends.
    moduleLock.close();
    Log.d(LOG_TAG, module.getName() + " release the module lock");

    String name = module.getName();
    String version = module.getVersion();
    int apkType = getApkType(name, version);
    File apkFile = getApkFile(apkType, name, version);
    File codeCacheDir = pathResolver.getCodeCacheDir(name, version);

    try {
      ClassLoader parentClassLoader = context.getClassLoader();
      ArrayList<File> moduleApkFiles = new ArrayList<File>();
      moduleApkFiles.add(apkFile);

      if (shouldHookDex(name, version)) {
        Log.d(LOG_TAG, name + " install dex with hook");
        long hookStartTime = System.currentTimeMillis();
        // The thread hook is opened before installDexes and closed after it. The background odex
        // job is queued only if opening the hook succeeded, with this version's dex file as its
        // done flag.
        boolean hookRet = openHook(context, name);
        MultiDexInstaller.installDexes(parentClassLoader, codeCacheDir, moduleApkFiles);
        UCDex.closeThreadHook();
        long hookEndTime = System.currentTimeMillis();
        long costTime = hookEndTime - hookStartTime;
        Log.d(LOG_TAG, name + " install dex consume = " + costTime);

        // do optimize if success.
        if (hookRet) {
          // Reuse parent classloader.
          ModuleOdexMaker.getInstance()
              .enqueue(parentClassLoader, codeCacheDir, moduleApkFiles,
                  pathResolver.getDexFile(name, version));
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("key_load_module_type", "ins_dex_w_hook");
        map.put("key_mdl_id", name);
        map.put("key_jank_interval", String.valueOf(costTime));
        map.put("load_dex_type", hookRet ? "load_dex_cyclone" : "load_dex_normal");
        map.put("key_mdl_version_first", String.valueOf(firstInstall));
        ServiceLocator.getInstance().getService(AnalyticsService.class)
            .track("ctPerf", map);
      } else {
        MultiDexInstaller.installDexes(parentClassLoader, codeCacheDir, moduleApkFiles);
      }

      if (retrying) {
        reportEvent("key_load_module_retry_success", name);
      }

      setState(LoadState.STATE_DONE);
    } catch (Exception e) {
      e.printStackTrace();
      // check one more time
      if (apkType == TYPE_LIB_APK && !ExceptionHub.isLowMemory()) {
        // do extract again
        installFromLib(context, name, version);
        // For a lib apk with enough memory, a fresh copy was just extracted from the host apk. If
        // that worked, the type is now TYPE_MODULE_APK and the machine returns to extraction for
        // the new file. If it failed, installFromLib's setNextState either retries loadDex or sets
        // ERR_UNZIP_LIB.
        if (cachedApkType == TYPE_MODULE_APK) {
          setState(LoadState.STATE_EXTRACT_APK);
        }
        return;
      }

      // The first failure retries loadDex and a second sets ERR_DISK_FULL, which handleFailure
      // reports as a full disk only under low memory.
      setNextState(LoadState.ERR_DISK_FULL);
    }
  }

  /**
   * Open hook with global context.
   *
   * @param context global context object
   * @param name module name
   * @return open hook success status
   */
  private boolean openHook(Context context, String name) {
    boolean ret = UCDex.openThreadHook(context);
    Log.d(LOG_TAG, name + " openThreadHook success = " + ret);
    if (!ret) {
      reportEvent("open_hook_fail", name);
    }
    return ret;
  }

  /**
   * set the next state. if current state is retrying, go to errState, else go to retry
   */
  private void setNextState(int errorState) {
    if (retrying) {
      state = errorState;
      retrying = false;
    } else {
      retrying = true;
    }
  }

  /**
   * Moving to a new state clears retrying, so each step gets its own single retry.
   */
  private void setState(int state) {
    this.state = state;
    this.retrying = false;
  }

  /**
   * Every failure and retry event is sent as a "ctPerf" event carrying the event type and module
   * id.
   */
  private void reportEvent(String eventType, String moduleId) {
    HashMap<String, String> m = new HashMap<String, String>();
    m.put("key_load_module_type", eventType);
    m.put("key_mdl_id", moduleId);
    ServiceLocator.getInstance().getService(AnalyticsService.class).track("ctPerf", m);
  }

  /**
   * Reads the type once per loader from the version's property file, creating the file if it is
   * missing. A missing or empty value defaults to TYPE_LIB_APK and is written back. Later calls
   * return the cached value, which installFromLib may switch to TYPE_MODULE_APK.
   */
  public int getApkType(String name, String version) {
    if (cachedApkType == -1) {
      File propFile = pathResolver.getPropertyFile(name, version);
      if (!propFile.exists()) {
        try {
          propFile.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      String apkType = ModuleFileUtils.readProperty(propFile, APK_DIR_KEY);
      if (apkType == null || "".equals(apkType)) {
        cachedApkType = TYPE_LIB_APK;
        ModuleFileUtils.updateProperty(propFile, APK_DIR_KEY, String.valueOf(cachedApkType));
      } else {
        cachedApkType = Integer.valueOf(apkType);
      }
    }

    return cachedApkType;
  }

  /**
   * The lib type uses the file that getNativeLibFile returns for the module name alone; the module
   * type uses the per-version apk path.
   */
  private File getApkFile(int type, String name, String version) {
    if (type == TYPE_LIB_APK) {
      return pathResolver.getNativeLibFile(name);
    } else {
      return pathResolver.getModuleApkFile(name, version);
    }
  }

  /**
   * An existing module apk counts as success without extracting again. Otherwise the entry at the
   * armeabi lib path inside the host app's sourceDir apk is copied to the module apk path, and
   * isEncrypted is then called on it.
   */
  private boolean unzipFromLib(Context context, String name, String version) {
    File apkFile = pathResolver.getModuleApkFile(name, version);
    if (!apkFile.exists()) {
      String soPath = pathResolver.getArmeabiLibPath(name);
      boolean ret = ZipUtils
          .extractEntryFromPath(context.getApplicationInfo().sourceDir, soPath, apkFile);

      if (ret) {
        securityPolicy.isEncrypted(apkFile.getPath());
      }

      return ret;
    } else {
      return true;
    }
  }

  /**
   * Check is mtk.
   *
   * @return true if device is mtk.
   */
  private boolean isMtkDevice() {
    // Case-insensitive check for "mt65" within Build.HARDWARE.
    return Build.HARDWARE.toLowerCase().contains("mt65");
  }

  /**
   * Check is hook.
   *
   * @return Whether to enable hook.
   */
  private boolean shouldHookDex(String name, String version) {
    return false;
  }
}
