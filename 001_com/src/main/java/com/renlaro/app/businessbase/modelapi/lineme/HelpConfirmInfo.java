/*
 * Carries the user id and the channel and token values passed to LineMeController.confirmHelp.
 */
package com.renlaro.app.businessbase.modelapi.lineme;

import android.support.annotation.Keep;

@Keep
public class HelpConfirmInfo {
    public long userId;
    public String channelName;
    public String chatToken;
    public String inviteToken;
}
