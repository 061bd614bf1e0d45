/*
 * Holds one channel entry: only the position is set by the constructor, and name, url, description
 * and id stay null until assigned.
 */
package com.renlaro.app.libraries.channel;

public class ChannelItem {

    public int position;

    public String name;

    public String url;

    public String description;

    public String id;

    public ChannelItem(int position) {
        this.position = position;
    }
}
