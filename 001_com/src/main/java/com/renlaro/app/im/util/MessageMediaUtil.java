/*
 * Media helpers for IM messages: picking images or videos after a login check, turning picker
 * results into MessageInfo objects, and building upload handlers for file messages. The static
 * remoteToLocalPaths map gains the remote URL and its source local path on each successful upload.
 * BindAdapterUtil reads that map through getLocalPath to show local files for uploaded media.
 * Picking runs ensureLoggedIn, then ImagePicker, then buildMessagesFromPaths, which calls the
 * caller's callback once per usable selection. For video messages with a local thumbnail, the
 * handler uploads the thumbnail first and only then the video file.
 */
package com.renlaro.app.im.util;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.ValueCallback;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageFileData;
import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageVideoData;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.imagepicker.ImagePicker;
import com.renlaro.app.imagepicker.MimeType;
import com.renlaro.app.imagepicker.internal.entity.CaptureStrategy;
import com.renlaro.app.imagepicker.internal.entity.Item;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.ImagePickCallback;
import com.renlaro.app.libraries.channel.ImagePickerEngine;
import com.renlaro.app.libraries.channel.IoUtils;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.MessageSendHandler;
import com.renlaro.app.libraries.channel.ImagePickCheckedListener;
import com.renlaro.app.libraries.channel.ImagePickSelectedListener;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.FileTransferCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 文件描述： 消息中多媒体相关的工具类
 */
@SuppressWarnings("WeakerAccess")
public class MessageMediaUtil {

    /**
     * Maps a remote URL to the local path it was uploaded from. Entries are only ever added, and a
     * later upload that returns the same URL replaces the earlier path.
     */
    private static final HashMap<String, String> remoteToLocalPaths = new HashMap<>();

    /**
     * 根据远程文件路径获取本地路径，如果没有在缓存中则返回空
     */
    public static String getLocalPath(String remotePath) {
        // Null or empty input returns null without a map lookup.
        return TextUtils.isEmpty(remotePath) ? null : remoteToLocalPaths.get(remotePath);
    }

    /**
     * 根据消息创建上传任务，非文件类消息返回空
     */
    public static MessageSendHandler createUploadTask(MessageInfo info) {
        // Only MessageFileData payloads, including the image and video subclasses, get a handler.
        // The handler captures this fileData object and changes it during the upload. The info
        // passed to sendMessage is the one whose state and data are updated.
        Object dataObj = info.getDataObject();
        if (dataObj instanceof MessageFileData) {
            final MessageFileData fileData = (MessageFileData) dataObj;
            MessageSendHandler task = new MessageSendHandler() {
                @Override
                public void sendMessage(MessageInfo info, Callback2 callback) {
                    Runnable normalTask = new Runnable() {
                        @Override
                        public void run() {
                            // With no File attached, the current url is taken as the local file
                            // path.
                            if (fileData.file == null) {
                                fileData.file = new File(fileData.url);
                            }

                            // 记录上传前的本地文件路径
                            final String oldMediaUrl = fileData.url;
                            MessageCenter.getInstance().uploadMessageFile(fileData, new FileTransferCallback() {
                                @Override
                                public void onProgress(File localFile, long processedSize, long progressBase, long total) {
                                    // Each progress report sets the message state to 2.
                                    info.setState(2);
                                }

                                @Override
                                public void onUploadSuccess(File localFile, String mediaUrl, long originFileSize) {
                                    // 记录新的url和老文件路径的映射
                                    remoteToLocalPaths.put(mediaUrl, oldMediaUrl);
                                    // The data is re-serialized from fileData after the mapping is
                                    // stored, so the payload's current fields are saved into the
                                    // message before the caller hears of success.
                                    info.setData(JSON.toJSONString(fileData));
                                    callback.onSuccess();
                                }

                                @Override
                                public void onFileReady(File srcFile, String resultCode, String resultMessage) {
                                    // This callback is treated as the failure path and only
                                    // reports failure to the caller.
                                    callback.onFailure();
                                }
                            });
                        }
                    };

                    // A video thumbnail whose path starts with / is treated as a local file and
                    // uploaded first, and normalTask runs only after that upload succeeds. A null
                    // thumb, or one not starting with /, goes straight to the file upload.
                    if (fileData instanceof MessageVideoData) {
                        final MessageVideoData videoData = (MessageVideoData) fileData;
                        String uri = videoData.thumb;
                        if (uri != null) {
                            if (uri.startsWith("/")) {
                                final String thumb = uri;
                                File file = new File(uri);
                                LogFacade.debugObject("UniformSendHelper start to upload video thumb: " + file);
                                MessageCenter.getInstance().uploadFile(file, new FileTransferCallback() {
                                    @Override
                                    public void onUploadSuccess(File localFile, String mediaUrl, long originFileSize) {
                                        LogFacade.debugObject("UniformSendHelper upload video thumb success");
                                        // 记录新的url和老文件路径的映射
                                        remoteToLocalPaths.put(mediaUrl, thumb);
                                        // Replacing thumb before normalTask means the later
                                        // serialization stores the remote URL, while the map still
                                        // lets the UI load the local file.
                                        videoData.thumb = mediaUrl;
                                        normalTask.run();
                                    }

                                    @Override
                                    public void onFileReady(File sourceFile, String resultCode, String reason) {
                                        LogFacade.warnObject("UniformSendHelper upload video thumb fail, " + resultCode + ", " + reason);
                                        // A failed thumbnail upload fails the whole send, and the
                                        // video file is never uploaded.
                                        callback.onFailure();
                                    }

                                    @Override
                                    public void onProgress(File file, long processedSize, long progressBase, long total) {

                                    }
                                });
                            } else {
                                normalTask.run();
                            }
                        } else {
                            normalTask.run();
                        }
                    } else {
                        normalTask.run();
                    }

                }
            };
            return task;
        } else {
            return null;
        }
    }


