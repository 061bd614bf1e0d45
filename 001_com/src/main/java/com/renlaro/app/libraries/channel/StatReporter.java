/*
 * Callback that receives one stat event as a map of string keys and values; ActionReporter uses it
 * when no reflective report method was found.
 */
package com.renlaro.app.libraries.channel;

import java.util.Map;

public interface StatReporter {

    void report(Map<String, String> params);
}
