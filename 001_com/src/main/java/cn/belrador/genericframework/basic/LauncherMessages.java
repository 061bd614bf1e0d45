/*
 * Names the message key that Framework.start passes to getPageData once modules register.
 */
package cn.belrador.genericframework.basic;

public interface LauncherMessages {
    public static final String LAUNCHER_INVOKE_MESSAGE = "fr_msg_launcher_invoke";
}