    /**
     * 确认已经登录，登录成功后回调
     */
    public static void ensureLoggedIn(ServiceResultCallback<Boolean> callback) {
        // 需要登录才能操作
        ServiceLocator.getAccountService().ensureLogin(LoginOptions.create(""), new BindPhoneCallback() {
            // The callback runs only on success, with true, and may be null. The error and cancel
            // branches do nothing, so callers receive no call when login fails or is cancelled.
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(String module, int resultCode, String x) {

            }


            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * 根据两个列表构造图片和视频的MessageInfo 合集
     */
    public static void buildMessagesFromPaths(List<Item> imageList, List<String> pathList, final ValueCallback<Pair<MessageInfo, MessageFileData>> callback, final MessageInfo sourceMessage) {
        // Returns at once for a null or empty item list. pathList is used without a null check, so
        // it must be non-null whenever imageList has items.
        if (imageList == null || imageList.isEmpty()) {
            return;
        }

        // Items and paths are paired by index, and the loop stops at the shorter list; for
        // example, 3 items and 2 paths give at most 2 messages. Pairs with an empty path or a null
        // item are skipped without a callback.
        for (int i = 0; i < imageList.size() && i < pathList.size(); i++) {
            final Item item = imageList.get(i);
            final String path = pathList.get(i);

            if (path != null && !path.isEmpty()) {
                if (item != null) {
                    MessageInfo info = new MessageInfo();
                    //如果是视频类型消息
                    MessageFileData fileData;
                    File file = new File(path);
                    String format = IoUtils.getFileExtension(file);
                    // Video payloads also take the thumbnail path, duration, size and rotation
                    // from the picker item, with rotation read through the application context.
                    // Image payloads keep only width and height.
                    if (item.isVideo()) {
                        info.setDataType("video");
                        MessageVideoData videoData = new MessageVideoData();
                        fileData = videoData;
                        videoData.width = item.getWidth();
                        videoData.height = item.getHeight();
                        videoData.thumb = item.getThumbnailsPath();
                        videoData.duration = item.getDuration();
                        videoData.fileSize = item.getSize();
                        videoData.rotate = item.getRotate(AppContext.getInstance().getContext());
                    } else {
                        info.setDataType("");
                        MessageImageData imageData = new MessageImageData();
                        fileData = imageData;
                        imageData.width = item.getWidth();
                        imageData.height = item.getHeight();
                    }
                    // Fields common to both types: the local path as url, the file extension as
                    // format, and the File, which the upload handler uses directly.
                    fileData.url = path;
                    fileData.format = format;
                    fileData.file = file;

                    // The source message, when present, is attached before serialization, so it
                    // becomes part of the message data.
                    if (sourceMessage != null) {
                        fileData.setSourceMessage(sourceMessage);
                    }
                    info.setData(JsonUtils.toJson(fileData));
                    // The callback gets both the message and the live payload object. The JSON set
                    // above is a snapshot, so later changes to fileData are not in it until
                    // something re-serializes it.
                    callback.onReceiveValue(new Pair<>(info, fileData));
                }
            }
        }
    }

    /**
     * 选取所有多媒体文件
     */
    public static void pickAllMedia(final Fragment fragment, final MessageInfo sourceMessage, final ValueCallback<Pair<MessageInfo, MessageFileData>> cb) {
        // Runs only after login succeeds. It allows all MIME types with camera capture, up to 9
        // selections, or 1 when a source message is given. The capture strategy uses a file
        // provider authority built from the app package name, and results flow through the result
        // callback into buildMessagesFromPaths.
        ensureLoggedIn(new ServiceResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                ImagePicker
                    .from(fragment)
                    .mimeTypes(MimeType.ofAll(), false)
                    .countable(true)
                    .capture(true)
                    .captureStrategy(new CaptureStrategy(true, fragment.getContext().getPackageName() + ".file.path.share", "camera"))
                    .maxSelectable(sourceMessage == null ? 9 : 1)
                    .restrictOrientation(1)
                    .thumbnailScale(0.85f)
                    .imageEngine(new ImagePickerEngine())
                    .setOnSelectedListener(new ImagePickSelectedListener() {
                        @Override
                        public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                            // 不需要处理
                        }
                    })
                    .originalEnable(true)
                    .maxOriginalSize(10)
                    .autoHideToolbarOnSingleTap(true)
                    .setOnCheckedListener(new ImagePickCheckedListener() {
                        @Override
                        public void onCheck(boolean isChecked) {
                            // 不需要处理
                        }
                    })
                    .setResultCallback(new ImagePickCallback() {
                        @Override
                        public void OnResult(Intent data) {
                            // Obtain the image url.
                            List<Item> imageList = ImagePicker.obtainItemResult(data);
                            List<String> pathList = ImagePicker.obtainPathResult(data);
                            LogFacade.infoObject("IMMessageListFragment ImagePicker OnResult: pathList=" + imageList);
                            buildMessagesFromPaths(imageList, pathList, cb, sourceMessage);
                        }
                    })
                    .requestCode(255);
            }

            @Override
            public void onError(int code, String e) {

            }
        });
    }

