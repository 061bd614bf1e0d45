/*
 * Response model that maps the JSON key "avatorUrl", spelled that way, to the avatarUrl field.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class AvatarUrlResponse extends BaseModel {
    @Expose
    @SerializedName(value = "avatorUrl")
    public String avatarUrl;
}
