/*
 * Holds two integer resource ids in nested holder classes; private constructors keep all three
 * classes from being instantiated.
 */
package com.renlaro.app.libraries.channel;

public final class ChannelResourceIds {
    private ChannelResourceIds() {
    }

    public static final class StringIds {
        public static final int app_name = 2131624004;

        private StringIds() {
        }
    }

    public static final class RawIds {
        public static final int im_host_config = 2131558406;

        private RawIds() {
        }
    }
}
