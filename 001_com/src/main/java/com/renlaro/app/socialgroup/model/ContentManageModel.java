/*
 * Extends the channel feed model with management calls for one social channel: loading its label
 * list and copying, publishing or moving content and replies. Every call goes to the non-core
 * host. The four write calls share one response pattern: a null body fails with code "0", a
 * successful response reports true, and an error body is forwarded with its numeric code as the
 * error type. The label list is one fixed request and does not page through the inherited
 * pageInfo.
 */
package com.renlaro.app.socialgroup.model;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.socialgroup.model.pojo.SocialGroupLabelList;

import java.util.ArrayList;
import java.util.List;

public class ContentManageModel extends ContentListModel {

    /**
     * Same id as the one passed to the parent, kept here because the parent's copy is private. It
     * is sent as socialChannelId in the label, publish and clone requests.
     */
    private final long socialChannelId;

    public ContentManageModel(long socialChannelId) {
        super(socialChannelId);
        this.socialChannelId = socialChannelId;
    }

    /**
     * Loads at most 30 labels from page 1 in a single request, with no follow-up page. The
     * callback receives the server's list as it is, which may be null.
     */
    public void loadLabelList(final PagedCallback<List<SocialGroupLabel>, Void> callback) {
        HttpClient.create()
                .host(ChannelHost.NON_CORE)
                .api("/client/1/content.labelList")
                .put("socialChannelId", socialChannelId)
                .put("page", 1)
                .put("size", 30)
                .execute(new DataResultCallback<SocialGroupLabelList>() {
                    @Override
                    public void onSuccess(SocialGroupLabelList labelList) {
                        if (labelList == null) {
                            onFailure("0", "null data");
                            return;
                        }
                        callback.onSuccess(labelList.labels, null);
                    }

                    @Override
                    public void onFailure(String errorType, String errorMessage) {
                        callback.onFailure(errorType, errorMessage);
                    }
                });
    }

    /**
     * Builds a local label list of ten labels with ids 0 to 9, without a network call.
     */
    private static SocialGroupLabelList createMockLabelList() {
        SocialGroupLabelList list = new SocialGroupLabelList();
        list.labels = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            SocialGroupLabel label = new SocialGroupLabel();
            label.id = i;
            label.name = "Tag" + i;
            list.labels.add(label);
        }
        return list;
    }

    /**
     * Sends the source content id and the target content id; true means the server reported
     * success.
     */
    public void cloneToReply(long contentId, long targetContentId, final DataResultCallback<Boolean> callback) {
        HttpClient.create()
                .host(ChannelHost.NON_CORE)
                .api("/client/1/content.cloneToReply")
                .put("contentId", contentId)
                .put("targetContentId", targetContentId)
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
     * The parameter socialChannelId hides the field. The field is sent as socialChannelId and the
     * parameter as refChannelId. Existing label ids go as selectTagIds and new label names as
     * newTags.
     */
    public void publishContent(long socialChannelId, List<String> labelIds, List<String> labelNames, List<String> msgIds,
                               final DataResultCallback<Boolean> callback) {
        HttpClient.create()
                .host(ChannelHost.NON_CORE)
                .api("/client/1/content.publish")
                .put("socialChannelId", this.socialChannelId)
                .put("refChannelId", socialChannelId)
                .put("messageIds", msgIds)
                .put("selectTagIds", labelIds)
                .put("newTags", labelNames)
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
     * Sends one content id under this model's channel id, with the chosen label ids as
     * selectTagIds and the new label names as newTags. true means success.
     */
    public void cloneContent(List<String> labelIds, List<String> labelNames, long contentId,
                             final DataResultCallback<Boolean> callback) {
        HttpClient.create()
                .host(ChannelHost.NON_CORE)
                .api("/client/1/content.clone")
                .put("socialChannelId", this.socialChannelId)
                .put("contentId", contentId)
                .put("selectTagIds", labelIds)
                .put("newTags", labelNames)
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
     * Sends the message ids as msgIds together with the content id; true means the server reported
     * success.
     */
    public void transferReply(long contentId, List<String> msgIds, final DataResultCallback<Boolean> callback) {
        HttpClient.create()
                .host(ChannelHost.NON_CORE)
                .api("/client/1/content.transferReply")
                .put("contentId", contentId)
                .put("msgIds", msgIds)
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
}
