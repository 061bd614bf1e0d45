/*
 * Abstract base combining the Channel lifecycle with the PcmListener game-audio input.
 */
package com.renlaro.app.libraries.channel;

public abstract class BaseChannel implements Channel, PcmListener {

}
