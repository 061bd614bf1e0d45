/*
 * Drives an editor that composes one message from text, image and video items held in a
 * HybridArticleModel, and pushes changes to an attached view. Submitting first asks the account
 * service to log in, then either waits for uploads (retrying failed ones and replaying the submit
 * from an upload callback) or builds a MessageInfo whose format depends on the model's result
 * type. Built messages are not sent here: awaitSendReady hands them to the registered ready
 * listener and parks a status callback until onSendResult reports on the same message. attachView
 * must run before other calls because it creates the model; init restores a draft and saveDraft
 * stores one.
 */
package com.renlaro.app.im.hybridarticle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.gardero.accountsdk.base.util.CollectionUtils;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageImageData;

import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.im.hybridarticle.model.HybridArticleDraftManager;
import com.renlaro.app.im.hybridarticle.model.HybridArticleModel;
import com.renlaro.app.im.hybridarticle.model.HybridArticleTextWatcherUtil;
import com.renlaro.app.im.hybridarticle.model.pojo.HybridArticleContent;
import com.renlaro.app.im.hybridarticle.model.pojo.HybridArticleContentType;
import com.renlaro.app.imagepicker.MimeType;
import com.renlaro.app.imagepicker.ImagePicker;
import com.renlaro.app.imagepicker.internal.entity.Item;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.ImagePickerEngine;
import com.renlaro.app.libraries.channel.ImagePickCheckedListener;
import com.renlaro.app.libraries.channel.ImagePickCallback;
import com.renlaro.app.libraries.channel.ImagePickSelectedListener;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.messageinfo.Mention;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;
import com.renlaro.messageapi.FileTransferCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Also serves as the FileTransferCallback passed to model.uploadContent, so upload results for
 * items arrive in onUploadSuccess and onFileReady below.
 */
public class HybridArticlePresenter implements HybridArticleContract.HybridArticlePresenter, FileTransferCallback {

    private HybridArticleContract.HybridArticleView view;
    private HybridArticleModel model;

    /**
     * Target and source of a submit that had to wait for uploads, kept so sendAfterUpload can
     * replay the same submit later.
     */
    private int targetType;
    private String targetId;
    private MessageInfo sourceMessage;
    /**
     * True from a deferred submit until sendAfterUpload replays it or showUploadError gives up.
     */
    private boolean uploadPending;
    /**
     * Prefix for stat event names, set by initStat; until then it is null and string concatenation
     * yields a name starting with "null".
     */
    private String statPrefix;
    private Bundle extras = new Bundle();
    /**
     * Set only by the success callbacks, so saveDraft does not store content that has already gone
     * out.
     */
    private boolean messageSent;

    /**
     * Cap on images in the whole article as counted by model.countImages; each picker round is
     * separately limited to 9 selections.
     */
    private static final int MAX_PICK_COUNT = 20;

    @Override
    public void attachView(HybridArticleContract.HybridArticleView view) {
        this.view = view;
        // A new model is built on every attach, so content held by an earlier model is not carried
        // over.
        this.model = new HybridArticleModel(view.getContext(), this);
    }

    @Override
    public void release() {
        view = null;
        // Only the view reference is dropped; the model stays, so saveDraft can still run after
        // release.
        HybridArticleTextWatcherUtil.INSTANCE.release(model);
    }

    @Override
    public HybridArticleContract.HybridArticleView getView() {
        return view;
    }

    private boolean isViewAttached() {
        // Async callbacks check this before touching the view, since both the reference and the
        // view's own state must say it is attached.
        return view != null && view.isViewAttached();
    }

    @Override
    public HybridArticleModel getModel() {
        return model;
    }

    @Override
    public List<HybridArticleContent> getContents() {
        return model.getContents();
    }

    @Override
    public void init(String draftKey, String content, List<Mention> mentionList, boolean isShorVideo) {
        List<HybridArticleContent> draftContents = HybridArticleDraftManager.INSTANCE.getDraft(draftKey);
        // A draft is used only outside short-video mode and is removed once read, so it is
        // restored at most once; otherwise the editor starts with one text item carrying the
        // passed text and mentions.
        if (draftContents != null && !isShorVideo) {
            HybridArticleDraftManager.INSTANCE.removeDraft(draftKey);
            // The cursor goes to the last restored item, e.g. index 2 for a three-item draft.
            model.setCursorPosition(draftContents.size() - 1);
            model.setContents(draftContents);
            view.scrollToItem(model.getCursorPosition());
        } else {
            HybridArticleContent item = new HybridArticleContent(HybridArticleContentType.CONTENT_TEXT);
            item.text = content;
            item.mentionList = mentionList;
            model.addContent(item);
        }
    }

