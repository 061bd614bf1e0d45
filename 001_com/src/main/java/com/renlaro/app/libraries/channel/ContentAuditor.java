package com.renlaro.app.libraries.channel;

/**
 * Decides whether typed text must be checked by the server before it is sent: a link is parsed
 * into a url card first.
 */
public class ContentAuditor {

    public static boolean needsAudit(String content) {
        return UrlUtils.isUrl(content);
    }
}
