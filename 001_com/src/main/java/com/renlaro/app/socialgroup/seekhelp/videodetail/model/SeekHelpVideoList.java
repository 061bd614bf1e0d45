/*
 * Data holder for a play-detail reply: the video being shown in helpPlay and a list of recommended
 * videos.
 */
package com.renlaro.app.socialgroup.seekhelp.videodetail.model;

import android.support.annotation.Keep;

import com.renlaro.app.socialgroup.seekhelp.model.entity.HelpVideoInfo;

import java.util.List;

@Keep
public class SeekHelpVideoList {

    public HelpVideoInfo helpPlay;

    public List<HelpVideoInfo> recommends;
}
