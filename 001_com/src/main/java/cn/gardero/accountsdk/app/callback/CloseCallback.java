package cn.gardero.accountsdk.app.callback;

/**
 * 登录界面关闭回调：由App方实现，登录SDK只保存它 (LoginConfig → AccountContext); no page calls it.
 */
public interface CloseCallback {
}
