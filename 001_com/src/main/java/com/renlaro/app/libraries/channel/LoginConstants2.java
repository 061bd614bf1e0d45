/*
 * Gathers login constants into nested interfaces, whose fields Java makes public static final:
 * AccountConstants for status codes, flags, view types and account type strings,
 * NotificationExtras for bridge extras and broadcast actions, PageKeys and BundleKeys for
 * parameter keys, and LoginOptions for login type, gender and mode values. The two key sets spell
 * similar fields differently, such as account_type versus accountType and service_ticket versus
 * serviceTicket, so a value must be read with the set it was written with. KEY_USER_ID is user_id
 * in both, and KEY_ACCOUNT_TYPE and KEY_ACCOUNT_TYPE_LEGACY share one string, so they address the
 * same entry.
 */
package com.renlaro.app.libraries.channel;

/**
 * 登录相关常量
 */
public interface LoginConstants2 {

    /**
     * 账号相关常量
     */
    interface AccountConstants {

        //---------------------------------------  整型标记  --------------------------------------------//
        /**
         * 加载成功
         */
        int STATUS_OK = 1;

        /**
         * 初始化
         */
        int STATUS_NONE = 0;

        /**
         * 加载失败
         */
        int STATUS_FAILED = -1;

        /**
         * 加载失败
         */
        int STATUS_CANCELLED = -2;

        //---------------------------------------  布尔型标记  --------------------------------------------//
        /**
         * 启用
         */
        boolean FLAG_ENABLED = true;

        /**
         * 禁用
         */
        boolean FLAG_DISABLED = false;

        //---------------------------------------  数值类型  --------------------------------------------//
        /**
         * 一网通默认的view type
         */
        int VIEW_TYPE_DEFAULT = 1;

        /**
         * 一网通没有view type
         */
        int VIEW_TYPE_NONE = 0;

        /**
         * 动画试验-不支持
         */
        int VIEW_TYPE_INVALID = -1;

        /**
         * 动画试验-一网通方案1
         */
        int MODE_ONE = 1;

        /**
         * 动画试验-不支持
         */
        int MODE_INVALID = -1;

        //---------------------------------------  账号类型  --------------------------------------------//

        /**
         * UC登录
         */
        String TYPE_UC = "uc";

        /**
         * QQ登录
         */
        String TYPE_QQ = "qq";

        /**
         * 微信登录
         */
        String TYPE_WECHAT = "wechat";

        /**
         * 未知登录
         */
        String TYPE_UNKNOWN = "unknown";

    }

    /**
     * 通知中桥接Activity的常量
     */
    interface NotificationExtras {

        /**
         * 中间跳转Activity的传递过来的实际Intent
         */
        String EXTRA_INTENT = "notification_bridge_intent";

        /**
         * 中间跳转Activity的传递过来的requestCode
         */
        String EXTRA_REQUEST_CODE = "notification_bridge_request_code";

        /**
         * 中间跳转Activity的传递过来的resultCode
         */
        String EXTRA_RESULT = "notification_bridge_result";

        /**
         * 中间界面onActivityResult的广播Action，
         */
        String ACTION_ON_ACTIVITY_RESULT = "cn.gardero.accounts.inner.notification_on_activity_result";

        /**
         * 中间界面onNewIntent的广播Action，
         */
        String ACTION_ON_NEW_INTENT = "cn.gardero.accounts.inner.notification_on_activity_new_intent";

        /**
         * 通过通知拉起的页面被用户取消的广播，只有用户通过拉起界面后又主动取消的才广播
         */
        String ACTION_CANCELED_BY_PULL_UP = "cn.gardero.accounts.canceled.by.pull.up";

        /**
         * 发送取消之前的登录的广播
         */
        String ACTION_CANCEL_LAST_LOGGING = "cn.gardero.accounts.cancel_last_logging";

        /**
         * 打开一网通界面
         */
        String ACTION_OPEN_LOGIN_VIEW = "cn.gardero.accounts.open_login_view";
    }

    /**
     * 页面传递参数相关的key的总和
     */
    interface PageKeys {

        /**
         * 用户签名
         */
        String KEY_SUMMARY = "summary";

        /**
         * 城市id
         */
        String KEY_CITY_ID = "city_id";

        /**
         * 用户性别
         */
        String KEY_GENDER = "gender";

        /**
         * 省份ID
         */
        String KEY_PROVINCE_ID = "province_id";

        /**
         * 用户的ticket
         */
        String KEY_SERVICE_TICKET = "service_ticket";

        /**
         * 用户ID
         */
        String KEY_USER_ID = "user_id";

        /**
         * 上次进行ST自动登录的时间
         */
        String KEY_LAST_ST_AUTO_LOGIN_TIME = "last_st_auto_login_time";

        /**
         * 最后登录成功时的毫秒数
         */
        String KEY_LAST_LOGIN_SUCCESS_TIME = "mLastLoginSuccessTime";

        /**
         * 最初登录成功的账号类型
         */
        String KEY_ACCOUNT_TYPE = "account_type";

        /**
         * 是否是被注册的账号
         */
        String KEY_IS_NEW_ACCOUNT = "is_new_account";

        /**
         * 本次账号登录，具体的登录方式，比如微信登录，或者短信登录等等
         */
        String KEY_LOGIN_TYPE = "login_type";

        /**
         * 传递现在正在使用的账号，用户缓存本地的ST 因为用户可能切换账号
         */
        String KEY_LOGIN_INFO = "login_info";

        /**
         * 登录的手机号
         */
        String KEY_MOBILE = "mobile";

        /**
         * 登录的名称
         */
        String KEY_LOGIN_NAME = "login_name";

