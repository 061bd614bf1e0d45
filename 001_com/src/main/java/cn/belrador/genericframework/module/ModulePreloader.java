/*
 * Opens queued pages one at a time on its own thread to prefetch them. Each pass either opens the
 * head page through the navigator and removes it, or skips while any module is loading or cpu
 * usage is above the threshold. It then sleeps for the interval, and the thread ends once the list
 * is empty.
 */
package cn.belrador.genericframework.module;

import cn.belrador.genericframework.basic.Navigator;

import com.renlaro.app.libraries.channel.CpuUsage;
import com.renlaro.app.libraries.channel.FrameworkLogger;

import java.util.LinkedList;
import java.util.List;

/**
 * 页面预拉取器，依次对页面预拉取，一次只预拉取一个页面；有module正在加载或cpu繁忙时等待下一轮。
 */
public class ModulePreloader extends Thread {

  /** 最小的预拉取时间，毫秒 */
  private static final long MIN_INTERVAL_MS = 500;

  /** 最小的预拉取阈值，cpu的占用率0~1，0是0%，1是100% */
  private static final float MIN_CPU_THRESHOLD = 0.4f;

  private static final String LOG_TAG = "ModulePreloader";

  private LinkedList<String> pending = new LinkedList<String>();

  /** 预拉取的时间间隔，毫秒 */
  private long intervalMs;
  private float cpuThreshold;

  private Navigator navigator;
  private ModuleManager moduleManager;

  public ModulePreloader(Navigator navigator, ModuleManager moduleManager, List<String> list,
    long interval, float cpuThreshold) {
    FrameworkLogger.info(LOG_TAG, String.format(
      "ModulePreloader init, msg length=%d, interval=%d, cpuBusyThreshold=%f",
      list.size(), interval, cpuThreshold));

    this.navigator = navigator;
    this.moduleManager = moduleManager;

    this.pending.addAll(list);

    // Sets floors on both settings: an interval of 100 becomes 500 ms, and a threshold of 0.2
    // becomes 0.4.
    this.intervalMs = Math.max(interval, MIN_INTERVAL_MS);
    this.cpuThreshold = Math.max(cpuThreshold, MIN_CPU_THRESHOLD);
  }

  @Override
  public void run() {
    while (pending.size() > 0) {
      if (moduleManager.isAnyLoading() || CpuUsage.sampleCpuUsage() > cpuThreshold) {
        // 等待下一轮
      } else {
        String msg = pending.getFirst();
        navigator.openPage(msg);
        // The page is removed only after openPage returns, so an exception from openPage ends the
        // thread with the page still queued.
        pending.removeFirst();
      }

      try {
        Thread.sleep(intervalMs);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
