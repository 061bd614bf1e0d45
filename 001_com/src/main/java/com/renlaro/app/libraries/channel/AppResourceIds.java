package com.renlaro.app.libraries.channel;

public final class AppResourceIds {
    private AppResourceIds() {
    }

    public static final class Strings {
        private Strings() {
        }

        /**
         * Fixed value that must match the generated resource id for app_name.
         */
        public static final int app_name = 2131624004;
    }
}
