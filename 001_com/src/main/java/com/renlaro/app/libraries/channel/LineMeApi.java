/*
 * Request path constants for the line mic calls: invite, confirm, close, and fetching the audio
 * chat token.
 */
package com.renlaro.app.libraries.channel;

public interface LineMeApi {

    /**
     * 请求接口常量：发起连麦
     */
    String INVITE_LINE_MIC_PATH = "/client/1/help.inviteLineMic";

    /**
     * 请求接口常量：确认连麦
     */
    String CONFIRM_LINE_MIC_PATH = "/client/1/help.confirmLineMic";

    /**
     * 请求接口常量：关闭连麦
     */
    String CLOSE_LINE_MIC_PATH = "/client/1/help.closeLineMic";

    /**
     * 请求接口常量：获取音频链接
     */
    String GET_CHAT_TOKEN_PATH = "/client/1/help.getChatToken";
}
