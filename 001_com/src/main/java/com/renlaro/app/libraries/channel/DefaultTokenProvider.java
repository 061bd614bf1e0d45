package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Asks the token server (blocking) for an app token, then for the upload token; null on any
 * failure.
 */
class DefaultTokenProvider extends OssTokenProvider {

    @Override
    OssToken fetchToken(String appId, String appMsg) {
        return fetchTokenWithDirs(appId, appMsg, null);
    }

    @Override
    OssToken fetchTokenWithDirs(String appId, String appMsg, List<String> customDirs) {
        try {
            JSONObject app = get(buildTokenUrl(appId, appMsg));
            String mccToken = app == null ? null : app.getString("token");
            if (mccToken == null) {
                return null;
            }
            JSONObject token = get(customDirs == null ? buildOssApplyUrl(mccToken) : buildOssPathUrl(mccToken));
            return token == null ? null : token.toJavaObject(OssToken.class);
        } catch (Exception e) {
            LogFacade.warnObject(e);
            return null;
        }
    }

    private static JSONObject get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            JSONObject reply = JSON.parseObject(new String(StreamUtils.readBytes(connection.getInputStream()), "UTF-8"));
            return reply == null ? null : reply.getJSONObject("data");
        } finally {
            connection.disconnect();
        }
    }
}
