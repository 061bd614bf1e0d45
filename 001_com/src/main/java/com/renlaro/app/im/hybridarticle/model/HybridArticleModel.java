/*
 * Holds the ordered list of text, image and video blocks behind the mixed article editor and
 * performs edits on it: it inserts blocks after the focused paragraph, splits a paragraph at the
 * cursor, merges paragraphs on removal and places empty text paragraphs between media. Text
 * watchers write each paragraph's string and Editable back by list index through updateContentText
 * and updateContentEditable, so indices must stay in step with the views. Media uploads go through
 * MessageCenter, record per-block states and URLs, and forward progress and results to the
 * caller's callback. Queries then derive emptiness, readiness, progress, result type and the JSON
 * payload from the same list.
 */
package com.renlaro.app.im.hybridarticle.model;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import cn.gardero.hradapter.model.AdapterList;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.hybridarticle.HybridArticleContract.HybridArticlePresenter;
import com.renlaro.app.im.hybridarticle.model.pojo.HybridArticleContent;
import com.renlaro.app.im.hybridarticle.model.pojo.HybridArticleContentType;
import com.renlaro.app.im.hybridarticle.model.pojo.ImageDescriptor;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.OssUploader;
import com.renlaro.messageapi.FileTransferCallback;
import com.renlaro.messageapi.MessageCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文消息输入页的数据模型。
 */
public class HybridArticleModel {

    /**
     * Used only to build the uploader in initUploader.
     */
    private Context context;

    /**
     * The single ordered block list that every method reads and edits; getContents returns this
     * live list itself.
     */
    private AdapterList<HybridArticleContent> contents = new AdapterList<>();

    /**
     * Paragraph index the cursor should return to; set by callers and by removeContentAt, which
     * points it at the block before the removed one.
     */
    private int cursorPosition;

    /**
     * Index of the block being edited; inserts go right after it, and the shared watcher from
     * HybridArticleTextWatcherUtil writes typed text to this index.
     */
    private int currentPosition;

    /**
     * Static, so one monitor is shared by every model instance, while each instance still builds
     * its own uploader.
     */
    private static final Object lock = new Object();

    /**
     * 回调
     */
    private HybridArticlePresenter callback;

    /**
     * Created lazily by initUploader at the start of each upload.
     */
    private OssUploader mediaUploader;

