package cn.gardero.im.channel;

public final class R {
    private R() {
    }

    public static final class XmlIds {
        private XmlIds() {
        }

        public static final int im_host_config = 2131558406;
    }

    public static final class StringIds {
        private StringIds() {
        }

        public static final int app_name = 2131624004;
    }
}
