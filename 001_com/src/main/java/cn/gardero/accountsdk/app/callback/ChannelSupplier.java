/*
 * Re-declares ChannelProvider.getChannel so apps supply the channel through this type.
 */
package cn.gardero.accountsdk.app.callback;

import com.renlaro.app.libraries.channel.ChannelProvider;

/**
 * Channel提供者
 *
 */
public interface ChannelSupplier extends ChannelProvider {
    @Override
    String getChannel();
}
