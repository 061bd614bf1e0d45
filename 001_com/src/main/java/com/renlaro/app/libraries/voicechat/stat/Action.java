/*
 * Integer action codes that the usage tracker's states switch on.
 */
package com.renlaro.app.libraries.voicechat.stat;

public interface Action {

    int ALERT_TICKET = 12;
    int JOIN_CHANNEL_SUCCESS = 10;
    int LEVEA_CHANNEL = 11;

}
