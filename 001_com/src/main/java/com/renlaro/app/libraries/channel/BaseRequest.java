/*
 * Abstract request base holding an async flag. The flag is false by default and only same-package
 * code can set it; subclasses supply the name.
 */
package com.renlaro.app.libraries.channel;

public abstract class BaseRequest {

    private boolean async = false;

    public BaseRequest() {

    }


    public abstract String getName();

    public boolean getAsync() {
        return async;
    }

    void setAsync(boolean isAsync) {
        this.async = isAsync;
    }
}
