/*
 * Model that carries a list of log lines for upload, serialized under the key contentList through
 * BaseModel's JSON conversion.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

import java.util.List;

/**
 * 上报日志信息
 */
public class LogReport extends BaseModel {

    /**
     * 日志内容
     */
    @Expose
    @SerializedName(value = "contentList")
    public List<String> contentList;

    public LogReport(List<String> contentList) {
        this.contentList = contentList;
    }
}
