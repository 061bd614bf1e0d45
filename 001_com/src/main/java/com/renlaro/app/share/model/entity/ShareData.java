/*
 * Wraps one chat message to be shared (image, text, room invitation or parsed link) and derives a
 * share link for room invitations. Each constructor fixes the concrete message. The
 * game-invitation and plain-string constructors build a new InviteToRoomMessage or MessageTextData
 * by copying fields. Callers use the is*Msg checks, which test the runtime class, before calling
 * the generic getMessage. Logo URL and name setters return the instance so they can be chained.
 */
package com.renlaro.app.share.model.entity;

import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageTextData;

import com.renlaro.app.businessbase.modelapi.share.entity.GameInvitationMsg;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.messageapi.messageinfo.InviteToRoomMessage;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

import java.io.Serializable;

public class ShareData implements Serializable {

    /**
     * 消息可以是 -- 图片、文字、邀请入房消息、链接解析消息
     */
    private MessageData message;
    /**
     * Base link built from the default H5 host plus "/share". No setter exists here, so
     * getShareUrl always builds on this value.
     */
    private String shareUrl = ChannelHost.H5.getDefaultHost() + "/share";
    private String shareLogoUrl;
    private String shareLogoName;

    public ShareData(MessageImageData message) {
        this.message = message;
    }

    public ShareData(MessageTextData message) {
        this.message = message;
    }

    /**
     * Copies the seven invitation fields one by one into a fresh InviteToRoomMessage, so msg must
     * not be null.
     */
    public ShareData(GameInvitationMsg msg) {
        message = new InviteToRoomMessage();
        ((InviteToRoomMessage) message).title = msg.title;
        ((InviteToRoomMessage) message).gameId = msg.gameId;
        ((InviteToRoomMessage) message).content = msg.content;
        ((InviteToRoomMessage) message).gameName = msg.gameName;
        ((InviteToRoomMessage) message).imageUrl = msg.imageUrl;
        ((InviteToRoomMessage) message).roomId = msg.roomId;
        ((InviteToRoomMessage) message).roomName = msg.roomName;
    }

    public ShareData(InviteToRoomMessage message) {
        this.message = message;
    }

    public ShareData(UrlParseResultMessage message) {
        this.message = message;
    }

    /**
     * Wraps a plain string in a new text message, so a String argument always yields isTextMsg()
     * true.
     */
    public ShareData(String content) {
        message = new MessageTextData();
        ((MessageTextData) message).content = content;
    }

    /**
     * The cast is unchecked and M is inferred from the caller's assignment. A type mismatch fails
     * with ClassCastException where the result is assigned, not here.
     */
    public <M extends MessageData> M getMessage() {
        return (M) message;
    }

    public String getMsgDataType() {
        // Yields the runtime class's simple name, e.g. "InviteToRoomMessage" for an invitation.
        return message.getClass().getSimpleName();
    }

    /**
     * 判断是否为邀请入房消息
     */
    public boolean isInviteToRoomMsg() {
        return message instanceof InviteToRoomMessage;
    }

    public boolean isTextMsg() {
        return message instanceof MessageTextData;
    }

    public boolean isImageMsg() {
        return message instanceof MessageImageData;
    }

    public boolean isUrlMsg() {
        return message instanceof UrlParseResultMessage;
    }

    public String getShareUrl() {
        if (message instanceof InviteToRoomMessage) {
            return shareUrl +
                    "?pageType=room&gameId=" + ((InviteToRoomMessage) message).gameId +
                    "&userId=" + String.valueOf(ServiceLocator.getAccountService().getUserId()) + "&version=2.2.1.1";
        }
        return "";
    }

    public String getShareLogoUrl() {
        return shareLogoUrl;
    }

    /**
     * Returns this so logo URL and name can be set in one chain.
     */
    public ShareData setShareLogoUrl(String shareLogoUrl) {
        this.shareLogoUrl = shareLogoUrl;
        return this;
    }

    public String getShareLogoName() {
        return shareLogoName;
    }

    public ShareData setShareLogoName(String shareLogoName) {
        this.shareLogoName = shareLogoName;
        return this;
    }
}
