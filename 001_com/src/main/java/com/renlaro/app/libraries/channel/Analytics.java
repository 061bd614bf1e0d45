/*
 * Collects analytics events into a per-thread parameter map and hands them to a pluggable
 * AnalyticsSink through the process-wide singleton. A caller takes a Builder from newBuilder, sets
 * the category, name and params, then calls send. submit adds the global params, passes the map to
 * the sink and clears it. Unless the detached flag is TRUE for the thread, all Builders on that
 * thread share one cached map, so each must be sent before the next is filled or their params mix.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 埋点统计上报
 */
public class Analytics {

    /**
     * Volatile so the double-checked locking in getInstance publishes only a fully constructed
     * instance.
     */
    private static volatile Analytics instance = null;

    /** 用线程变量缓存参数表 */
    private ThreadLocal<HashMap<String, String>> threadParams = new ThreadLocal<>();
    /** 为真时不使用线程缓存的参数表，每次新建 */
    private ThreadLocal<Boolean> detached = new ThreadLocal<>();

    /** 数据上报实现 */
    private AnalyticsSink sink = null;

    /** 全局的参数 */
    private ConcurrentHashMap<String, String> globalParams = new ConcurrentHashMap<>(2);

    /**
     * 全局单例
     *
     * @return 统计对象
     */
    public static Analytics getInstance() {
        if (instance == null) {
            synchronized (Analytics.class) {
                if (instance == null) {
                    instance = new Analytics();
                }
            }
        }
        return instance;
    }

    /** 内部构造 */
    private Analytics() {
    }

    /**
     * 设置事件上报实现
     *
     * @param sink 上报实现
     */
    public void setSink(AnalyticsSink sink) {
        this.sink = sink;
    }

    /**
     * 创建一个Builder
     *
     * @return 构造器实例
     */
    public Builder newBuilder() {
        HashMap<String, String> map = currentMap();
        // True when the map is the thread's cached map, which currentMap has just stored; a fresh
        // detached map fails this test.
        boolean isDetached = map == this.threadParams.get();
        return new Builder(map, isDetached);
    }

    /**
     * 提交上报
     */
    public void submit(final Builder builder) {
        if (builder != null) {
            if (this.sink != null) {
                // Added after the builder's own params, so a global key overwrites a builder param
                // of the same key.
                builder.params.putAll(globalParams);
                this.sink.send(builder.category, builder.eventName, builder.params);
            }
            // Runs even with no sink, so the event is dropped but the map is still emptied; a sink
            // must not keep the map after send returns, because it is cleared here.
            release(builder);
        }
    }

    /**
     * 放置全局参数，值为空时移除
     *
     * @param key   键
     * @param value 值
     */
    public void putGlobalParam(String key, String value) {
        // A null or empty value removes the key, so globalParams never holds an empty value.
        if (key == null || key.length() == 0) {
            return;
        }
        if (value != null && value.length() > 0) {
            globalParams.put(key, value);
        } else {
            globalParams.remove(key);
        }
    }

    /**
     * 移除全局参数
     *
     * @param key 键
     */
    public void removeGlobalParam(String key) {
        if (key != null) {
            globalParams.remove(key);
        }
    }

    /**
     * 获取全局参数
     *
     * @param key 键
     * @return 值
     */
    public String getGlobalParam(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }
        return globalParams.get(key);
    }

    /**
     * 立即上报
     */
    public void flush() {
        if (sink != null) {
            sink.flush();
        }
    }

    /** 统计器构造类 */
    public static class Builder {
        /** 参数列表 */
        HashMap<String, String> params;
        /** 参数列表是否为线程缓存的参数表 */
        boolean discard;
        /** 事件名 */
        String eventName;
        /** 事件分类 */
        String category;

        /**
         * 构造，包内成员
         *
         * @param params  参数列表
         * @param discard 参数列表是否为线程缓存的参数表
         */
        Builder(HashMap<String, String> params, boolean discard) {
            this.params = params;
            this.discard = discard;
        }

        /**
         * 设置事件分类
         *
         * @param category 分类名
         * @return 本体
         */
        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        /**
         * 设置事件名
         *
         * @param event 事件名
         * @return 本体
         */
        public Builder setEventName(String event) {
            this.eventName = event;
            return this;
        }

        /**
         * 放置参数
         *
         * @param key   key
         * @param value 任何值，以 String.valueOf 转换后存储
         * @return 本体
         */
        public Builder put(String key, Object value) {
            // Skips null or empty keys and null values; e.g. put("k3", 3500L) stores "3500".
            if (key != null && key.length() > 0 && value != null) {
                this.params.put(key, String.valueOf(value));
            }
            return this;
        }

        /**
         * 放置错误
         *
         * @param e 错误的值
         * @return 本体
         */
        public Builder putException(ChannelException e) {
            if (e != null) {
                e.fillStatEvent(this);
            }
            return this;
        }

        /**
         * 发送事件
         */
        public void send() {
            getInstance().submit(this);
        }
    }

    /**
     * 获取当前参数，注意对线程变量的理解，可能已准备好的变量内容不为空
     *
     * @return 参数对象
     */
    private HashMap<String, String> currentMap() {
        // A TRUE flag yields a throwaway map; otherwise the thread's map is created on first use
        // and stored, so later Builders on that thread reuse it.
        if (detached.get() == Boolean.TRUE) {
            return new HashMap<>(4);
        } else {
            HashMap<String, String> map = this.threadParams.get();
            if (map == null) {
                map = new HashMap<>(4);
            }
            this.threadParams.set(map);
            return map;
        }
    }

    /**
     * 释放回收缓存
     */
    private void release(Builder builder) {
        // Clearing keeps the shared thread map empty for the next Builder; a Builder holding the
        // thread map also resets the detached flag to FALSE.
        builder.params.clear();
        if (builder.discard) {
            detached.set(Boolean.FALSE);
        }
    }
}
