/*
 * Holds fixed integer resource identifiers, one config entry and the application name string, in
 * nested classes that cannot be instantiated.
 */
package com.renlaro.app.libraries.channel;

public final class AppResources4 {

    public static final class ConfigResources {

        private ConfigResources() {
        }

        public static final int im_host_config = 2131558406;
    }

    public static final class StringResources {

        private StringResources() {
        }

        public static final int app_name = 2131624004;

    }

    private AppResources4() {
    }

}
