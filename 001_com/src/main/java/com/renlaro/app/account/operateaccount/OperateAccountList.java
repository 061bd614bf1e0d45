package com.renlaro.app.account.operateaccount;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The alternate ("smurf") accounts of the logged-in user, as /client/1/account.querySmurfList
 * returns them; each carries the token that logs in with it.
 */
@Keep
public class OperateAccountList {

    private List<OperateAccount> list;

    public List<OperateAccount> getList() {
        return list;
    }

    public void setList(List<OperateAccount> list) {
        this.list = list;
    }

    @Keep
    public static class OperateAccount {

        private int userId;
        private String nickname;
        private String avatarUrl;
        private String token;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
