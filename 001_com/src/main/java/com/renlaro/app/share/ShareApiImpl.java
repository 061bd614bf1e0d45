/*
 * Implements ShareService by passing each call, with its arguments unchanged, to the matching
 * static ShareHelper method, and keeps no state of its own. Initialization comes in two forms, one
 * of which also hands over a ShareContentBuilder. The share calls differ only in payload: a game
 * invitation, plain text or an IM message, with or without a list of targets.
 */
package com.renlaro.app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.gardero.im.core.entity.message.MessageData;

import com.renlaro.app.businessbase.modelapi.share.entity.GameInvitationMsg;
import com.renlaro.app.businessbase.modelapi.share.entity.ShareInfos;
import com.renlaro.app.libraries.channel.ShareService;
import com.renlaro.app.libraries.channel.ShareContentBuilder;

import java.util.ArrayList;

public class ShareApiImpl implements ShareService {

    @Override
    public void initialize(Context context) {
        // 初始化分享相关对象
        ShareHelper.initShareConfig(context);
    }

    @Override
    public void initializeWithCallback(Context context, ShareContentBuilder callback) {
        ShareHelper.initShareConfigWith(context, callback);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        ShareHelper.onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void sendInvitation(Activity activity, GameInvitationMsg invitationMsg) {
        // This is the same invitation as sendInvitationWithInfos but without a target list, so
        // choosing the targets is left to ShareHelper.
        ShareHelper.shareGameInvitation(activity, invitationMsg);
    }

    @Override
    public void sendInvitationWithInfos(Activity activity, GameInvitationMsg invitationMsg, ArrayList<ShareInfos.Info> targets) {
        ShareHelper.shareGameInvitationWithTargets(activity, invitationMsg, targets);
    }

    @Override
    public void shareWithInfos(Activity activity, String text, ArrayList<ShareInfos.Info> targets) {
        ShareHelper.shareTextWithTargets(activity, text, targets);
    }

    @Override
    public void shareMessage(Activity activity, MessageData messageData, ArrayList<ShareInfos.Info> targets) {
        ShareHelper.shareMessageWithTargets(activity, messageData, targets);
    }

}
