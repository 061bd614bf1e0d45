package cn.gardero.accountsdk.app.uikit.systembar;

/**
 * 状态栏的呈现方式
 */
public @interface StatusBarMode {
}
