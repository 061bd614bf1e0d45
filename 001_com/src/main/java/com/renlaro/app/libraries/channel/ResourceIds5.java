package com.renlaro.app.libraries.channel;

public final class ResourceIds5 {
    /**
     * Private so this holder of resource ids is never instantiated.
     */
    private ResourceIds5() {
    }

    /**
     * Inner class for xml resources.
     */
    public static final class XmlIds {
        private XmlIds() {
        }

        /**
         * Alias for the generated resource id.
         */
        public static final int im_host_config = R.raw.im_host_config;
    }

    /**
     * Inner class for string resources.
     */
    public static final class StringIds {
        private StringIds() {
        }

        public static final int app_name = R.string.app_name;
    }
}
