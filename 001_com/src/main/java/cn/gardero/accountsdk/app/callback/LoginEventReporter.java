package cn.gardero.accountsdk.app.callback;

import java.util.Map;

/**
 * App方登录事件跟踪：登录成功、验证码错误、发送验证码……
 *
 * @see #reportEvent(String)
 * @see #reportEvents(Map)
 */
public interface LoginEventReporter {

    /**
     * Single-event and map-based variants of the event report.
     */
    void reportEvent(String event);

    void reportEventWithValue(String event, String value);

    void reportEvents(Map events);

    // 错误
    String TYPE_ERROR = "error";
    // 登录
    String TYPE_LOGIN = "login";
    // 切换账号
    String TYPE_CHANGE = "change";
    // 切换账号
    String TYPE_CHANGE_SECOND = "change";
    // 使用一键登录
    String TYPE_QUICKLY = "quickly";
    // 输入手机号
    String TYPE_PHONE = "phone";
    // 输入验证码
    String TYPE_CODE = "code";

    /**
     * 错误上报的统计
     *
     * @param type         错误类型
     * @param errorDetail 具体错误细节
     */
    void reportError(final String type, final String errorDetail);

}
