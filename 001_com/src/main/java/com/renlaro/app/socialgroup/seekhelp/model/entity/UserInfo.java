/*
 * Describes a user shown in help lists, plus a local checked flag for selection that fastjson
 * neither writes nor reads.
 */
package com.renlaro.app.socialgroup.seekhelp.model.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep public class UserInfo {

    public long userId;
    public String nickname;
    public String avatarUrl;
    public String summary;
    private boolean checked;

    /**
     * The JSONField flags on both accessors keep fastjson from mapping checked, so parsed objects
     * start unchecked.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isChecked() {
        return checked;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
