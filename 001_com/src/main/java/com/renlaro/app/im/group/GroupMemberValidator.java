/*
 * Checks whether each user in a list belongs to a group by issuing one member lookup per id and
 * counting the replies in a shared MemberCheckResult. Once as many replies as ids have arrived, it
 * sets allValid from whether any id was marked invalid and reports through onSuccess. The given
 * callback's onFailure is never called.
 */
package com.renlaro.app.im.group;

import android.text.TextUtils;

import cn.gardero.im.model.GroupMember;

import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.messageapi.MessageCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员校验工具类
 * <p>
 * 用于校验用户是否属于指定群组
 */
public final class GroupMemberValidator {

    /**
     * 逐个查询成员，全部返回后通过 callback 的 onSuccess 回调校验结果
     */
    public static void validateGroupMembers(
        String groupId,
        List<Long> memberIds,
        DataResultCallback<MemberCheckResult> callback) {
        // Null or empty input returns without calling the callback at all.
        if (groupId == null || memberIds == null || memberIds.size() <= 0 || callback == null) {
            return;
        }

        final MemberCheckResult result = new MemberCheckResult(memberIds.size());

        for (final Long userId : memberIds) {
            MessageCenter.getInstance().getMemberManager().getMemberInfo(
                userId, groupId, false, new DataResultCallback<GroupMember>() {
                    @Override
                    public void onSuccess(GroupMember member) {
                        result.checked++;
                        if (member == null || TextUtils.isEmpty(member.memberId)) {
                            // A missing member or an empty memberId marks the id invalid, as a
                            // failed lookup does. A duplicated id is checked once per occurrence
                            // and listed once per occurrence if invalid.
                            result.invalidIds.add(userId);
                        }
                        notifyIfComplete(result, callback);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        result.checked++;
                        result.invalidIds.add(userId);
                        notifyIfComplete(result, callback);
                    }
                });
        }
    }

    private static void notifyIfComplete(MemberCheckResult result, DataResultCallback<MemberCheckResult> callback) {
        // For example, with three ids and one failed lookup, the third reply makes checked 3,
        // invalidIds holds one id and allValid is false.
        if (result.checked >= result.total) {
            result.allValid = result.invalidIds.isEmpty();
            callback.onSuccess(result);
        }
    }

    /**
     * 校验结果数据类
     */
    public static class MemberCheckResult {
        /** 是否全部校验通过 */
        public boolean allValid;
        /** 未通过校验的用户ID列表 */
        public List<Long> invalidIds;
        /** 共校验人数 */
        public int total;
        /** 已完成校验数 */
        public int checked;

        public MemberCheckResult(int total) {
            this.total = total;
            this.invalidIds = new ArrayList<>();
        }
    }
}
