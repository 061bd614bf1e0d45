/*
 * Holds a video's url, name and flags; the two-argument constructor needs non-null url and name
 * and sets hash to the sum of their hash codes.
 */
package com.renlaro.app.videoloader.pojo;

public class PlayerVideoInfo {

    public String name;

    public String url;

    public boolean enabled;

    public int hash;

    public PlayerVideoInfo(String url) {
        this.url = url;
    }

    public PlayerVideoInfo(String url, String name) {
        this.url = url;
        this.name = name;
        hash = url.hashCode() + name.hashCode();
    }

}
