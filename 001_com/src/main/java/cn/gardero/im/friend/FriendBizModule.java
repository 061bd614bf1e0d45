/*
 * Serves a fixed, in-memory friend list through the FriendService interface as a BaseModule. The
 * instance initializer fills the list with four names before any method runs, so no lifecycle
 * callback has to be called first. getMyFriendList hands back that same list, and
 * getMyFriendListInfo turns each name into a GroupMember with a running numeric ID. Neither method
 * reads its force flag.
 */
package cn.gardero.im.friend;

import android.support.annotation.Keep;

import cn.gardero.im.model.FriendRequest;
import cn.gardero.im.model.GroupMember;

import com.renlaro.app.libraries.channel.BaseModule;
import com.renlaro.app.libraries.channel.FriendService;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.SdkContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 好友管理
 */
@Keep
public class FriendBizModule extends BaseModule implements FriendService {

  private List<String> friends;

  {
    // Arrays.asList gives a fixed-size list, so add or remove on it throws
    // UnsupportedOperationException, while set still works.
    friends = Arrays.asList("小明", "小江", "小红", "小光");
  }

  /**
   * 获取好友列表
   *
   * @return 好友列表
   */
  @Override
  public List<String> getMyFriendList(boolean force) {
    // Returns the shared field itself, so a caller's set() changes what every later call sees.
    return friends;
  }

  /**
   * 获取好友列表详情，成员 ID 从 101 起依次编号
   *
   * @return 好友列表详情
   */
  @Override
  public List<GroupMember> getMyFriendListInfo(boolean force) {
    List<GroupMember> list = new ArrayList<>();
    // IDs follow list order from 101, so the four entries get 101 to 104.
    int i = 101;
    for (String n : friends) {
      GroupMember member = new GroupMember();
      // For the first name 小明 this gives alias "小明_101" and memberId "101".
      member.alias = n + "_" + i;
      member.memberId = String.valueOf(i);
      list.add(member);
      i ++;
    }
    return list;
  }

  /**
   * 发送好友申请
   */
  @Override
  public void sendFriendRequest(String toUserId, String memo, DataResultCallback callback) {
  }

  /**
   * 获取好友申请列表
   *
   * @return 总是 null
   */
  @Override
  public List<FriendRequest> getFriendRequest(boolean force) {
    return null;
  }

  /**
   * 处理好友申请
   */
  @Override
  public void handleFriendRequest(String friendRequestId, boolean agree, DataResultCallback callback) {
  }

  /**
   * 删除好友
   */
  @Override
  public void removeFriend(String uid, DataResultCallback callback) {
  }


  /**
   * 初始化回调
   * @param sdkContext 框架上下文
   */
  @Override
  public void onCreate(SdkContext sdkContext) {

  }

  /**
   * 可见回调
   */
  @Override
  public void onStart() {

  }

  /**
   * 不可见回调
   */
  @Override
  public void onStop() {

  }

  /**
   * 反初始化回调
   */
  @Override
  public void onDestroy() {

  }
}
