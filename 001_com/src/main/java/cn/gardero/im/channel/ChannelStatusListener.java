/*
 * Notified of each status transition: old status, new status, message.
 */
package cn.gardero.im.channel;

public interface ChannelStatusListener {

    void onStatusChanged(ChannelStatus oldStatus, ChannelStatus newStatus, String message);
}
