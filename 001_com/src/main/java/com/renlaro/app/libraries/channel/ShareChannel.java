/*
 * One share target whose click listener asks the ShareRequestHandler for a share Bundle, then
 * shares according to getKey(). Five platform keys go through ShareHelper with a UMShareListener,
 * "copy_link" copies the title and URL to the clipboard, and "im" sends to a user or group through
 * ShareApi or MessageCenter; other keys only register the action. Outcomes return to the handler
 * as events whose "key_result" is result_success, result_error or result_cancel. registerAction
 * gives the handler a ShareChannelView for the clicked view.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageTextData;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.share.R;
import com.renlaro.app.share.model.entity.ShareData;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.messageinfo.InviteToRoomMessage;
import com.renlaro.messageapi.messageinfo.MessageInfoConverter;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class ShareChannel {
    /**
     * Set by bindAction during construction, and replaced whenever bindAction is called again.
     */
    public View.OnClickListener clickListener;
    /**
     * Boxed Boolean that is null until reset or a caller sets it, so unboxing it before then
     * throws NullPointerException.
     */
    public Boolean selected;
    /**
     * Set to false by initDefaults at construction; subclasses may read or change it.
     */
    protected Boolean enabled;

    /**
     * bindAction runs before subclass field initializers, but getKey is read only later inside the
     * click callbacks, so keys may depend on subclass fields.
     */
    public ShareChannel(final Activity activity, final ShareRequestHandler handler) {
        initDefaults();
        bindAction(activity, handler);
    }

    private void initDefaults() {
        enabled = false;
    }

    /**
     * Clears selection only; enabled and clickListener are left unchanged.
     */
    public void reset() {
        selected = false;
    }

    /**
     * Returns this without storing the argument. ShareChannelView.update calls it before reading
     * the title and icons, so an override can switch them by state.
     */
    public ShareChannel withState(Boolean selected) {
        return this;
    }

    public abstract String getTitle();

    public abstract int getIconRes();

    public abstract String getImageUrl();

    public abstract String getKey();

    /**
     * With a null handler, a click does nothing. The clicked view is kept so that registerAction
     * can look up action_text and action_image inside it.
     */
    public void bindAction(final Activity activity, final ShareRequestHandler handler) {
        // 点击后由 handler 提供分享数据，再按渠道类型执行分享
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (null == handler) {
                    return;
                }
                // The handler answers through ShareBundleCallback, and each branch reads getKey()
                // at the time the result arrives.
                handler.handleShare(ShareChannel.this, new ShareBundleCallback() {
                    @Override
                    public void onResult(final Bundle result) {
                        // The five keys that share through ShareHelper.share. A null bundle
                        // reports result_error without starting the share.
                        if ("qq".equals(getKey())
                                || "qzone".equals(getKey())
                                || "sina".equals(getKey())
                                || "weixin".equals(getKey())
                                || "weixin_circle".equals(getKey())) {
                            if (null == result) {
                                // The action is registered before the error event, so the handler
                                // gets the view even when no share starts.
                                registerAction(view, handler);
                                handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_error").getBundle());
                                return;
                            }
                            ShareHelper.share(activity, getKey(),result, new UMShareListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {

                                    // On the platform path the action is registered only when the
                                    // SDK reports the share has started.
                                    registerAction(view, handler);
                                }
                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_success").getBundle());
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                    String errorCode = "";
                                    String errorInfo = "";
                                    // Error details are taken from the localized message. The code
                                    // is the text after the error-code marker up to the first
                                    // space, and the info is everything after the error-info
                                    // marker; either stays "" if its marker is absent. Example: "x
                                    // 错误码：42 错误信息：denied" gives code "42" and info "denied".
                                    if (throwable.getLocalizedMessage().contains("错误码：")) {

                                        String errorResult = throwable.getLocalizedMessage().split("错误码：")[1];
                                        errorCode = errorResult.split(" ")[0];

                                    }
                                    if (throwable.getLocalizedMessage().contains("错误信息：")) {
                                        errorInfo = throwable.getLocalizedMessage().split("错误信息：")[1];
                                    }
                                    handler.handleEvent(getKey(), new BundleBuilder()
                                            .putString("key_result", "result_error")
                                            .putString("key_error_code", errorCode)
                                            .putString("key_error_info", errorInfo)
                                            .getBundle());
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {

                                    handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_cancel").getBundle());
                                }
                            });
                        } else if ("copy_link".equals(getKey())) {
                            if (null == result) {
                                registerAction(view, handler);
                                handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_error").getBundle());
                                return;
                            }
                            // Bundle.getString returns null for a missing key, and string
                            // concatenation then inserts the text "null".
                            String title = result.getString("share_info_title");
                            String shareUrl = result.getString("share_info_share_url");
                            // 复制剪切板
                            try {
                                // registerAction runs inside the try, so if it throws, the failure
                                // toast and an error event replace the success path.
                                registerAction(view, handler);
                                ClipboardUtils.copyToClipboard(title + " " + shareUrl);
                                ToastUtils.showAppShortToast("复制成功");
                                handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_success").getBundle());
                            } catch (Exception e) {
                                ToastUtils.showAppShortToast("复制失败");
                                handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_error").getBundle());
                            }
                        } else if ("im".equals(getKey())) {
                            // The "im" key assumes this channel is an ImShareItem; any other
                            // subclass with that key throws ClassCastException here.
                            ImShareItem channel = (ImShareItem) ShareChannel.this;
                            // A non-positive user id or a null bundle fails before any network or
                            // login work starts.
                            if (channel.getUserId() <= 0 || null == result) {
                                registerAction(view, handler);
                                handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_error").getBundle());

                                return;
                            }
                            // The handler's bundle must carry a ShareData under this key, because
                            // the branches below call its methods directly.
                            final ShareData shareData = (ShareData) result.getSerializable("share_info_im_share_content");
                            final String text = channel.getSummary();
                            // The action is registered before sending, unlike the platform branch,
                            // which waits for onStart. Room invites to an official room or a
                            // social group then go straight to ShareApi, and everything else goes
                            // through login and MessageCenter.
                            registerAction(view, handler);
                            // 官方房间处理 和社交群租处理
                            if (channel.isOfficialRoom() && shareData.isInviteToRoomMsg()) {
                                ShareApi.shareRoomToUser(channel.getUserId(), (InviteToRoomMessage) shareData.getMessage(), new DataResultCallback<JSONObject>() {
                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_success").getBundle());
                                    }

                                    @Override
                                    public void onFailure(String errorCode, String errorMessage) {
                                        LogFacade.debugObject("分享失败:" + errorCode + errorMessage);
                                        handler.handleEvent(getKey(), new BundleBuilder()
                                                .putString("key_result", "result_error")
                                                .putString("key_error_info", errorMessage)
                                                .getBundle());
                                    }
                                });
                            } else if (channel.isSocialGroup() && shareData.isInviteToRoomMsg()) {
                                ShareApi.shareRoomToSocialGroup(channel.getUserId(), (InviteToRoomMessage) shareData.getMessage(), new DataResultCallback<JSONObject>() {
                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_success").getBundle());
                                    }

                                    @Override
                                    public void onFailure(String errorCode, String errorMessage) {
                                        LogFacade.debugObject("分享失败:" + errorCode + errorMessage);
                                        handler.handleEvent(getKey(), new BundleBuilder()
                                                .putString("key_result", "result_error")
                                                .putString("key_error_info", errorMessage)
                                                .getBundle());
                                    }
                                });
                            } else {
                                // The "share" login runs first. Only its onSuccess sends; onError
                                // shows a toast and reports result_error, and onCancel reports
                                // result_cancel.
                                ServiceLocator.getAccountService().login(LoginOptions.create("share"), new BindPhoneCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // 转换消息结构
                                        MessageInfo msg = channel.isSocialGroup() || channel.isOfficialRoom() ? null : MessageInfoConverter.toIMUserMessageInfo(channel.getUserId(), shareData.getMessage());
                                        // msg is null whenever the channel is a social group or an
                                        // official room, so non-invite messages to them end with
                                        // the unsupported-type error.
                                        if (null == msg) {
                                            handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_error").putString("key_error_info", "暂不支持分享该类型的消息").getBundle());
                                            return;

                                        }

                                        // Only this first message's outcome reaches the handler;
                                        // the optional summary text below is sent separately and
                                        // only logged.
                                        MessageCenter.getInstance().sendMessage(msg, "share", null, new MessageStatusListener() {
                                            @Override
                                            public void onMessageSent(@android.support.annotation.NonNull MessageInfo message) {

                                                handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_success").getBundle());

                                                LogFacade.debugObject("sendMessage" + message);

                                            }

                                            @Override
                                            public void onMessageFailed(@android.support.annotation.NonNull MessageInfo message, int code, @android.support.annotation.NonNull String error) {
                                                // A failed send reports result_error with no error
                                                // code or info, unlike the ShareApi failures, which
                                                // pass the error message.
                                                handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_error").getBundle());

                                                LogFacade.debugObject("sendMessage" + message + "index" + code + "string" + error);

                                            }
                                        });
                                        // When the channel has a summary, it follows as a separate
                                        // text message to the same user id.
                                        if (!TextUtils.isEmpty(text)) {

                                            MessageInfo msg1 = new MessageInfo();

                                            // The id comes from text.hashCode(), so two sends of
                                            // the same summary get the same message id.
                                            msg1.setMessageId(String.valueOf(text.hashCode()));

                                            msg1.setToAppUid(String.valueOf(channel.getUserId()));

                                            MessageTextData messageTextData = new MessageTextData();
                                            messageTextData.content = text;

                                            msg1.setData(JsonUtils.toJsonString(messageTextData));

                                            msg1.setDataType("text");
                                            msg1.setSendTime(System.currentTimeMillis());
                                            MessageCenter.getInstance().sendMessage(msg1, "share", null, new MessageStatusListener() {
                                                @Override
                                                public void onMessageSent(@android.support.annotation.NonNull MessageInfo message) {

                                                    LogFacade.debugObject("sendMessage" + message);

                                                }

                                                @Override
                                                public void onMessageFailed(@android.support.annotation.NonNull MessageInfo message, int code, @android.support.annotation.NonNull String error) {
                                                    LogFacade.debugObject("sendMessage" + message + "index" + code + "string" + error);

                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(String arg0, int errorCode, String errMsg) {
                                        ToastUtils.showAppShortToast("登陆失败，请重试");
                                        handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_error").getBundle());

                                    }

                                    @Override
                                    public void onCancel() {

                                        handler.handleEvent(getKey(), new BundleBuilder().putString("key_result", "result_cancel").getBundle());
                                    }
                                });
                            }
                        } else {
                            // Other keys only register the action, and no event is sent to the
                            // handler.
                            registerAction(view, handler);
                        }
                    }
                });
            }
        };
    }

    /**
     * With a null view both lookups are skipped, and the resulting ShareChannelView.update does
     * nothing.
     */
    private void registerAction(View view, ShareRequestHandler handler) {
        TextView titleView = null;
        ImageView iconView = null;
        if (null != view) {
            titleView = (TextView) view.findViewById(R.id.action_text);
            iconView = (ImageView) view.findViewById(R.id.action_image);
        }
        handler.handleAction(getKey(), new ShareChannelView(titleView, iconView, this));
    }
}
