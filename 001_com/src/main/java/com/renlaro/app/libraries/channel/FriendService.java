package com.renlaro.app.libraries.channel;

import cn.gardero.im.model.FriendRequest;
import cn.gardero.im.model.GroupMember;

import java.util.List;

/**
 * 好友相关服务.
 */
public interface FriendService extends LifecycleModule {

    /**
     * 获取与当前用户相关的好友申请列表.
     *
     * @param forReceiver 是否是接收方数据
     * @return 与当前用户相关的好友申请列表
     */
    List<FriendRequest> getFriendRequest(boolean forReceiver);

    /**
     * 处理好友申请.
     *
     * @param fromUid 好友申请发起方
     * @param accept  是否同意成为好友
     */
    void handleFriendRequest(String fromUid, boolean accept, DataResultCallback callback);

    /**
     * 向指定用户发送好友申请.
     *
     * @param toUid    好友申请接收方
     * @param greeting 申请时的留言信息
     */
    void sendFriendRequest(String toUid, String greeting, DataResultCallback callback);

    /**
     * 获取当前用户的好友列表.
     *
     * @param forceRefresh 是否强制刷新
     */
    List<String> getMyFriendList(boolean forceRefresh);

    /**
     * 获取当前用户的好友列表（含好友的头像、备注信息、更改时间）
     *
     * @param forceRefresh 是否强制刷新
     * @return 含有好友的昵称、头像、备注以及最后更改时间的列表
     */
    List<GroupMember> getMyFriendListInfo(boolean forceRefresh);

    /**
     * 删除指定用户的好友关系.
     *
     * @param uid 好友用户的 id
     */
    void removeFriend(String uid, DataResultCallback callback);
}
