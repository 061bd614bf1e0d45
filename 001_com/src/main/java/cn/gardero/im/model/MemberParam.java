/*
 * Carries a member's appUid, nick and role for fastjson, and the two-argument constructor leaves
 * role at zero.
 */
package cn.gardero.im.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class MemberParam {
    public String appUid;
    public String nick;
    @JSONField(name = "role")
    public int role;

    public MemberParam() {
    }

    public MemberParam(String appUid, String nick) {
        this.appUid = appUid;
        this.nick = nick;
    }
}
