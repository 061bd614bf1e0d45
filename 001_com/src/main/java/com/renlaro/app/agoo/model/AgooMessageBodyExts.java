/*
 * Carries a message's data type and raw JSON data, and lazily converts the data into a Java object
 * cached in dataObject. Changing the type or replacing the data clears the cache, so the next
 * getDataObject call converts again. The static map picks the target class for the no-argument
 * getDataObject. Only dataType and data are parceled, so the cache starts empty after unparceling.
 */
package com.renlaro.app.agoo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.model.message.SysMessage;

import java.util.HashMap;
import java.util.Map;

public class AgooMessageBodyExts implements Parcelable {

    /**
     * Registry from data type to target class; only SYSTEM maps to SysMessage here.
     */
    private static final Map<String, Class<?>> TYPE_CLAZZ_MAP = new HashMap<>();

    static {
        TYPE_CLAZZ_MAP.put(MessageDataType.DATA_TYPE_SYSTEM, SysMessage.class);
    }

    /**
     * Unknown or null types fall back to Object.class, so the no-argument getDataObject converts
     * to a generic object.
     */
    private static Class<?> getType(String type) {
        Class<?> clazz = TYPE_CLAZZ_MAP.get(type);
        if (clazz == null) {
            return Object.class;
        }
        return clazz;
    }

    private String dataType;
    private JSONObject data;
    private Object dataObject;

    @Keep
    public String getDataType() {
        return dataType;
    }

    /**
     * The cache is cleared only when the type actually changes; setting the same type again keeps
     * it.
     */
    @Keep
    public void setDataType(String dataType) {
        String oldDataType = this.dataType;
        this.dataType = dataType;
        if (!TextUtils.equals(oldDataType, dataType)) {
            dataObject = null;
        }
    }

    @Keep
    public JSONObject getData() {
        return data;
    }

    /**
     * Any new data, even the same instance, drops the cached object.
     */
    @Keep
    public void setData(JSONObject data) {
        this.data = data;
        if (dataObject != null) {
            dataObject = null;
        }
    }

    @JSONField(serialize = false)
    public <T> T getDataObject() {
        return (T) getDataObject(getType(dataType));
    }

    @JSONField(serialize = false)
    @Nullable
    public <T> T getDataObject(Class<T> target) {
        // The first call converts and caches; later calls return the cache only when target is the
        // cached object's class or a subtype of it, otherwise null with the cache unchanged. With
        // null data, toJavaObject throws, the error is logged and null is returned.
        try {
            if (dataObject == null) {
                return (T) (dataObject = data.toJavaObject(target));
            } else if (dataObject.getClass().isAssignableFrom(target)) {
                return (T) dataObject;
            } else {
                return null;
            }
        } catch (Throwable e) {
            LogFacade.errorObject(e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "AgooMessageBodyExts{" +
                "dataType='" + dataType + '\'' +
                ", data=" + data +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * dataObject is not written, so the unparceled copy rebuilds it from data on first request.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dataType);
        dest.writeSerializable(this.data);
    }

    public AgooMessageBodyExts() {
    }

    protected AgooMessageBodyExts(Parcel in) {
        this.dataType = in.readString();
        this.data = (JSONObject) in.readSerializable();
    }

    public static final Creator<AgooMessageBodyExts> CREATOR = new Creator<AgooMessageBodyExts>() {
        @Override
        public AgooMessageBodyExts createFromParcel(Parcel source) {
            return new AgooMessageBodyExts(source);
        }

        @Override
        public AgooMessageBodyExts[] newArray(int size) {
            return new AgooMessageBodyExts[size];
        }
    };
}
