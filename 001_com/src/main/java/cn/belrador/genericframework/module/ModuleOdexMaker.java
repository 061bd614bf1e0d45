/*
 * Queues dex installs to run again on one background worker thread, held back by cpu load. enqueue
 * adds a task and starts the worker if it is not running. The worker looks at the head task: it
 * drops tasks already marked done and waits while sampled cpu usage is above the threshold.
 * Otherwise it installs the dexes and writes a mark file. The worker stops once the queue is
 * empty, so a later enqueue starts a new thread.
 */
package cn.belrador.genericframework.module;

import com.renlaro.app.libraries.channel.CpuUsage;
import com.renlaro.app.libraries.channel.MultiDexInstaller;
import com.renlaro.app.libraries.channel.ModuleFileUtils;
import com.renlaro.app.libraries.channel.FrameworkLogger;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Makes odex files in a background thread while the cpu is not busy.
 */
public class ModuleOdexMaker {

  private static final String LOG_TAG = "ModuleOdexMaker";
  private static final long POLL_INTERVAL_MS = 3000L;
  /**
   * Volatile, for the double-checked creation in getInstance.
   */
  private static volatile ModuleOdexMaker instance;
  private float cpuBusyThreshold = 0.6f;
  private ConcurrentLinkedQueue<Object> pending = new ConcurrentLinkedQueue<Object>();
  private Thread worker;
  private boolean running;

  private ModuleOdexMaker() {
  }

  public static ModuleOdexMaker getInstance() {
    if (instance == null) {
      synchronized (ModuleOdexMaker.class) {
        if (instance == null) {
          instance = new ModuleOdexMaker();
        }
      }
    }

    return instance;
  }

  public void enqueue(ClassLoader parentClassLoader, File codeCacheDir,
    List<File> moduleApkFiles, final File optimizedFlagFile) {
    FrameworkLogger.debug(LOG_TAG, "makeOdex: add task,  " + moduleApkFiles.get(0).getName());
    // Task layout by index: 0 parent class loader, 1 code cache dir, 2 apk list, 3 flag file. The
    // worker casts by these positions, and the log above needs a non-empty apk list.
    pending.offer(new Object[] {
      parentClassLoader, codeCacheDir, moduleApkFiles, optimizedFlagFile
    });
    if (!running) {
      running = true;
      FrameworkLogger.debug(LOG_TAG, "makeOdex: new Thread");
      worker = new Thread(new Runnable() {
        @Override
        public void run() {
          while (!pending.isEmpty()) {

            Object[] params = (Object[]) pending.peek();

            File optimizedFlag = (File) params[3];
            File codeCacheDir = (File) params[1];
            String markFilePath = codeCacheDir.getAbsolutePath() + File.separator + "mof";
            // A task counts as done only when both the flag file and the "mof" mark in its code
            // cache dir exist; a done task is dropped without the sleep.
            if (optimizedFlag.exists() &&
              new File(markFilePath).exists()) {
              pending.remove(params);
              continue;
            }
            // Above 0.6, the head task stays queued for the next pass. Otherwise it is removed
            // before installing, so a failed install is not tried again.
            if (CpuUsage.sampleCpuUsage()
                > cpuBusyThreshold) {
            } else {
              pending.remove(params);
              try {
                FrameworkLogger
                  .debug(LOG_TAG, "ModuleLoader makeOdex: " + ((List<File>) params[2]).get(0).getName());
                MultiDexInstaller.installDexes((ClassLoader) params[0], codeCacheDir, (List<File>) params[2]);
                ModuleFileUtils.createFile(markFilePath);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            // Every pass that reaches here waits 3000 ms, including after an install.
            try {
              Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          running = false;
        }
      });
      worker.start();
    }
  }
}
