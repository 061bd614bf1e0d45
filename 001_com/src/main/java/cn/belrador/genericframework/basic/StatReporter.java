/*
 * Declares a sink that takes named events with string arguments and can be flushed.
 */
package cn.belrador.genericframework.basic;

import java.util.HashMap;

public interface StatReporter {

    public void report(String eventId, HashMap<String, String> args);

    public void flush();
}
