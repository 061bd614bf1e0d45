// Stand-in for the OSS upload SDK's client-side error (the SDK is not served): an exception with
// a message.
package cn.gardero.oss.sdk;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
