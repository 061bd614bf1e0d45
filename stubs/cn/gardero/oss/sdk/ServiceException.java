// Stand-in for the OSS upload SDK's server-side error (the SDK is not served).
package cn.gardero.oss.sdk;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
