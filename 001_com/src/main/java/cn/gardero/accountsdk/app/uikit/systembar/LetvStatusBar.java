package cn.gardero.accountsdk.app.uikit.systembar;

/**
 * EUI (Letv / LeMobile): the standard path.
 */
public class LetvStatusBar extends DefaultStatusBar {
}
