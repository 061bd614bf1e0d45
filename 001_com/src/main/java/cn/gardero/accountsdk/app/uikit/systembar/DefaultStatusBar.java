package cn.gardero.accountsdk.app.uikit.systembar;

/**
 * Status bar of a system that switches the text colour itself (the standard path).
 */
public class DefaultStatusBar extends AbstractStatusBar {
}
