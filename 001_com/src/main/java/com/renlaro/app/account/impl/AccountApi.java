/*
 * Turns each PushMessageParser call into a request to one fixed account endpoint on the default
 * host. The calls are: send an SMS code, log in with an SMS code, log in with a ticket, fetch
 * basic user info by ticket, and log in with mobile auth. Each call converts the org.json input to
 * a fastjson object through its string form. requestApi wraps the network result in an
 * ApiResponse, and several methods then rewrite fields in its data.
 */
package com.renlaro.app.account.impl;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.PushMessageParser;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi implements PushMessageParser {

    @Override
    public Response parseNotice(JSONObject mediaInfo) {
        return requestApi("/client/1/account.sendSmsCode", JSON.parseObject(mediaInfo.toString()));
    }

    @Override
    public Response parseBroadcast(JSONObject mediaInfo) {
        com.alibaba.fastjson.JSONObject requestData = JSON.parseObject(mediaInfo.toString());
        // The request is sent with action set to 2 and without the datagram field.
        requestData.put("action", 2);
        requestData.remove("datagram");
        Response response = requestApi("/client/1/account.loginWithSmsCode", requestData);
        JSONObject data = response.getData();
        try {
            // Copies userId into uid, which is 0 when missing because optLong is used. The next
            // block copies cgTicket into serviceTicket, which is empty when missing because
            // optString is used. parseSystem does the same.
            data.put("uid", data.optLong("userId"));
        } catch (JSONException e) {
            LogFacade.errorObject(e);
        }
        try {
            data.put("serviceTicket", data.optString("cgTicket"));
        } catch (JSONException e) {
            LogFacade.errorObject(e);
        }

        return response;
    }

    @Override
    public Response parseChat(JSONObject mediaInfo) {
        return requestApi("/client/1/account.loginWithTicket", JSON.parseObject(mediaInfo.toString()));
    }

    @Override
    public Response parseGame(JSONObject mediaInfo) {
        Response response = requestApi("/client/1/user.getBasicInfoByTicket", JSON.parseObject(mediaInfo.toString()));
        // The log calls code 2000005 an incompletely registered user; such data gets isNewUser set
        // to true.
        if (response.getCode() == 2000005) {
            LogFacade.infoObject("未注册完成的用户，hardcode一个defaultName的标记位");
            JSONObject userInfo = response.getData();
            if (userInfo != null) {
                try {
                    userInfo.put("isNewUser", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // genderId 转为 gender 字段
            JSONObject userInfo = response.getData();
            // genderId is copied to gender only when present, with -1 meaning absent. Any
            // exception here is logged and the response is still returned.
            int gender = userInfo.optInt("genderId", -1);
            if (gender != -1) {
                userInfo.put("gender", gender);
            }
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        return response;
    }

    @Override
    public Response parseSystem(JSONObject mediaInfo) {
        Response response = requestApi("/client/1/account.loginWithMobileAuth", JSON.parseObject(mediaInfo.toString()));
        JSONObject data = response.getData();
        try {
            data.put("uid", data.optLong("userId"));
        } catch (JSONException e) {
            LogFacade.errorObject(e);
        }
        try {
            data.put("serviceTicket", data.optString("cgTicket"));
        } catch (JSONException e) {
            LogFacade.errorObject(e);
        }

        return response;
    }

    /**
     * Sends params to uri on ChannelHost.DEFAULT through the shared NetClient and wraps the
     * result.
     */
    private Response requestApi(String uri, com.alibaba.fastjson.JSONObject params) {
        NetResponse response = NetClient.getInstance().request(new HttpClient(uri)
                .setHost(ChannelHost.DEFAULT)
                .setParams(params)
        );
        return new ApiResponse(response);
    }

}
