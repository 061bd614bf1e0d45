/*
 * Sends an exception to each registered listener, and separately reports whether available data
 * storage has fallen below a fixed threshold. Listeners are kept in registration order in an
 * unsynchronized list. The same listener may be added more than once, and each copy then receives
 * the exception.
 */
package cn.belrador.genericframework.basic;

import com.renlaro.app.libraries.channel.StorageUtils;

import java.util.ArrayList;

public class ExceptionHub {
    /**
     * 200 * 1024 = 204800, compared directly with StorageUtils.getAvailableDataSize in whatever
     * unit that helper returns.
     */
    private static final long LOW_MEMORY_THRESHOLD = 200 * 1024;

    private ArrayList<ExceptionListener> listeners = new ArrayList<ExceptionListener>();

    public void addListener(ExceptionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ExceptionListener listener) {
        // Removes only the first entry identical to the listener. Breaking right after remove
        // keeps the loop from advancing over the modified list.
        for (ExceptionListener item : listeners) {
            if (item == listener) {
                listeners.remove(item);
                break;
            }
        }
    }

    public void dispatchException(Exception e) {
        if (!listeners.isEmpty()) {
            for (ExceptionListener item : listeners) {
                // Null entries are skipped because addListener accepts null, for example a null
                // callback from FrameworkConfig.
                if (null != item) {
                    item.onException(e);
                }
            }
        }
    }

    public static boolean isLowMemory() {
        return StorageUtils.getAvailableDataSize() < LOW_MEMORY_THRESHOLD;
    }
}
