package cn.gardero.netadapter.protocal.post;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Body of a post request: data, paging, option, extra client info and attachments.
 */
public class PostBody {

    private Object data;
    private JSONObject page;
    private JSONObject option;
    private JSONObject clientEx;
    private final Map<String, Attachment> attachments = new LinkedHashMap<>();

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Puts one field into the data object, creating it first when data is not an object yet.
     */
    public void put(String key, Object value) {
        if (!(data instanceof JSONObject)) {
            data = new JSONObject();
        }
        ((JSONObject) data).put(key, value);
    }

    public JSONObject getPage() {
        return page;
    }

    public void setPaging(JSONObject page) {
        this.page = page;
    }

    public void setPaging(int pageNum, int pageSize) {
        JSONObject paging = new JSONObject();
        paging.put("page", pageNum);
        paging.put("size", pageSize);
        this.page = paging;
    }

    public void setPaging(int pageNum) {
        JSONObject paging = new JSONObject();
        paging.put("page", pageNum);
        this.page = paging;
    }

    public JSONObject getOption() {
        return option;
    }

    public void setOption(JSONObject option) {
        this.option = option;
    }

    public JSONObject getClientEx() {
        return clientEx;
    }

    public void setClientEx(JSONObject clientEx) {
        this.clientEx = clientEx;
    }

    /**
     * The request text goes under "data" and the file under "file".
     */
    public void addAttachment(Attachment request, Attachment file) {
        attachments.put("data", request);
        attachments.put("file", file);
    }

    public Map<String, Attachment> getAttachmentList() {
        return attachments;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{data, page, option, clientEx});
    }

    /**
     * One attachment part: a text or a file uri.
     */
    public static class Attachment {
        public final String text;
        public final Uri uri;

        public Attachment(String text) {
            this.text = text;
            this.uri = null;
        }

        public Attachment(Uri uri) {
            this.text = null;
            this.uri = uri;
        }
    }
}
