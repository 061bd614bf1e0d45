/*
 * Binder carrying a ChannelService reference, which ChannelModule casts to and unwraps after
 * binding.
 */
package cn.gardero.im.channel;

import android.os.Binder;

public class ChannelBinder extends Binder {

    private ChannelService service;

    public ChannelBinder(ChannelService service) {
        this.service = service;
    }

    public ChannelService getService() {
        return service;
    }
}
