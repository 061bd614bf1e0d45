/*
 * Groups resource identifiers the library uses: one integer ID fixed as a constant, and the app
 * name from the generated R class.
 */
package com.renlaro.app.libraries.channel;

public final class HostResourceIds {

    private HostResourceIds() {
    }

    public static final class IntegerIds {
        public static final int im_host_config = 2131558406;

        private IntegerIds() {
        }
    }

    public static final class StringIds {
         public static final int app_name = R.string.app_name;
        private StringIds() {
        }
    }

}
