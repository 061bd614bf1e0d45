/*
 * Exposes two social-group operations to callers that reach the module by method name through the
 * bridge channel. One reloads a group's notice settings with a dialog, and the other opens the
 * share flow with a group tool attached as community-ad info. handleSync picks the private handler
 * by comparing the method string with the constants that are also listed in the BridgeMethods
 * annotation. It then returns whatever the superclass returns, whichever branch ran.
 */
package com.renlaro.app.socialgroup;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import cn.belrador.genericframework.basic.Framework;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.modelapi.share.entity.ShareInfos;
import com.renlaro.app.libraries.channel.BridgeContainer;
import com.renlaro.app.libraries.channel.AbstractBridgeHandler;
import com.renlaro.app.libraries.channel.BridgeHandler;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.LogFacade;

import java.util.ArrayList;

/**
 * 社群对外提供的接口
 */
@BridgeHandler.BridgeMethods(
        methods = {SocialGroupBridegeHandler.METHOD_UPDATE_NOTIFICATION_SETTING, SocialGroupBridegeHandler.METHOD_TOOL_TO_OP_POSITION}
)
@Keep
public class SocialGroupBridegeHandler extends AbstractBridgeHandler {

    // Both values also appear in the class annotation, so changing one here changes the name that
    // callers must use.
    public static final String METHOD_UPDATE_NOTIFICATION_SETTING = "updateNotificationSetting";
    public static final String METHOD_TOOL_TO_OP_POSITION = "toolToOpPosition";

    @Override
    public Object handleSync(@NonNull BridgeContainer container, String method, JSONObject params) {
        // 同步方法
        if (METHOD_UPDATE_NOTIFICATION_SETTING.equals(method)) {
            updateNotificationSetting(params);
        } else if (METHOD_TOOL_TO_OP_POSITION.equals(method)) {
            toolToOpPosition(params);
        }
        return super.handleSync(container, method, params);
    }

    private void toolToOpPosition(JSONObject params) {
        Activity activity = Framework.getInstance().getNavigator().getCurrentActivity();
        // Without a current activity there is nothing to share from, so the call is dropped
        // without any feedback.
        if (params == null || activity == null) {
            return;
        }
        ShareInfos.CommunityAdsInfo adsInfo = new ShareInfos.CommunityAdsInfo();
        adsInfo.servingPointType = 2;
        adsInfo.Id = params.getLongValue("socialGroupId");
        adsInfo.servingContentType = 4;
        adsInfo.servingContent = params.getString("toolId");
        String shareUrl = params.getString("shareUrl");
        ArrayList<ShareInfos.Info> infos = new ArrayList<>();
        // fastjson's getLongValue yields 0 for a missing socialGroupId; in that case the share
        // still runs with the URL, but with an empty info list.
        if (adsInfo.Id != 0) {
            infos.add(adsInfo);
        }
        ServiceLocator.getShareService().shareWithInfos(activity, shareUrl, infos);
    }

    private void updateNotificationSetting(JSONObject params) {
        if (params == null) {
            return;
        }
        LogFacade.warnObject("SocialGroup### 更新社群通知设置 " + params);
        long groupId = params.getLongValue("socialGroupId");
        // A missing or non-positive socialGroupId is ignored once it has been logged.
        if (groupId > 0) {
            SocialGroupManager.getInstance().loadGroupNoticeWithDialog(groupId);
        }

    }
}
