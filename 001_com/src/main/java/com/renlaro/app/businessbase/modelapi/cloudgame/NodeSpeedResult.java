/*
 * Holds one node's speed-test result, as listed by getNodeSpeeds: its code, downstream rate and
 * latency. toString prints all three fields.
 */
package com.renlaro.app.businessbase.modelapi.cloudgame;

import android.support.annotation.Keep;

@Keep
public class NodeSpeedResult {
    /**
     * 节点编号
     */
    public String nodeCode;
    /**
     * 下行速度
     */
    public float downBps;
    /**
     * 延迟
     */
    public float latency;


    @Override
    public String toString() {
        return "NodeSpeedResult{" +
                "nodeCode='" + nodeCode + '\'' +
                ", downBps=" + downBps +
                ", latency=" + latency +
                '}';
    }
}
