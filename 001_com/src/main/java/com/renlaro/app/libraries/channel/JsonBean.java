package com.renlaro.app.libraries.channel;

/**
 * <pre>
 * 可序列化为JSONObject的对象标记
 * </pre>
 */
public interface JsonBean {

}
