/*
 * Wraps a list of SocialGroupLabel entries; the labels field is null until set.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.support.annotation.Keep;

import com.renlaro.app.socialgroup.model.SocialGroupLabel;

import java.util.List;

@Keep
public class SocialGroupLabelList {

    public List<SocialGroupLabel> labels;

}
