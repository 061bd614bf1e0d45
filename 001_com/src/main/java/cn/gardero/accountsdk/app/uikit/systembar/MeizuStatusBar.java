package cn.gardero.accountsdk.app.uikit.systembar;

/**
 * Flyme: the standard path.
 */
public class MeizuStatusBar extends DefaultStatusBar {
}