    /**
     * 选取图片文件
     */
    public static void pickImages(final Fragment fragment, final MessageInfo sourceMessage, final ValueCallback<Pair<MessageInfo, MessageFileData>> callback) {
        // Image-only variant of pickAllMedia, with capture enabled and maxSelectable set to 0. It
        // passes the source message through to buildMessagesFromPaths in the same way.
        ensureLoggedIn(new ServiceResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                ImagePicker
                    .from(fragment)
                    .mimeTypes(MimeType.ofImage(), false)
                    .capture(true)
                    .maxSelectable(0)
                    .captureStrategy(new CaptureStrategy(true, fragment.getContext().getPackageName() + ".file.path.share", "camera"))
                    .restrictOrientation(1)
                    .originalEnable(true)
                    .setOnCheckedListener(new ImagePickCheckedListener() {
                        @Override
                        public void onCheck(boolean isChecked) {
                            // 不需要处理
                        }
                    })
                    .setResultCallback(new ImagePickCallback() {
                        @Override
                        public void OnResult(Intent data) {
                            // Obtain the image url.
                            List<Item> imageList = ImagePicker.obtainItemResult(data);
                            List<String> pathList = ImagePicker.obtainPathResult(data);
                            LogFacade.infoObject("IMMessageListFragment ImagePicker OnResult: pathList=" + imageList);
                            buildMessagesFromPaths(imageList, pathList, callback, sourceMessage);
                        }
                    })
                    .requestCode(255);
            }

            @Override
            public void onError(int code, String e) {

            }
        });
    }
}
