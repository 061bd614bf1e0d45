// Stand-in for Taobao ACCS (push connection SDK, not served): holder of the extra-info types.
package com.taobao.accs.base;

public abstract class TaoBaseService {

    public static class ExtraInfo {
    }

    public static class ConnectInfo {
    }
}
