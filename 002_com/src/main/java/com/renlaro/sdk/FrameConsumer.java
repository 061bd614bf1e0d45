/*
 * Callback that receives a frame, one call at a time, as a raw byte array.
 */
package com.renlaro.sdk;

public interface FrameConsumer {

  void onFrame(byte[] frame);
}
