/*
 * Fetches the detail of one help video together with its recommendations and hands both to a paged
 * callback. requestPlayDetail sends helpId and id to the help.play.detail API on the NON_CORE host
 * and receives the reply as a SeekHelpVideoList. It then splits the reply into the main item and
 * the recommend list. Failures, including an empty reply, go to the callback's onFailure with a
 * code and message. createSampleVideoList builds an object of the same shape locally, with one
 * main item and nine recommends, without any request.
 */
package com.renlaro.app.socialgroup.seekhelp.videodetail.model;

import android.os.SystemClock;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.socialgroup.seekhelp.model.entity.HelpVideoInfo;
import com.renlaro.app.socialgroup.seekhelp.model.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SeekHelpVideoRepository {

    // 本地测试数据
    private static SeekHelpVideoList createSampleVideoList() {

        // The main item is filled with fixed values and id 1.
        SeekHelpVideoList videoList = new SeekHelpVideoList();
        HelpVideoInfo helpVideoInfo = new HelpVideoInfo();
        helpVideoInfo.id = 1;
        helpVideoInfo.helpUser = new UserInfo();
        helpVideoInfo.helpUser.avatarUrl = "https://files.example/attachments/forum/202006/04/171535avfj8o8zbywjd8j8.jpg";
        helpVideoInfo.helpUser.nickname = "哈哈";
        helpVideoInfo.content = "\u5c06\u8c46\u8150\u5757\u653e\u76d1\u8003\u8001\u5e08\u7684\u53d1\u9001\u975e\u62c9\u5c4e\u7684\u5c31flashed\u6cd5\u5f8b\u5c31\u662f\u767b\u9646\u798f\u5efa\u975e\u62c9\u5c4e\u7684\u5c31flashed\u6cd5\u5f8b\u5c31\u662f\u767b\u9646\u798f\u5efa\u975e\u62c9\u5c4e\u7684\u5c31flashed\u6cd5\u5f8b\u5c31\u662f\u767b\u9646\u798f\u5efa\u975e\u62c9\u5c4e\u7684\u5c31flashed\u6cd5\u5f8b\u5c31\u662f\u767b\u9646\u798f\u5efa\u975e\u62c9\u5c4e\u7684\u5c31flashed\u6cd5\u5f8b\u5c31\u662f\u767b\u9646\u798f\u5efa\u975e\u62c9\u5c4e\u7684\u5c31flashed\u6cd5\u5f8b\u5c31\u662f\u767b\u9646\u798f\u5efa\u975e\u62c9\u5c4e\u7684\u5c31flashed\u6cd5\u5f8b\u5c31\u662f\u767b\u9646\u798f\u5efa\u975e\u62c9\u5c4e\u7684\u5c31flashed\u6cd5\u5f8b\u5c31\u662f\u767b\u9646\u798f\u5efa\u6536\u5230\u5566\u653e\u5047\u5566\u662f\u7684\u808c\u80a4\u5566\u662f\u7684\u808c\u80a4\u4e86\u963f\u662f\u7684\u808c\u80a4l";
        helpVideoInfo.videoPostUrl = "https://files.example/attachments/forum/202006/04/171535avfj8o8zbywjd8j8.jpg";
        helpVideoInfo.videoUrl = "https://bitdash-a.akamaihd.net/content/MI201109210084_1/m3u8s/f08e80da-bf1d-4e3d-8899-f0f6155f6efa.m3u8";
        videoList.helpPlay = helpVideoInfo;

        videoList.recommends = new ArrayList<>();
        // Builds nine recommends. Each takes one of three fixed content, poster and video sets,
        // chosen at random by type 0, 1 or 2, so repeated calls give different mixes.
        for (int i = 0; i < 9; i++) {
            int type = new Random().nextInt(3);

            HelpVideoInfo video = new HelpVideoInfo();
            // The clock is read on each pass and the index added, so ids within one list are
            // always distinct. The clock never goes back and i grows, e.g. a clock of 5000 gives
            // 5000, 5001 and so on, or larger.
            video.id = SystemClock.uptimeMillis() + i;
            video.helpUser = new UserInfo();
            video.helpUser.avatarUrl = "https://files.example/attachments/forum/202006/04/171535avfj8o8zbywjd8j8.jpg";
            video.helpUser.nickname = "哈哈";

            if (type == 0) {
                video.content = "11111111111111111111111111111111111111111111111111111111111111111111111111111111";
                video.videoPostUrl = "https://images.example/2020/8/10/170038892.jpg";
                video.videoUrl = "https://bitdash-a.akamaihd.net/content/sintel/hls/playlist.m3u8";
            } else if (type == 1) {
                video.content = "2222222222222222222222222222222222222222222222222222222222222222";
                video.videoPostUrl = "https://images.example/2020/8/10/170038896.jpg";
                video.videoUrl = "https://media.example/test_tmp/h265_1.ts";
            } else {
                video.content = "333333333333333333333333333333333333333333333333333333333333333333333333";
                video.videoPostUrl = "https://images.example/2020/8/10/170038897.jpg";
                video.videoUrl = "http://qthttp.apple.com.edgesuite.net/1010qwoeiuryfg/sl.m3u8";
            }

            videoList.recommends.add(video);
        }

        return videoList;
    }

    /**
     * The result reaches the caller only through callback: the main item as the first argument and
     * the recommends as the second.
     */
    public static void requestPlayDetail(long helpId, long id, PagedCallback<HelpVideoInfo, List<HelpVideoInfo>> callback) {
        HttpClient.create()
                .setHost(ChannelHost.NON_CORE)
                .setApi("/client/1/help.play.detail")
                .put("helpId", helpId)
                .put("id", id)
                .execute(new DataResultCallback<SeekHelpVideoList>() {
                    @Override
                    public void onSuccess(SeekHelpVideoList data) {
                        // A null payload becomes a failure with code "0" and message "null data".
                        // It reaches the caller through the onFailure below instead of
                        // dereferencing data.
                        if (data == null) {
                            onFailure("0", "null data");
                            return;
                        }

                        // recommends is passed on as received, with no null check here.
                        callback.onSuccess(data.helpPlay, data.recommends);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // Codes and messages are forwarded to the caller unchanged.
                        callback.onFailure(code, msg);
                    }
                });
    }
}
