package cn.gardero.accountsdk.base.util;

import com.renlaro.app.libraries.channel.ChannelInfo;

/**
 * debug 模式下，当逻辑有问题时，抛出异常（方便开发）。
 */

public class DebugCheck {

    /**
     * @param condition 为 false 则会抛出异常
     */
    public static void assertTrue(boolean condition) {
        // An empty message is used when no message is given.
        assertTrue(condition, "");
    }

    /**
     * @param condition condition 为 false 则会抛出异常
     * @param message   错误信息
     */
    public static void assertTrue(boolean condition, String message) {
        // In release builds a false condition is ignored completely.
        if (ChannelInfo.isDebugMode()) {
            if (!condition) {
                fail(message);
            }
        }
    }

    public static void fail() {
        fail("");
    }

    /**
     * 为测试方便，debug 模式下执行 fail 时，抛出异常，方便定位问题。
     */
    public static void fail(String message) {
        if (ChannelInfo.isDebugMode()) {
            // Error rather than Exception, so ordinary catch (Exception) blocks will not swallow
            // it.
            throw new Error(message);
        }
    }

}
