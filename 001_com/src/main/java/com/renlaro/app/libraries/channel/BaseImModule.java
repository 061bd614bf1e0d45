/*
 * Base for IM modules that react to key-value changes from the SdkContext only once started.
 * Construction caches the context's channel factory and calls onCreate, which registers a listener
 * that forwards each change to onKeyValue while hasStart() is true and drops it before then.
 */
package com.renlaro.app.libraries.channel;

public class BaseImModule extends BaseModule implements KeyValueListener {


    private ExecutorProvider store;

    public BaseImModule(SdkContext sdkContext) {
        super();
        store = sdkContext.getChannelFactory();
        // onCreate runs during construction, so a subclass override executes before that
        // subclass's own field initializers.
        onCreate(sdkContext);
    }

    @Override
    public void onCreate(SdkContext sdkContext) {
        super.onCreate(sdkContext);

        sdkContext.addListener(new KeyValueListener() {
            @Override
            public void onKeyValue(String key, String value) {
                dispatchUserChanged(key, value);
            }
        });
    }

    @Override
    public void onStart() {
        // A second onStart call does not reach the base class.
        if (!hasStart()) {
            super.onStart();
        }
    }

    public ExecutorProvider getStore() {
        return store;
    }



    private void dispatchUserChanged(String key, String value) {
        if (!hasStart()) {

            // 如果模块未Start，则忽略
            return;

        }
        onKeyValue(key, value);
    }

    @Override
    public void onKeyValue(String key, String value) {
        ImLog.info(getClass().getSimpleName(), "onUserChanged: %s", key);
    }
}
