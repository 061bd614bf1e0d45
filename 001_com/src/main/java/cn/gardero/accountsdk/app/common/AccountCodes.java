/*
 * Groups two sets of integer constants: request codes 0, 1000 and 1001, and status codes 99 to
 * 105, which ApiResponse takes on by implementing StatusCodes.
 */
package cn.gardero.accountsdk.app.common;

public class AccountCodes {

    public interface RequestCodes {
        int CODE_NONE = 0;

        int CODE_1000 = 1000;

        int CODE_1001 = 1001;
    }

    /**
     * ApiResponse implements this interface, and its no-argument constructor sets code to 99, the
     * value of STATUS_99.
     */
    public interface StatusCodes {
        /**
         * 没有传递登录的结果
         */
        @SuppressWarnings("unused") int STATUS_99 = 99;
        /**
         * 原始数据
         */
        @SuppressWarnings("unused") int STATUS_100 = 100;
        /**
         * 请求没有被处理
         */
        @SuppressWarnings("unused") int STATUS_101 = 101;

        /**
         * 获取传递登录的方式错误
         */
        @SuppressWarnings("unused") int STATUS_102 = 102;

        /**
         * 系统androidid 新机频繁注册
         */
        @SuppressWarnings("unused") int STATUS_103 = 103;

        /**
         * 系统androidid 老机注册
         */
        @SuppressWarnings("unused") int STATUS_104 = 104;

        /**
         * 手机号等于空
         */
        @SuppressWarnings("unused") int STATUS_105 = 105;
    }
}
