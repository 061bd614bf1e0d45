/*
 * Serves the content feed of one social channel as a paged data source, and sends the actions tied
 * to that content: posting, cancelling and changing an attribute. loadFirstPage fetches the first
 * page together with the channel, game and label set, and caches them. loadContentPage refetches
 * from the first page under one label. loadNextPage continues under whatever label selection is
 * current. All three write the shared pageInfo, which hasNext reads and loadNextPage turns into
 * the next index, so paging continues from whichever list load last succeeded. Every request goes
 * to the non-core host, and most turn a null body into a failure coded "0".
 */
package com.renlaro.app.socialgroup.model;

import android.support.annotation.Nullable;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageTextData;
import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.app.model.user.User;
import com.renlaro.app.socialgroup.model.pojo.ContentChannelItem;
import com.renlaro.app.socialgroup.model.pojo.ContentChannelList;
import com.renlaro.app.socialgroup.model.pojo.PostContentResult;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.messageapi.messageinfo.MultiContentImage;
import com.renlaro.messageapi.messageinfo.MultiContentText;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ContentListModel implements PagedDataSource<List<ContentChannelItem>, Void> {

    /**
     * Paging cursor shared by every list request in this class. Each successful response that
     * carries a page block overwrites it, so the latest answer decides what loadNextPage asks for
     * and what hasNext reports.
     */
    private final PageInfo pageInfo = new PageInfo();

    /**
     * Channel id given at construction and sent with the list and post requests. It differs from
     * getChannelId, which reads the id the server returned.
     */
    private final long channelId;

    /**
     * Label set from the last successful loadFirstPage, headed by the id-0 entry when it is
     * non-empty. It is null before that load and whenever the server sent none.
     */
    private List<SocialGroupLabel> labels;

    /**
     * Label ids the feed is currently filtered by; empty means no filter, which the id-0 label
     * stands for. loadContentPage replaces it after a non-empty result, and loadFirstPage clears
     * it when the server returns no labels.
     */
    private final List<Long> selectedLabelIds = new ArrayList<>();

    /**
     * Game tied to the channel, taken from the latest loadFirstPage. It may be null, which
     * getGameId maps to 0.
     */
    private Game game;

    /**
     * Channel details from the latest loadFirstPage. A response without them is treated as a
     * failure, so once set this field does not go back to null.
     */
    private SocialChannel channel;

    public ContentListModel(long channelId) {
        this.channelId = channelId;
    }

    @Nullable
    public SocialChannel getChannel() {
        return channel;
    }

    public long getGameId() {
        return game == null ? 0 : game.gameId;
    }

    /**
     * Returns the id the server reported for the channel. It stays 0 until loadFirstPage has
     * succeeded, even though channelId is known from construction.
     */
    public long getChannelId() {
        return channel == null ? 0 : channel.socialChannelId;
    }

    public String getChannelName() {
        return channel == null ? null : channel.name;
    }

    public List<SocialGroupLabel> getLabels() {
        return labels;
    }

    /**
     * Group id of the loaded channel; it is 0 until loadFirstPage succeeds.
     */
    public long getGroupId() {
        return channel == null ? 0 : channel.groupId;
    }

    /**
     * Builds a local ContentChannelList with ten items of mixed message types, a page block, and
     * twenty labels, all without a network call.
     */
    private static ContentChannelList createMockContentList() {
        ContentChannelList list = new ContentChannelList();
        list.channelInfo = new SocialChannel();
        list.channelInfo.name = "发达舒服";
        list.list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // A fresh Random on each pass gives an id from 0 to 99999. The id also serves as reply
            // count, content id and message id, and id % 5 picks the message type; for example, id
            // 12347 gives 2, the multi image-text case.
            int id = new Random().nextInt(100000);
            ContentChannelItem item = new ContentChannelItem();
            item.replyCount = id;
            item.sendTime = System.currentTimeMillis();
            item.userInfo = new User();
            item.userInfo.name = "user-" + i;
            item.userInfo.avatar = "https://img.cdn.example/tfs/TB1FRjGGG61gK0jSZFlXXXDKFXa-520-280.png_q90_.webp";
            item.contentId = id;
            item.content = new MessageInfo();
            item.content.setMessageId(String.valueOf(id));
            switch (id % 5) {
                case 0:
                    item.content.setDataType("text");
                    MessageTextData messageTextData = new MessageTextData();
                    StringBuilder sb = new StringBuilder(id + " 我是Text内容");
                    // Appends the text id % 10 more times, adding a line break after every even j.
                    // For example, id 25 gives five extra copies and three breaks.
                    for (int j = 0; j < id % 10; j++) {
                        sb.append("我是Text内容");
                        if (j % 2 == 0) {
                            sb.append("\n");
                        }
                    }
                    messageTextData.content = sb.toString();
                    item.content.setData(JsonUtils.toJsonString(messageTextData));
                    break;
                case 1:
                    item.content.setDataType("pic");
                    MessageImageData messageImageData = new MessageImageData();
                    // The item index, not the id, picks the image. Case 1 is a tall 2000x10000
                    // image, and case 2 leaves width and height unset.
                    switch (i % 3) {
                        case 0:
                            messageImageData.url = "https://ad.cdn.example/simba/img/TB183NQapLM8KJjSZFBSutJHVXa.jpg";
                            messageImageData.width = 520;
                            messageImageData.height = 280;
                            break;
                        case 1:
                            messageImageData.url = "https://ad.cdn.example/simba/img/TB1_UZ.GVXXXXc0XXXXSutbFXXX.jpg";
                            // 长图
                            messageImageData.width = 2000;
                            messageImageData.height = 10000;
                            break;
                        case 2:
                            messageImageData.url = "https://img.cdn.example/tfscom/i3/1000000001/TB2IyE5eUhnpuFjSZFpXXcpuXXa_!!1000000001.jpg_300x300.jpg";
                            break;
                    }
                    item.content.setData(JsonUtils.toJsonString(messageImageData));
                    break;
                case 2:
                    item.content.setDataType("custom_audit_multi_image_text");
                    MultiImgTxtMessage multiImgTxtMessage = new MultiImgTxtMessage();
                    // Adds id % 20 parts, alternating text for even j and image for odd j. For id
                    // 12347 that is seven parts: four texts and three images.
                    for (int j = 0; j < id % 20; j++) {
                        if (j % 2 == 0) {
                            StringBuilder sb2 = new StringBuilder(id + " 我是Multi-Text内容");
                            // Each text part repeats id % 10 extra times, with a break after every
                            // third copy (k = 0, 3, 6, 9).
                            for (int k = 0; k < id % 10; k++) {
                                sb2.append("我是Multi-Text内容");
                                if (k % 3 == 0) {
                                    sb2.append("\n");
                                }
                            }
                            MultiContentText text = new MultiContentText();
                            text.content = sb2.toString();
                            multiImgTxtMessage.addMessage(text);
                        } else {
                            MultiContentImage image = new MultiContentImage();
                            // j is odd here, yet j % 3 still reaches all three cases: j = 3 gives
                            // 0, j = 1 gives 1 and j = 5 gives 2.
                            switch (j % 3) {
                                case 0:
                                    image.path = "https://image.games.example/2019/6/6/82756542.jpg";
                                    image.width = 520;
                                    image.height = 28;
                                    break;
                                case 1:
                                    image.path = "https://image.gamecenter.example/2020/4/30/151691663_.jpg";
                                    // 长图
                                    image.width = 2000;
                                    image.height = 10000;
                                    break;
                                case 2:
                                    image.path = "https://image.gamecenter.example/2020/4/14/147244369.jpg";
                                    break;
                            }
                            multiImgTxtMessage.addMessage(image);
                        }
                    }
                    // Closes the message with a text part holding a line break and the size the
                    // message list has at this point.
                    MultiContentText text2 = new MultiContentText();
                    text2.content = "\n" + multiImgTxtMessage.messageList.size();
                    multiImgTxtMessage.addMessage(text2);
                    item.content.setData(JsonUtils.toJsonString(multiImgTxtMessage));
                    break;
                case 3:
                    item.content.setDataType("custom_audit_url_card");
                    UrlParseResultMessage urlParseResultMessage = new UrlParseResultMessage();
                    urlParseResultMessage.title = "URL-Title-临时决定分开了是江东父老家 两地分居阿索朗多吉发了撒解放路口时弗兰克撒娇佛卡时间flash弗兰克撒娇非拉屎觉得浪费jails就啊死了";
                    item.content.setData(JsonUtils.toJsonString(urlParseResultMessage));
                    break;
                // Remainder 4 yields a type name and payload that match none of the cases above.
                default:
                    item.content.setDataType("xxxx");
                    item.content.setData("unsupported");
                    break;
            }
            item.originInfo = new ContentOriginInfo();
            item.originInfo.originSocialChannelName = "channelchannelchannel-" + i;
            item.originInfo.transferUserNickname = "originUseroriginUseroriginUser-" + i;
            list.list.add(item);
        }

        // The page block reports current page 1 and next page 2.
        list.page = new PageInfo();
        list.page.currPage = 1;
        list.page.nextPage = 2;

        // Twenty labels with ids 1 to 20, so none clashes with id 0, which marks the catch-all
        // entry.
        list.labels = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            SocialGroupLabel label = new SocialGroupLabel();
            label.id = i + 1;
            label.name = "label-" + i;
            list.labels.add(label);
        }
        return list;
    }

    /**
     * Returns the first active label filter, or 0 when there is none; 0 matches the id of the
     * catch-all label.
     */
    public long getFirstSelectedLabelId() {
        return selectedLabelIds.isEmpty() ? 0 : selectedLabelIds.get(0);
    }

    /**
     * Reloads the feed from the first page, filtered to one label, where 0 means no filter. It
     * leaves channel, game and labels untouched. The new label becomes the selection only when the
     * server returns a non-empty list. Picking a label with no content therefore keeps the
     * previous selection for later loadNextPage calls, although pageInfo is still updated.
     */
    public void loadContentPage(final long labelId, final PagedCallback<List<ContentChannelItem>, Void> callback) {
        // An empty list sends no filter, and a nonzero id becomes a one-element filter; for
        // example, 7 sends [7].
        final List<Long> labelIds = new ArrayList<>();
        if (labelId != 0) {
            labelIds.add(labelId);
        }
        HttpClient.create()
                .host(ChannelHost.NON_CORE)
                .api("/client/1/content.list")
                .paging(pageInfo.firstPageIndex(), 10)
                .put("channelId", channelId)
                .put("labelIds", labelIds)
                .execute(new DataResultCallback<ContentChannelList>() {
                    @Override
                    public void onSuccess(ContentChannelList contentList) {
                        // A null body is routed through onFailure, so the caller sees a single
                        // failure path with code "0".
                        if (contentList == null) {
                            onFailure("0", "null data");
                            return;
                        }
                        if (contentList.page != null) {
                            pageInfo.update(contentList.page);
                        }
                        if (contentList.list != null && contentList.list.size() > 0) {
                            // The selection is replaced, not merged, so only this one label is
                            // active afterwards.
                            selectedLabelIds.clear();
                            selectedLabelIds.addAll(labelIds);
                        }
                        // The list is passed on as received and may be null or empty.
                        callback.onSuccess(contentList.list, null);
                    }

                    @Override
                    public void onFailure(String errorType, String errorMessage) {
                        callback.onFailure(errorType, errorMessage);
                    }
                });
    }

    /**
     * Fetches the first page under the current label selection and caches the channel, game and
     * label set from the response.
     */
    @Override
    public void loadFirstPage(boolean showFresh, final PagedCallback<List<ContentChannelItem>, Void> callback) {
        HttpClient.create()
                .host(ChannelHost.NON_CORE)
                .api("/client/1/content.list")
                .paging(pageInfo.firstPageIndex(), 10)
                .put("channelId", channelId)
                .put("labelIds", selectedLabelIds)
                .execute(new DataResultCallback<ContentChannelList>() {
                    @Override
                    public void onSuccess(ContentChannelList contentList) {
                        // Without channel details the whole response counts as failed, and none of
                        // the cached state changes.
                        if (contentList == null || contentList.channelInfo == null) {
                            onFailure("0", "null data");
                            return;
                        }
                        channel = contentList.channelInfo;
                        game = contentList.gameInfo;
                        List<SocialGroupLabel> labels = contentList.labels;
                        // When the server sends no labels, any selection is dropped too, so the
                        // feed goes unfiltered.
                        if (labels == null || labels.isEmpty()) {
                            ContentListModel.this.labels = null;
                            selectedLabelIds.clear();
                        } else {
                            // Prepends the id-0 entry so the label list opens with a no-filter
                            // choice. This changes the response's own list in place.
                            SocialGroupLabel allLabel = new SocialGroupLabel();
                            allLabel.id = 0;
                            allLabel.name = "全部";
                            labels.add(0, allLabel);
                            ContentListModel.this.labels = labels;
                            // With no filter, the id-0 entry is marked. Otherwise every label
                            // whose id is in the selection is marked; for example, selection [7]
                            // marks only label 7.
                            if (selectedLabelIds.isEmpty()) {
                                allLabel.selected = true;
                            } else {
                                for (SocialGroupLabel label : labels) {
                                    if (selectedLabelIds.contains(label.id)) {
                                        label.selected = true;
                                    }
                                }
                            }
                        }
                        // Stores the response's own list, which already holds the prepended entry
                        // when non-empty. For an empty server list this stores that empty list
                        // rather than the null set above.
                        ContentListModel.this.labels = contentList.labels;
                        if (contentList.page != null) {
                            pageInfo.update(contentList.page);
                        }
                        // The callback runs after channel, game, labels and pageInfo are all
                        // updated, so listeners can read the new state.
                        callback.onSuccess(contentList.list, null);
                    }

                    @Override
                    public void onFailure(String errorType, String errorMessage) {
                        callback.onFailure(errorType, errorMessage);
                    }
                });
    }

    /**
     * Requests the page after the one recorded in pageInfo, under the current selection. Only
     * pageInfo is updated; channel and labels stay as they were.
     */
    @Override
    public void loadNextPage(final PagedCallback<List<ContentChannelItem>, Void> callback) {
        HttpClient.create()
                .host(ChannelHost.NON_CORE)
                .api("/client/1/content.list")
                .paging(pageInfo.nextPageIndex(), 10)
                .put("channelId", channelId)
                .put("labelIds", selectedLabelIds)
                .execute(new DataResultCallback<ContentChannelList>() {
                    @Override
                    public void onSuccess(ContentChannelList contentList) {
                        if (contentList == null) {
                            onFailure("0", "null data");
                            return;
                        }
                        if (contentList.page != null) {
                            pageInfo.update(contentList.page);
                        }
                        callback.onSuccess(contentList.list, null);
                    }

                    @Override
                    public void onFailure(String errorType, String errorMessage) {
                        callback.onFailure(errorType, errorMessage);
                    }
                });
    }

    /**
     * Answers from pageInfo as last updated by any of the three list loads.
     */
    @Override
    public boolean hasNext() {
        return pageInfo.hasNext();
    }

    /**
     * Posts one message to this channel. The message is serialized to JSON and sent as a string
     * field, and a null result is reported as failure "0".
     */
    public void postContent(MessageInfo messageInfo, final DataResultCallback<PostContentResult> callback) {
        HttpClient.create()
                .host(ChannelHost.NON_CORE)
                .api("/client/1/content.add")
                .put("channelId", channelId)
                .putString("content", JsonUtils.toJsonString(messageInfo))
                .execute(new DataResultCallback<PostContentResult>() {
                    @Override
                    public void onSuccess(PostContentResult result) {
                        if (result == null) {
                            onFailure("0", "null data");
                            return;
                        }
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(String errorType, String errorMessage) {
                        callback.onFailure(errorType, errorMessage);
                    }
                });
    }

    /**
     * Cancels one piece of content with cancel type 2. It reports true when the response says
     * success and forwards an error body, with its numeric code as the error type.
     */
    public void cancelContent(long contentId, final DataResultCallback<Boolean> callback) {
        HttpClient.create()
                .host(ChannelHost.NON_CORE)
                .api("/client/1/content.cancel")
                .put("contentId", contentId)
                .put("cancelType", 2)
                .execute(new DataResultCallback<NetResponse>() {
                    @Override
                    public void onSuccess(NetResponse response) {
                        if (response == null) {
                            onFailure("0", "null data");
                            return;
                        }
                        if (response.isSuccess()) {
                            callback.onSuccess(true);
                        } else {
                            NetResponse.NetError error = response.getError();
                            if (error != null) {
                                onFailure(String.valueOf(error.code), error.message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorType, String errorMessage) {
                        callback.onFailure(errorType, errorMessage);
                    }
                });
    }

    /**
     * Static call that adds or removes an attribute on content: type 2 when add is true, 1 when it
     * is false. The caller's callback goes straight to the client, so no null check or remapping
     * happens here.
     */
    public static void updateContentAttribute(long contentId, String attributeId, boolean add, DataResultCallback<String> callback) {
        HttpClient.create()
                .host(ChannelHost.NON_CORE)
                .api("/client/1/content.updateAttribute")
                .put("contentId", contentId)
                .putString("attributeId", attributeId)
                .put("type", add ? 2 : 1)
                .execute(callback);
    }
}