        /**
         * 验证码
         */
        String KEY_SMS_CODE = "sms_code";

        /**
         * 用户昵称
         */
        String KEY_NICK_NAME = "u_nick_name";

        /**
         * 用户头像
         */
        String KEY_AVATAR = "u_avatar";

        /**
         * 是否是新用户
         */
        String KEY_IS_NEW_USER = "is_new_user";

        /**
         * WebView界面的自定义标题
         */
        String KEY_PG_TITLE = "pg_title";

        /**
         * WebView界面是否可以隐藏
         */
        String KEY_PG_CANCELABLE = "pg_cancelable";

        /**
         * WebView界面是否需要处理回调
         */
        String KEY_PG_NEED_CALLBACK = "pg_need_callback";

        /**
         * WebView界面参数体的Key
         */
        String KEY_PG_PARAM_MAP = "pg_param_map";

        /**
         * WebView界面访问页面的URL
         */
        String KEY_PG_URL = "pg_url";

        /**
         * 是否是自动登录
         */
        String KEY_AUTO_LOGIN = "auto_login";

        /**
         * 是从哪里触发过来的界面
         */
        String KEY_LOGIN_FROM = "login_from";

        /**
         * 是一网通登录界面，常量KEY-登录页面传递电报用的
         */
        String KEY_LOGIN_DATAGRAM = "login_datagram";

        /**
         * 是切换账号登录，需要做特殊的切换账号登录处理
         */
        String KEY_SWITCH_LOGIN = "switch_login";

        /**
         * 本次页面是从哪里打开的，比如从个人主界面打开，还是从MA打开
         */
        String KEY_PAGE_FROM = "page_from";

        /**
         * 本次页面是携带了某些参数，做不同的界面展示
         */
        String KEY_SCENE = "scene";

        /**
         * 用户昵称-英文名
         */
        String KEY_NICK_NAME_EN = "user_nickname_en";

    }

    /**
     * 参数传递，结果之类相关的Bundle参数key的汇总
     */
    interface BundleKeys {

        /**
         * 页面控制参数KEY-转向登录的那种账号
         */
        String KEY_TO_ACCOUNT_TYPE = "toAccountType";

        /**
         * 页面控制参数KEY-当前是那种账号
         */
        String KEY_ACCOUNT_TYPE = "accountType";

        /**
         * 页面控制参数KEY-当前是那种账号
         */
        String KEY_ACCOUNT_TYPE_LEGACY = "accountType";

        /**
         * 标题
         */
        String KEY_TITLE = "title";

        /**
         * 内容
         */
        String KEY_CONTENT = "content";

        /**
         * 结果
         */
        String KEY_RESULT = "result";

        /**
         * 一网通的code
         */
        String KEY_CODE = "code";

        /**
         * 控制ViewPager，选择到底显示哪个页面的view key
         */
        String KEY_VIEW_TYPE = "view_type";

        /**
         * 控制ViewPager，是否是一网通登录界面
         */
        String KEY_MOBILE_AUTH_VIEW_TYPE = "mobile_auth_view_type";

        /**
         * 取消此次登录
         */
        String KEY_CANCEL_BY_PULLUP = "cancel_by_pullup";

        /**
         * 发送结果回调时的ticket key
         */
        String KEY_SERVICE_TICKET = "serviceTicket";

        /**
         * 发送结果回调时的USER ID key
         */
        String KEY_USER_ID = "user_id";

        /**
         * 是否是新的账号，key
         */
        String KEY_IS_NEW_ACCOUNT = "isNewAccount";

        /**
         * 错误信息
         */
        String KEY_ERROR_MESSAGE = "errorMessage";

        /**
         * 错误码
         */
        String KEY_ERROR_CODE = "errorCode";

        /**
         * 登录具体失败原因信息
         */
        String KEY_ERROR_DATA = "errorData";

        /**
         * 登录结果字段信息
         */
        String KEY_LOGIN_INFO = "loginInfo";

        /**
         * 登录参数字段信息
         */
        String KEY_LOGIN_PARAM = "loginParam";

        /**
         * 状态
         */
        String KEY_STATE = "state";

        /**
         * 登录成功后的登录名称
         */
        String KEY_LOGIN_NAME = "loginName";

        /**
         * 开始时间信息
         */
        String KEY_START_TIME = "startTime";

        /**
         * 是否自动登录
         */
        String KEY_AUTO_LOGIN = "autoLogin";

    }

    /**
     * 登录选项相关常量
     */
    interface LoginOptions {

        /**
         * 读一个没有任何效果的Id
         */
        long NONE_ID = 0L;

        /**
         * 微信登录
         */
        String LOGIN_TYPE_WECHAT = "wechat";

        /**
         * QQ登录
         */
        String LOGIN_TYPE_QQ = "qq";

        /**
         * 男
         */
        String GENDER_MALE = "male";

        /**
         * 女
         */
        String GENDER_FEMALE = "female";

        /**
         * 未指定
         */
        String GENDER_UNSPECIFIED = "not_specified";

        /**
         * Holds the same text as GENDER_MALE_LABEL_ALT, so a comparison against either constant
         * matches the same value.
         */
        String GENDER_MALE_LABEL = "男";

        /**
         * Chinese text value; unlike the male label it has no ALT duplicate.
         */
        String GENDER_FEMALE_LABEL = "女";

        /**
         * 中文字段的值
         */
        String GENDER_MALE_LABEL_ALT = "男";

        /**
         * 手机快捷登录的模式
         */
        String MODE_MOBILE_AUTH_LOGIN = "mobile_auth_login";

        /**
         * 手机绑定账号的模式
         */
        String MODE_MOBILE_AUTH_BIND = "mobile_auth_bind";


    }

}