    @Override
    public void pickImage(Fragment fragment, boolean isNeedVideo) {
        // Only an exact remaining count of zero blocks the picker; at 20 images the toast shows
        // and no picker opens.
        if (MAX_PICK_COUNT - model.countImages() == 0) {
            ToastUtils.showAppShortToast("图片已达上限");
            return;
        }

        // Capture writes through the file provider authority built from the package name plus
        // ".file.path.share"; the picked result comes back in OnResult and goes on to
        // handleImagePicked.
        ImagePicker.from(fragment).mimeTypes(isNeedVideo ? MimeType.ofImage() : MimeType.ofAll()
            , false).countable(true).capture(true).captureStrategy(new com.renlaro.app.imagepicker.internal.entity.CaptureStrategy(true, view.getContext().getPackageName() + ".file.path.share", "camera"))
            .maxSelectable(9)
            .restrictOrientation(1)
            .thumbnailScale(0.85f)
            .imageEngine(new ImagePickerEngine())
            .setOnSelectedListener(new ImagePickSelectedListener() {
                @Override
                public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                }
            })
            .originalEnable(true)
            .maxOriginalSize(10)
            .autoHideToolbarOnSingleTap(true).setOnCheckedListener(new ImagePickCheckedListener() {
            @Override
            public void onCheck(boolean isBeyond) {
            }
        })
            .setResultCallback(new ImagePickCallback() {
                @Override
                public void OnResult(Intent data) {
                    // The item list and path list are read as parallel lists, matched by index in
                    // handleImagePicked.
                    List<Item> pickList = ImagePicker.obtainItemResult(data);
                    List<String> pathList = ImagePicker.obtainPathResult(data);
                    LogFacade.infoObject((Object)("IMMessageListFragment ImagePicker OnResult: pathList=" + pickList), new Object[0]);
                    handleImagePicked(pickList, pathList);
                }
            })
            .requestCode(255);
    }

    @Override
    public void submit(int target, String id, MessageInfo sourceMessage) {
        // The send runs only after a successful login; cancel or error ends the submit with no
        // feedback.
        checkLogin(new ServiceResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                doSendMessage(target, id, sourceMessage);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    public void doSendMessage(int target, String id, MessageInfo sourceMessage) {
        // The model's result type string picks the message format below; "empty" stops here with a
        // notice.
        String resultType = model.getResultType();

        switch (resultType) {
            case "empty":
                ToastUtils.ignoreMessage("内容为空，不可发送");
                return;
            default:
                break;
        }

        view.onKeyboardClosed();
        // Not ready to publish: the target is stored, loading shows and every failed upload is
        // retried; the send resumes from sendAfterUpload, which calls submit again and so passes
        // the login check a second time.
        if (!model.isReadyToPublish()) {
            this.targetType = target;
            this.targetId = id;
            this.sourceMessage = sourceMessage;
            uploadPending = true;
            view.showLoading();
            List<HybridArticleContent> failedToUploadList = model.getFailedUploads();
            if (!CollectionUtils.isCollectionEmpty((Collection)failedToUploadList)) {
                for (HybridArticleContent temp : failedToUploadList) {
                    model.uploadContent(temp, this);
                }
            }
        } else {
            switch (resultType) {
                case "text": {
                    MessageInfo s = new MessageInfo();
                    s.setTargetId(target, id);
                    s.setDataType("text");
                    // A text message carries only the first content's text, as produced by the
                    // model together with the source message.
                    String content = model.getFirstContentAsText(sourceMessage);
                    s.setData(content);
                    if (!trySend(s)) {
                        awaitSendReady(s, new MessageStatusListener() {
                            @Override
                            public void onMessageSent(@NonNull MessageInfo message) {
                                LogFacade.debugObject((Object)("onMessageSendSuccess s= " + message.getData()), new Object[0]);
                                messageSent = true;
                                if (isViewAttached()) {
                                    view.dismissSelf();
                                }
                            }

                            @Override
                            public void onMessageFailed(@NonNull MessageInfo message, int code, @NonNull String msg) {
                                LogFacade.debugObject((Object)("onMessageSendFailed s= " + msg), new Object[0]);
                                ToastUtils.showAppShortToast("发送失败, 请稍后再试。");
                            }
                        });
                    }
                    break;
                }
                case "image": {
                    // An image message is built from the first image's size and uploaded URL and
                    // serialized to JSON; this case goes straight to awaitSendReady without a
                    // trySend attempt.
                    MessageImageData temp = new MessageImageData();
                    HybridArticleContent firstImage = model.getFirstImage();
                    temp.width = firstImage.width;
                    temp.height = firstImage.height;
                    temp.url = firstImage.imgUrl;
                    temp.setSourceMessage(sourceMessage);
                    MessageInfo s = new MessageInfo();
                    s.setTargetId(target, id);
                    s.setDataType("");
                    s.setData(JsonUtils.toJsonString(temp));
                    awaitSendReady(s, new MessageStatusListener() {
                        @Override
                        public void onMessageSent(@NonNull MessageInfo message) {
                            LogFacade.debugObject((Object)("onMessageSendSuccess s= " + message.getData()), new Object[0]);
                            messageSent = true;
                            if (isViewAttached()) {
                                view.dismissSelf();
                            }
                        }

                        @Override
                        public void onMessageFailed(@NonNull MessageInfo message, int code, @NonNull String msg) {
                            LogFacade.debugObject((Object)("onMessageSendFailed s= " + msg), new Object[0]);
                            ToastUtils.showAppShortToast("发送失败, 请稍后再试。");
                        }
                    });
                    break;
                }
                case "video":
                case "hybrid": {
                    // Video and hybrid articles share one format: the model's JSON seeds a
                    // multi-image-text message, which is then enriched with audit images and
                    // flattened text.
                    JSONObject jsonObject = model.toJsonObject();
                    LogFacade.debugObject((Object)("submitContent jsonArray = " + jsonObject.toString()), new Object[0]);
                    MessageInfo s = new MessageInfo();
                    s.setTargetId(target, id);
                    s.setDataType("custom_audit_multi_image_text");
                    s.setData(jsonObject.toString());
                    MultiImgTxtMessage temp = MultiImgTxtMessage.parseFromMessageInfo(s);
                    model.getMediaContents().forEach(content -> appendAuditImage(temp, content));
                    StringBuilder textContent = new StringBuilder();
                    // Texts are joined with no separator, e.g. items "Hi" and "there" give content
                    // "Hithere".
                    model.getTextContents().forEach(content -> appendText(textContent, content));
                    temp.content = textContent.toString();
                    temp.setSourceMessage(sourceMessage);
                    // Replaces the raw model JSON set a few lines above with the serialized,
                    // enriched message object.
                    s.setData(JsonUtils.toJsonString(temp));
                    if (!trySend(s)) {
                        awaitSendReady(s, new MessageStatusListener() {
                            @Override
                            public void onMessageSent(@NonNull MessageInfo message) {
                                LogFacade.debugObject((Object)("onMessageSendSuccess s= " + message.getData()), new Object[0]);
                                messageSent = true;
                                if (isViewAttached()) {
                                    view.dismissSelf();
                                }
                            }

                            @Override
                            public void onMessageFailed(@NonNull MessageInfo message, int code, @NonNull String msg) {
                                LogFacade.debugObject((Object)("onMessageSendFailed s= " + msg), new Object[0]);
                                ToastUtils.showAppShortToast("发送失败, 请稍后再试。");
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private static void appendAuditImage(MultiImgTxtMessage msg, HybridArticleContent content) {
        // Items with an empty image URL, such as ones not yet uploaded, add no audit image.
        if (!TextUtils.isEmpty(content.imgUrl)) {
            msg.addAuditImageUrl(content.imgUrl);
        }
    }

    private static void appendText(StringBuilder builder, HybridArticleContent content) {
        if (!TextUtils.isEmpty(content.text)) {
            builder.append(content.text);
        }
    }

    /**
     * No message service member sends a composed message by itself (its target id here is only the
     * draft key), so the message always goes back to the page that opened the editor.
     */
    private boolean trySend(MessageInfo s) {
        return false;
    }

    /**
     * A single slot for the message in flight; a later awaitSendReady overwrites the earlier
     * message and callback.
     */
    private MessageStatusListener pendingCallback = null;
    private MessageInfo pendingMessage = null;
    private HybridArticleContract.HybridArticleMsgReadyListener listener;

    // the callback is resolved in onSendResult once the matching message comes back
    private void awaitSendReady(MessageInfo s, MessageStatusListener callback) {
        // With no listener set, the message is still parked but nothing in this class hands it
        // off, so its callback fires only if onSendResult later reports that same message.
        if (listener != null) {
            // The listener field is read again inside notifyReadySend when the task runs, not when
            // it is scheduled.
            AppTaskExecutor.execute(() -> notifyReadySend(s));
        }
        pendingCallback = callback;
        pendingMessage = s;
    }

    private void notifyReadySend(MessageInfo s) {
        listener.onMsgReadySend(s);
    }

    @Override
    public void setPosition(int pos) {
        // Despite the name, this deletes the content item at pos and then redraws the list.
        model.removeContentAt(pos);
        if (isViewAttached()) {
            view.refreshMessages();
        }
    }

    @Override
    public void addContent(HybridArticleContent item) {
        // Completion of this upload reaches onUploadSuccess or onFileReady on this presenter.
        model.uploadContent(item, this);
    }

    private void checkLogin(ServiceResultCallback<Boolean> cb) {
        // Only a successful login reaches cb, with true; cancel and error end the flow without
        // calling cb at all.
        ServiceLocator.getAccountService().login(LoginOptions.create(""), new BindPhoneCallback() {
            @Override
            public void onSuccess() {
                if (cb != null) {
                    cb.onSuccess(true);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String errorType, int errorCode, String reason) {
            }
        });
    }

    @Override
    public void insertEmotion(String emotionKey) {
        // Inserts the emotion key text at the selection start of the editor for the model's
        // current item; with no such editor nothing happens.
        EditText curEdit = view.getEditTextAt(model.getCurrentPosition());
        if (curEdit != null) {
            curEdit.getText().insert(curEdit.getSelectionStart(), emotionKey);
        }
    }

    @Override
    public void closeEmotionPanel() {
        EditText curEdit = view.getEditTextAt(model.getCurrentPosition());
        if (curEdit != null) {
            // simulate a backspace key press on the current input
            KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
            // A down event followed by its up event gives the EditText one complete key press.
            curEdit.onKeyDown(KeyEvent.KEYCODE_DEL, downEvent);
            curEdit.onKeyUp(KeyEvent.KEYCODE_DEL, upEvent);
        }
    }

    @Override
    public void initStat(Bundle bundle, String prefix) {
        if (bundle != null) {
            // Bundles merge into extras, so repeated calls accumulate keys and later values
            // replace earlier ones.
            extras.putAll(bundle);
        }
        this.statPrefix = prefix;
    }

    private void handleImagePicked(List<Item> pickList, List<String> pathList) {
        if (pathList == null) {
            return;
        }
        if (!pathList.isEmpty()) {
            ArrayList<HybridArticleContent> list = new ArrayList<>();
            int currentCount = model.countImages();
            // Accepts at most the remaining room, e.g. 15 images held and 9 picked gives min(5, 9)
            // = 5; entries skipped for a null item or empty path still use up one of those five
            // indices.
            int num = Math.min(MAX_PICK_COUNT - currentCount, pickList.size());
            for (int i = 0; i < pickList.size() && i < pathList.size() && i < num; i++) {
                Item item = pickList.get(i);
                String imgPath = pathList.get(i);
                if (imgPath != null && !imgPath.isEmpty() && item != null) {
                    HybridArticleContent content = new HybridArticleContent();
                    content.width = item.getWidth();
                    content.height = item.getHeight();
                    content.size = item.getSize();
                    // For a video, the thumbnail becomes the image path and the picked path the
                    // video path, and a stat event is logged.
                    if (item.isVideo()) {
                        content.contentType = HybridArticleContentType.VIDEO;
                        content.duration = item.getDuration();
                        content.imgLocalPath = item.getThumbnailsPath();
                        content.videoLocalPath = imgPath;
                        content.rotate = item.getRotate(null);
                        statVideoAdd();
                    } else {
                        content.contentType = HybridArticleContentType.IMAGE;
                        content.imgLocalPath = imgPath;
                    }
                    list.add(content);
                }
            }

            // Picked items are inserted only while the view is attached and an editor exists at
            // the current position; otherwise they are dropped.
            if (isViewAttached()) {
                EditText curEdit = view.getEditTextAt(model.getCurrentPosition());
                if (curEdit != null) {
                    // Unlike the presenter's own onUploadSuccess, this callback resumes a waiting
                    // send without checking the view or redrawing.
                    model.splitTextIntoContents(list, curEdit, new FileTransferCallback() {
                        @Override
                        public void onUploadSuccess(File localFile, String fileName, long fileSize) {
                            sendAfterUpload();
                        }

                        @Override
                        public void onFileReady(File localFile, String newPath, String fileInfo) {
                            if (isViewAttached()) {
                                view.refreshMessages();
                                if (uploadPending) {
                                    showUploadError();
                                }
                            }
                        }

                        @Override
                        public void onProgress(File localFile, long progress, long max, long speed) {
                        }
                    });

                    // The cursor moves two positions per accepted item, e.g. from 1 with num 3 to
                    // 7, even when some of those entries were skipped.
                    model.setCursorPosition(model.getCurrentPosition() + num * 2);
                    int newPosition = model.getCursorPosition();
                    if (isViewAttached()) {
                        view.scrollToItem(newPosition);
                    }
                }
            }
        }
    }

    @Override
    public void onUploadSuccess(File localFile, String fileName, long fileSize) {
        if (isViewAttached()) {
            view.refreshMessages();
            sendAfterUpload();
        }
    }

    @Override
    public void onFileReady(File localFile, String newPath, String fileInfo) {
        if (isViewAttached()) {
            view.refreshMessages();
            if (uploadPending) {
                showUploadError();
            }
        }
    }

    @Override
    public void onProgress(File localFile, long progress, long max, long speed) {

    }

    private void showUploadError() {
        // Touches the view without a check; both callers test isViewAttached first.
        view.hideLoading();
        uploadPending = false;
        ToastUtils.showAppShortToast("图片或视频上传失败，请稍后再试。");
    }

    private void sendAfterUpload() {
        if (uploadPending) {
            // Resumes only once every upload is done; until then each upload callback comes back
            // here and finds the model not yet ready.
            if (isViewAttached() && model.isReadyToPublish()) {
                view.hideLoading();
                submit(this.targetType, this.targetId, this.sourceMessage);
                // Cleared after submit returns, but submit waits on the login callback, so the
                // actual send may happen later.
                uploadPending = false;
            }
        }
    }

    @Override
    public void saveDraft(String draftKey) {
        // Nothing is saved for empty content or after a successful send, so a stale draft is not
        // restored next time.
        if (!model.isContentEmpty() && !messageSent) {
            HybridArticleDraftManager.INSTANCE.saveDraft(draftKey, model.getContents());
        }
    }

    @Override
    public void onSendResult(boolean success, Bundle data) {
        // Results are matched to the parked message with Objects.equals; results for other
        // messages, or when nothing is parked, are ignored, and the slot is cleared after one
        // callback.
        MessageStatusListener callback = pendingCallback;
        MessageInfo msg = (MessageInfo)BundleUtils.getParcelable(data, "data");
        if (callback != null && Objects.equals(msg, pendingMessage)) {
            if (success) {
                callback.onMessageSent(msg);
            } else {
                // Failure details come from the "code" and "msg" keys of the result bundle.
                int code = BundleUtils.getInt(data, "code");
                String msgStr = BundleUtils.getString(data, "msg");
                callback.onMessageFailed(msg, code, msgStr);
            }
            pendingCallback = null;
            pendingMessage = null;
        }
    }

    @Override
    public void setMsgReadyListener(HybridArticleContract.HybridArticleMsgReadyListener listener) {
        // This listener receives each message passed to awaitSendReady, through AppTaskExecutor.
        this.listener = listener;
    }

    private void statVideoAdd() {
        // The event name is the stat prefix plus "word_videoadd", sent with every key merged by
        // initStat.
        BizLogBuilder.map(statPrefix + "word_videoadd").addBundle(extras).commitAsync();
    }
}
