/*
 * Holds process-wide services in a lazily filled map. A class maps to one of four fixed names, and
 * the first lookup of a name creates its service, which later lookups return. Only
 * AnalyticsService, ExceptionHub, DelegatingSecurityPolicy and PreloadManager are known; an
 * unknown class yields null, while an unknown name throws. The map has no locking of its own.
 */
package cn.belrador.genericframework.basic;

import java.util.HashMap;

public class ServiceLocator {
    public static final String STAT_SERVICE = "stat";
    public static final String EXCEPTION_SERVICE = "exception";
    public static final String SECURITY_SERVICE = "security";
    public static final String CACHE_SERVICE = "cache";

    private static ServiceLocator instance;
    private boolean debug;

    public static ServiceLocator getInstance() {
        if (instance == null) {
            synchronized (ServiceLocator.class) {
                if (instance == null) {
                    instance = new ServiceLocator();
                }
            }
        }
        return instance;
    }

    private ServiceLocator() {

    }

    /**
     * Maps a service name to its instance; entries are added on first lookup and never removed
     * here.
     */
    private HashMap<String, Object> services = new HashMap<String, Object>();

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        String serviceName = getServiceName(serviceClass);
        T service = null;
        if (serviceName != null) {
            service = (T) getServiceByName(serviceName);
        }
        return service;
    }

    public Object getServiceByName(String name) {
        Object service = services.get(name);
        // A miss creates the service and caches it. For example, two
        // getService(ExceptionHub.class) calls return the same hub, which is why listeners added
        // by Framework persist.
        if (service == null) {
            service = createService(name);
            services.put(name, service);
        }
        return service;
    }

    private Object createService(String name) {
        if (STAT_SERVICE.equals(name)) {
            return new AnalyticsService();
        } else if (EXCEPTION_SERVICE.equals(name)) {
            return new ExceptionHub();
        } else if (SECURITY_SERVICE.equals(name)) {
            return new DelegatingSecurityPolicy();
        } else if (CACHE_SERVICE.equals(name)) {
            return new PreloadManager();
        }

        // Reached for any name other than the four constants, including null.
        throw new RuntimeException("services name not available");
    }

    /**
     * Compares classes by identity, so a subclass of one of these services maps to null.
     */
    public String getServiceName(Class<?> serviceClass) {
        if (serviceClass == AnalyticsService.class) {
            return STAT_SERVICE;
        } else if (serviceClass == ExceptionHub.class) {
            return EXCEPTION_SERVICE;
        } else if (serviceClass == DelegatingSecurityPolicy.class) {
            return SECURITY_SERVICE;
        } else if (serviceClass == PreloadManager.class) {
            return CACHE_SERVICE;
        }
        return null;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Framework.registerServices sets this from FrameworkConfig.getLogEnabled.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
