package com.renlaro.app.libraries.channel;

/**
 * 监控
 */
public class Monitor {
}
