/*
 * Returns the current process's total private dirty memory, in kilobytes, as reported by the
 * activity manager for its own pid.
 */
package cn.gardero.accountsdk.base.util;

import com.renlaro.app.libraries.channel.SdkAppContext;

/**
 * 获取当前应用程序的内存占用。
 */
public class MemoryUtil {

    public static int getPrivateDirty() {
        return SdkAppContext.getActivityManager().getProcessMemoryInfo(new int[]{android.os.Process.myPid()})[0]
                .getTotalPrivateDirty();
    }

}
