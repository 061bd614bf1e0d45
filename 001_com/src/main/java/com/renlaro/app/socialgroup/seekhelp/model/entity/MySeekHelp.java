/*
 * Pairs one help message with the users listed as helping on it; the detail dialog reads both
 * fields.
 */
package com.renlaro.app.socialgroup.seekhelp.model.entity;

import android.support.annotation.Keep;

import com.renlaro.messageapi.messageinfo.GameHelpMessage;

import java.util.List;

@Keep public class MySeekHelp {

    public GameHelpMessage msg;
    public List<UserInfo> helpUsers;

}
