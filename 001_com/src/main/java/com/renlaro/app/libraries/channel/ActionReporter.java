/*
 * Sends stat events made of an action name plus key-value pairs. findReportMethod is called with
 * the running Application. It looks for a method taking one Map on the class directly below
 * Application and keeps that method with the instance. sendParams then calls that method by
 * reflection, and only when none was found does it hand the map to the StatReporter from
 * StatReporterHolder. report is the usual entry point: buildParams turns the varargs into a map
 * and sendParams delivers it, with the lookup result held in two static fields shared by all
 * callers.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Report stat
 */
public class ActionReporter {

    private static final String ACTION_KEY = "afu_action";
    private static Method reportMethod;
    private static Application reportApp;

    // find a method taking a single Map in the topmost subclass of Application
    public static void findReportMethod(Application app) {
        try {
            Class<?> clazz = app.getClass();
            // Stops at the class whose parent is Application. For a plain Application instance the
            // walk runs past it up to Object, where no Map-taking method exists, so nothing is
            // found.
            while (clazz.getSuperclass() != null && clazz.getSuperclass() != Application.class) {
                clazz = clazz.getSuperclass();
            }
            final Method[] methods = clazz.getDeclaredMethods();
            if (methods != null) {
                // If several declared methods take a single Map, each match overwrites the last,
                // so the one kept depends on the order getDeclaredMethods returns them in.
                for (Method method : methods) {
                    final Class<?>[] params = method.getParameterTypes();
                    if (params != null && params.length == 1 && Map.class == params[0]) {
                        method.setAccessible(true);
                        reportMethod = method;
                        reportApp = app;
                    }
                }
            }
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
    }

    public static void report(String action, String... kv) {
        sendParams(buildParams(action, kv));
    }

    /**
     * Pairs are read as key, value: ("open", "a", "1", "b") gives {afu_action=open, a=1}, and the
     * unpaired "b" is dropped. A later duplicate key overwrites an earlier one, and a pair whose
     * key is afu_action replaces the action.
     */
    public static Map<String, String> buildParams(String action, String... kv) {
        Map<String, String> params = new HashMap<>();
        params.put(ACTION_KEY, action);
        if (kv != null) {
            for (int i = 0; i < kv.length; i += 2) {
                if (i + 1 < kv.length) {
                    params.put(kv[i], kv[i + 1]);
                }
            }
        }
        return params;
    }

    public static void sendParams(Map<String, String> params) {
        // Null or empty maps are dropped; maps from buildParams always hold the action key, so
        // they pass. Once a reflective method has been found it takes every report, and the
        // holder's reporter is then never used.
        if (params != null && params.size() > 0) {
            if (reportMethod != null) {
                try {
                    // The first argument is ignored for static methods. For an instance method
                    // the Application instance it was found on is the receiver.
                    reportMethod.invoke(reportApp, params);
                } catch (Throwable e) {
                    AfuLogger.logWarning(e);
                }
            } else {
                // Null until StatReporterHolder.initReporter has built a reporter; until then the
                // event is dropped.
                StatReporter reporter = StatReporterHolder.getReporter();
                if (reporter != null) {
                    reporter.report(params);
                }
            }
        }
    }
}
