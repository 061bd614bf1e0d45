package com.renlaro.app.libraries.channel;

import java.util.List;

/**
 * @desc: Token提供者
 */
public abstract class OssTokenProvider {

    private static final String BASE_URL = "https://token-server.example/";

    protected final String getBaseUrl() {
        String baseUrl = ChannelHost.MEDIA_CLOUD.getDefaultHost() + "/";
        if (UploadConfig.isDebugEnabled()) {
            baseUrl = BASE_URL;
        }
        return baseUrl;
    }

    protected String buildTokenUrl(String appId, String appMsg) {
        return String.format(getBaseUrl() + "auth/mcc/token?appId=%s&appSecret=%s", appId, appMsg);
    }

    protected String buildOssApplyUrl(String mccToken) {
        return String.format(getBaseUrl() + "auth/mcc/oss/tmp/apply?token=%s", mccToken);
    }

    protected String buildOssPathUrl(String mccToken) {
        return String.format(getBaseUrl() + "auth/mcc/oss/path/apply?token=%s", mccToken);
    }

    /**
     * 获取最新Token, 如果失败, 则返回null, 这里需要注意, 必须使用阻塞式获取token
     *
     * @param appId
     * @param appMsg
     * @return 返回OssToken类型
     */
    abstract OssToken fetchToken(String appId, String appMsg);

    /**
     * 获取最新Token, 如果失败, 则返回null, 这里需要注意, 必须使用阻塞式获取token
     *
     * @param appId
     * @param appMsg
     * @param customDirs
     * @return 返回OssToken类型
     */
    abstract OssToken fetchTokenWithDirs(String appId, String appMsg, List<String> customDirs);
}
