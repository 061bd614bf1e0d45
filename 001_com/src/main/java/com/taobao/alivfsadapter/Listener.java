/*
 * Callback contract that receives storage operation records and status updates.
 */
package com.taobao.alivfsadapter;

/**
 * 存储操作记录监听器
 */
public interface Listener {
    void onRecord(StorageRecord record);
    void onStatus(String status, boolean isInit);
}
