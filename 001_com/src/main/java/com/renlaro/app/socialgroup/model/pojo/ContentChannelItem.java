/*
 * A ContentChannelContent with extra client-side fields for cached images and text, origin strings
 * and image size. The Parcel constructor only calls the superclass, so these added fields are not
 * restored from a Parcel.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.os.Parcel;
import android.support.annotation.Keep;

import com.renlaro.app.model.socialgroup.ContentChannelContent;
import com.renlaro.messageapi.messageinfo.MultiContentImage;

import java.util.List;

@Keep
public class ContentChannelItem extends ContentChannelContent {

    public List<MultiContentImage> imagesCache;
    public CharSequence textContentCache;

    public CharSequence originAuthorString;
    public CharSequence originGroupString;
    public int imageHeight;
    public int imageWidth;

    public ContentChannelItem() {

    }

    protected ContentChannelItem(Parcel in) {
        super(in);
    }

}
