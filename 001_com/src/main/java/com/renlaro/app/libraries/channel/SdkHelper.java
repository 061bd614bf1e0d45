package com.renlaro.app.libraries.channel;

/**
 * Shared helper that {@link SdkContext} holds for the IM modules; no module calls into it yet.
 */
public class SdkHelper {
}
