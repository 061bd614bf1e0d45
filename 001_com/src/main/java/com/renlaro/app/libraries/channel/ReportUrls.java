/*
 * Holds four upload endpoint addresses as public static non-final strings, so any code can
 * reassign them at runtime.
 */
package com.renlaro.app.libraries.channel;

public class ReportUrls {
    public static String primaryUploadUrl = "https://ulogs.umeng.com/unify_logs";
    public static String cloudUploadUrl = "https://ulogs.umengcloud.com/unify_logs";

    public static String alternateUploadUrl = "https://alogus.umeng.com/unify_logs";
    public static String alternateCloudUploadUrl = "https://alogsus.umeng.com/unify_logs";

}
