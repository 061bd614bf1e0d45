package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.gardero.im.core.entity.message.MessageData;

import com.renlaro.app.businessbase.modelapi.share.entity.GameInvitationMsg;
import com.renlaro.app.businessbase.modelapi.share.entity.ShareInfos;

import java.util.ArrayList;

/**
 * The share service reached through ServiceLocator.getShareService().
 */
public interface ShareService {
    void initialize(Context context);

    void initializeWithCallback(Context context, ShareContentBuilder builder);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void sendInvitation(Activity activity, GameInvitationMsg invitationMsg);

    void sendInvitationWithInfos(Activity activity, GameInvitationMsg invitationMsg, ArrayList<ShareInfos.Info> targets);

    void shareWithInfos(Activity activity, String text, ArrayList<ShareInfos.Info> targets);

    void shareMessage(Activity activity, MessageData messageData, ArrayList<ShareInfos.Info> targets);
}