    public HybridArticleModel(Context context, HybridArticlePresenter callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Inserts after the current block and follows it with an empty text paragraph, so typing can
     * resume below the new block. For example, currentPosition 2 with 5 blocks puts content at 3
     * and the empty paragraph at 4; if currentPosition + 1 is past the end, nothing is added.
     */
    public void insertContent(HybridArticleContent content) {
        if (currentPosition + 1 >= 0 && currentPosition + 1 <= contents.size()) {
            contents.add(currentPosition + 1, content);
            // 在插入的内容后面补充一个空的文字段落
            contents.add(currentPosition + 2, new HybridArticleContent(HybridArticleContentType.CONTENT_TEXT));
        }
    }

    /**
     * 在光标处拆分文字，插入多个内容块并逐个上传，光标后的文字移到最后一个段落。
     */
    public void splitTextIntoContents(List<HybridArticleContent> contents, EditText editText, FileTransferCallback uploadCallback) {
        // The parameter list shadows the field, so the model list is reached through
        // this.contents. Everything from the selection start to the end is cut from the editor and
        // kept for the last new paragraph.
        int cursorIndex = editText.getSelectionStart();
        String mLastText = editText.getText().toString().substring(cursorIndex);
        editText.getText().delete(cursorIndex, editText.length());

        // Each block is followed by a fresh text paragraph flagged as a split, and each block's
        // upload starts as soon as it is placed. For example, currentPosition 0 and two images
        // give image at 1, text at 2, image at 3 and text at 4, leaving position at 5, so block 4
        // gets the cut text. With an empty list, position - 1 is currentPosition, so the cut text
        // returns to the current paragraph. Only its text field is set, not its Editable.
        int position = currentPosition + 1;
        for (HybridArticleContent content : contents) {
            this.contents.add(position, content);
            HybridArticleContent splitText = new HybridArticleContent(HybridArticleContentType.CONTENT_TEXT);
            splitText.isSplitEditText = true;
            this.contents.add(position + 1, splitText);
            position += 2;
            uploadContent(content, uploadCallback);
        }
        // The last inserted paragraph receives the cut text.
        this.contents.get(position - 1).text = mLastText;
    }

    /**
     * Images upload directly. A video needs its cover image first: if the cover is already up, the
     * video uploads now; otherwise the cover uploads with a chained callback that starts the video
     * on success. Cover progress is not forwarded, but its ready notice is. Blocks that are
     * neither image nor video do nothing.
     */
    public void uploadContent(HybridArticleContent mediaContent, FileTransferCallback uploadCallback) {
        if (mediaContent.isImage()) {
            uploadImage(mediaContent, uploadCallback);
        } else if (mediaContent.isVideo()) {
            if (mediaContent.isImageUploadSuccess()) {
                uploadVideo(mediaContent, uploadCallback);
            } else {
                uploadImage(mediaContent, new FileTransferCallback() {
                    @Override
                    public void onProgress(File file, long progress, long total, long percent) {

                    }

                    @Override
                    public void onUploadSuccess(File srcFile, String url, long id) {
                        // The video upload starts once the cover reports success, even when the
                        // reported URL was empty.
                        uploadVideo(mediaContent, uploadCallback);
                    }

                    @Override
                    public void onFileReady(File finalFile, String md5, String srcUrl) {
                        uploadCallback.onFileReady(finalFile, md5, srcUrl);
                    }
                });
            }
        }
    }

    /**
     * 新增内容块
     */
    public void addContent(HybridArticleContent content) {
        // Appends at the end, ignoring currentPosition and adding no separator paragraphs.
        contents.add(content);
    }

    /**
     * Appends to the existing blocks rather than replacing them.
     */
    public void setContents(List<HybridArticleContent> contents) {
        replaceContents(contents, false);
    }

    /**
     * 替换内容区域
     */
    public void replaceContents(List<HybridArticleContent> contents, boolean clearOld) {
        // With clearOld false, the new blocks follow the old ones.
        if (clearOld) {
            this.contents.clear();
        }
        this.contents.addAll(contents);
    }

    /**
     * 移除内容块
     */
    public void removeContentAt(int position) {
        // 不是有效位置，视作移除无效；
        // 否则移除该位置，并把下一个段落的文字追加到上一个段落后再移除下一个段落
        if (position >= contents.size()) {
            return;
        }
        // Callers must pass a non-negative position; here position 0 is removed without merging or
        // moving the cursor.
        if (position == 0) {
            contents.remove(position);
            return;
        }
        // Merges the following text paragraph into the preceding one so two text blocks never end
        // up adjacent after removal; position 0 has no preceding block and is removed alone.
        HybridArticleContent lastContent = contents.get(position - 1);
        // Whatever block follows the removed one is dropped too. If it has text, that text is
        // first appended to the preceding block's text and Editable, after a newline when the
        // preceding text is not empty. For example, [text "a", image, text "b"] with position 1
        // becomes [text "a\nb"]. When the removed block is last, only it goes.
        if (position + 1 < contents.size()) {
            HybridArticleContent nextContent = contents.get(position + 1);

            if (!TextUtils.isEmpty(nextContent.text)) {
                // editText 要 清空再 append
                if (TextUtils.isEmpty(lastContent.text)) {
                    lastContent.text = nextContent.text;
                    lastContent.editable.clear();
                    lastContent.editable.append(nextContent.text);
                } else {
                    lastContent.text = lastContent.text + "\n" + nextContent.text;
                    lastContent.editable.append("\n").append(nextContent.text);
                }
            }
            // The later index is removed first so position still points at the block being
            // removed.
            contents.remove(position + 1);
        }
        // The cursor moves to the preceding block, which now holds any merged text.
        cursorPosition = position - 1;
        contents.remove(position);
    }

    /**
     * Returns the live list, so a caller's changes change the model.
     */
    public List<HybridArticleContent> getContents() {
        return contents;
    }

    public void clearContents() {
        contents.clear();
    }

    /**
     * 更新指定内容块的文字性内容
     */

    public void updateContentText(int position, String text) {
        // Negative positions and positions at or past the end are ignored; every call is logged
        // first with the new text.
        LogFacade.debugObject((Object) ("morgan updateContent Content position = " + position + ", content = " + text), new Object[0]);
        if (position >= 0) {
            HybridArticleContent content = getContentAt(position);
            if (content != null) {
                content.text = text;
            }
        }
    }

    /**
     * Stores the Editable object itself, so later appends in removeContentAt act on the same
     * instance the watcher passed in.
     */
    public void updateContentEditable(int position, Editable text) {
        LogFacade.debugObject((Object) ("morgan updateContent Editable Content position = " + position + ", content = " + text.toString()), new Object[0]);
        if (position >= 0) {
            HybridArticleContent content = getContentAt(position);
            if (content != null) {
                content.editable = text;
            }
        }
    }

    /**
     * 获取指定索引的原始数据模型
     */
    public HybridArticleContent getContentAt(int position) {
        // Returns null at or past the end; the caller must keep position non-negative.
        return position < contents.size() ? contents.get(position) : null;
    }

    /**
     * 获取指定内容块对象的编号
     */
    public int indexOfContent(HybridArticleContent content) {
        // Matches by equals and returns -1 when absent.
        return this.contents.indexOf(content);
    }

    /**
     * 获取最后的光标位置
     */
    public int getCursorPosition() {
        return cursorPosition;
    }

    public void setCursorPosition(int cursorPosition) {
        this.cursorPosition = cursorPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * 判断内容是不是空的
     */
    public boolean isContentEmpty() {
        // The list is empty when it has no blocks, or when it has neither media nor non-blank
        // text. Whitespace-only paragraphs count as empty because getTextLength trims.
        if (contents == null || contents.isEmpty()) {
            return true;
        }
        if (getTextLength() > 0) {
            return false;
        }
        return !hasMedia();
    }

    public int countImages() {
        int ret = 0;
        for (HybridArticleContent content : contents) {
            if (content.isImage()) {
                ret++;
            }
        }
        return ret;
    }

    private static boolean isImageOrVideo(HybridArticleContent it) {
        return it.isImage() || it.isVideo();
    }

    public List<HybridArticleContent> getMediaContents() {
        // Builds a new list of image and video blocks in their list order.
        return contents.stream().filter(HybridArticleModel::isImageOrVideo).collect(Collectors.toList());
    }

    public List<HybridArticleContent> getTextContents() {
        return contents.stream().filter(HybridArticleContent::isText).collect(Collectors.toList());
    }

    /**
     * Sums the trimmed lengths of text blocks, skipping null text; for example "  hi " adds 2.
     */
    public int getTextLength() {
        int ret = 0;
        for (HybridArticleContent content : this.contents) {
            if (content.isText() && content.text != null) {
                ret += content.text.trim().length();
            }
        }

        return ret;
    }

    public int getContentCount() {
        return contents == null ? 0 : contents.size();
    }

    public boolean hasMedia() {
        for (HybridArticleContent mContent : contents) {
            if (mContent.isImage() || mContent.isVideo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null imgUrl marks an image not yet uploaded, since uploadImage sets it only for a
     * non-empty URL.
     */
    public ArrayList<HybridArticleContent> getUnuploadedImages() {
        ArrayList<HybridArticleContent> ret = new ArrayList<HybridArticleContent>();
        for (HybridArticleContent content : contents) {
            if (content.isImage() && content.imgUrl == null) {
                ret.add(content);
            }
        }
        return ret;
    }

    /**
     * Numbers pending images 0, 1, 2 in list order, which applyUploadedImages relies on. For
     * example, image A with a URL followed by B and C without one gives B index 0 and C index 1.
     * Each image's local path is parsed as a Uri.
     */
    public ArrayList<ImageDescriptor> getLocalImages() {
        ArrayList<ImageDescriptor> ret = new ArrayList<ImageDescriptor>();
        int count = 0;
        for (HybridArticleContent content : contents) {
            if (content.isImage() && content.imgUrl == null) {
                ret.add(new ImageDescriptor(Uri.parse(content.imgLocalPath), count));
                count++;
            }
        }
        return ret;
    }

    /**
     * Matches results to image blocks without a URL, in order, as getLocalImages lists them;
     * images beyond the result list keep their old values.
     */
    public void applyUploadedImages(ArrayList<ImageDescriptor> uploadedImages) {
        // Null or empty results change nothing.
        if (uploadedImages == null || uploadedImages.isEmpty()) {
            return;
        }

        int count = 0;
        for (HybridArticleContent content : contents) {
            if (content.isImage() && content.imgUrl == null) {
                // count advances for every pending image, even without a result, so results stay
                // aligned with the getLocalImages numbering.
                if (count < uploadedImages.size()) {
                    content.imgUrl = uploadedImages.get(count).remoteUrl;
                    content.width = uploadedImages.get(count).width;
                    content.height = uploadedImages.get(count).height;
                }
                count++;
            }
        }

    }

    /**
     * 对外输出，杜绝空内容
     */
    public List<HybridArticleContent> getNonEmptyContents() {
        // Media blocks are always kept; text blocks are kept only when their text is non-null and
        // non-empty, so whitespace-only paragraphs pass here though getTextLength ignores them.
        ArrayList<HybridArticleContent> ret = new ArrayList<HybridArticleContent>();
        for (HybridArticleContent content : contents) {
            if (!content.isText() || !TextUtils.isEmpty(content.text)) {
                ret.add(content);
            }
        }

        return ret;
    }

    /**
     * 将多内容消息转换为JSON，空文字段落不输出。
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        for (HybridArticleContent content : contents) {
            if (!content.isText() || !TextUtils.isEmpty(content.text)) {
                // Blocks the converter turns into null are left out of the array.
                JSONObject item = HybridArticleContent.toJSONObject(content);
                if (item != null) {
                    array.put(item);
                }
            }
        }
        // On a JSONException the trace is printed and the object is returned without messageList.
        try {
            json.put("messageList", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取第一个图片内容块
     */
    public HybridArticleContent getFirstImage() {
        for (HybridArticleContent content : contents) {
            if (content.isImage()) {
                return content;
            }
        }
        return null;
    }

    public String getFirstContentAsText(MessageInfo fallbackMsg) {
        // The list must not be empty, since the first block is read without a check; fallbackMsg
        // is handed to the converter unchanged.
        return HybridArticleContent.toOnlyTextContent(contents.get(0), fallbackMsg);
    }

    /**
     * An empty list counts as all text.
     */
    @Deprecated
    public boolean isAllText() {
        for (HybridArticleContent content : contents) {
            if (content.contentType != HybridArticleContentType.CONTENT_TEXT) {
                return false;
            }
        }
        return true;
    }

    @HybridArticleModel.ResultType
    public String getResultType() {
        // countText is only a flag: it becomes 1 at the first text block with non-blank text. Text
        // blocks must have non-null text here because trim is called on it. Blocks of other types
        // are not counted.
        int countText = 0, countImage = 0, countVideo = 0;
        for (HybridArticleContent content : contents) {
            if (content.contentType == HybridArticleContentType.CONTENT_TEXT) {
                if (countText == 0) {
                    if (content.text.trim().length() > 0) {
                        countText = 1;
                    }
                }
            } else if (content.contentType == HybridArticleContentType.IMAGE) {
                countImage++;
            } else if (content.contentType == HybridArticleContentType.VIDEO) {
                countVideo++;
            }
        }

        // More than one media block, or any text with any media, is hybrid; otherwise a single
        // kind decides. For example, two images give hybrid, one image with only blank text gives
        // image, text with a video gives hybrid, and only blank text gives empty.
        if (countText != 0 && (countImage > 0 || countVideo > 0) || countImage + countVideo > 1) {
            return ResultType.TYPE_HYBRID;
        } else if (countText != 0) {
            return ResultType.TYPE_TEXT;
        } else if (countImage == 1) {
            return ResultType.TYPE_IMAGE;
        } else if (countVideo == 1) {
            return ResultType.TYPE_VIDEO;
        } else {
            return ResultType.TYPE_EMPTY;
        }
    }

    /**
     * 加入内容块的同时补充文字段落插入句柄
     * <p>
     * 规则是：两个非文字内容块相邻时，在中间补充一个文字段落
     */
    public void appendWithSeparators(ArrayList<HybridArticleContent> content) {
        // Starting with lastIsText true means the first item never gets a separator, and the block
        // already at the end of the model is not checked. For example, [image, video, text, image]
        // appends image, empty text, video, text, image.
        boolean lastIsText = true;
        for (HybridArticleContent hybridArticleContent : content) {
            boolean curIsText = hybridArticleContent.isText();

            if (!lastIsText && !curIsText) {
                contents.add(new HybridArticleContent(HybridArticleContentType.CONTENT_TEXT));
            }
            contents.add(hybridArticleContent);
            lastIsText = curIsText;
        }
    }

    /**
     * 判断图片和视频是否都已上传完成
     */
    public boolean isReadyToPublish() {
        // A video needs both its cover and video URLs; an empty list counts as ready.
        for (HybridArticleContent content : contents) {
            if (content.isImage() && content.imgUrl == null) {
                return false;
            } else if (content.isVideo() && (content.imgUrl == null || content.videoUrl == null)) { // 视频也要判定封面图
                return false;
            }
        }
        return true;
    }

    /**
     * 获得上传出错的内容
     */
    public List<HybridArticleContent> getFailedUploads() {
        return contents.stream().filter(HybridArticleModel::hasUploadFailure).collect(Collectors.toList());
    }

    /**
     * State 2 is set by the onFileReady callbacks in uploadImage and uploadVideo.
     */
    private static boolean hasUploadFailure(HybridArticleContent it) {
        // 状态 2 表示上传失败；视频的封面图失败也算
        return it.isImage() && it.imageState == 2
                || it.isVideo() && (it.imageState == 2
                || it.videoState == 2);
    }

    /**
     * 获得当前上传进度
     */
    public String getUploadProgress() {
        // Counts only images, leaving videos out. For example, three images with two URLs give
        // "2/3", and no images give "0/0".
        int s = 0, t = 0;
        for (HybridArticleContent content : contents) {
            if (content.isImage()) {
                t++;
                if (content.imgUrl != null) {
                    s++;
                }
            }
        }

        return "" + s + "/" + t;
    }

    /**
     * 上传指定内容的图片
     */
    public void uploadImage(@NonNull final HybridArticleContent content, FileTransferCallback uploadCallback) {
        // Only the in-progress state 1 blocks a new call, so failed or finished images can be
        // uploaded again.
        initUploader();
        // 状态 1：上传中，2：失败，3：成功
        if (content.imageState == 1) {
            return;
        }

        content.imageState = 1;
        File originFile = new File(content.imgLocalPath);
        // Progress is forwarded unchanged. The caller is told of success even when the URL is
        // empty; in that case the state stays 1 and imgUrl is not set.
        MessageCenter.getInstance().uploadFile(originFile, new FileTransferCallback() {
            @Override
            public void onProgress(File srcFile, long progress, long total, long id) {
                uploadCallback.onProgress(srcFile, progress, total, id);
            }

            @Override
            public void onUploadSuccess(File srcFile, String url, long id) {
                LogFacade.debugObject((Object) "onFileUploadSuccess url=%s", new Object[]{url});
                if (!TextUtils.isEmpty(url)) {
                    content.imgUrl = url;
                    content.imageState = 3;
                }
                uploadCallback.onUploadSuccess(srcFile, url, id);
            }

            @Override
            public void onFileReady(File finalFile, String md5, String localPath) {
                // The model treats onFileReady as the failure signal and marks state 2 before
                // forwarding.
                content.imageState = 2;
                uploadCallback.onFileReady(finalFile, md5, localPath);
            }
        });
    }

    /**
     * 上传视频
     */
    public void uploadVideo(@NonNull final HybridArticleContent content, FileTransferCallback uploadCallback) {
        // Follows the same rules as uploadImage, applied to videoState, videoUrl and the video's
        // local path.
        initUploader();
        // 状态 1：上传中，2：失败，3：成功
        if (content.videoState == 1) {
            return;
        }

        content.videoState = 1;
        File originFile = new File(content.videoLocalPath);
        MessageCenter.getInstance().uploadFile(originFile, new FileTransferCallback() {
            @Override
            public void onProgress(File srcFile, long progress, long total, long id) {
                uploadCallback.onProgress(srcFile, progress, total, id);
            }

            @Override
            public void onUploadSuccess(File srcFile, String url, long id) {
                if (!TextUtils.isEmpty(url)) {
                    content.videoUrl = url;
                    content.videoState = 3;
                }
                uploadCallback.onUploadSuccess(srcFile, url, id);
            }

            @Override
            public void onFileReady(File finalFile, String md5, String localPath) {
                content.videoState = 2;
                uploadCallback.onFileReady(finalFile, md5, localPath);
            }
        });
    }

    /**
     * Creates the uploader with a double check under the static lock, storing it per instance.
     */
    private void initUploader() {
        if (mediaUploader == null) {
            synchronized (lock) {
                if (mediaUploader == null) {
                    mediaUploader = new OssUploader(context);
                }
            }
        }
    }

    /**
     * Groups the strings getResultType can return.
     */
    public @interface ResultType {
        /**
         * 纯文本
         */
        String TYPE_TEXT = "text";
        /**
         * 单图
         */
        String TYPE_IMAGE = "image";
        /**
         * 单视频
         */
        String TYPE_VIDEO = "video";
        /**
         * 组合图文
         */
        String TYPE_HYBRID = "hybrid";
        /**
         * 空值
         */
        String TYPE_EMPTY = "empty";
    }
}
