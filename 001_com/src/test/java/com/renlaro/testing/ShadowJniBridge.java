package com.renlaro.testing;

import com.renlaro.sdk.JniBridge;
import com.renlaro.sdk.TtgCoreStandIn;

import android.util.Pair;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Registers the native-core stand-in (stubs: TtgCoreStandIn) for JniBridge's native methods and
 * skips its System.loadLibrary("ttgcore"). Active where robolectric.properties (or @Config) names
 * this shadow and instruments com.renlaro.sdk.
 */
@Implements(JniBridge.class)
public class ShadowJniBridge {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long createChannelManager(int backend, int hostType, int streamMode, String host, long sessionId, int channelType, int videoBitrate, int yawmaxrate, int yawfps, String clientIp) {
        return TtgCoreStandIn.createChannelManager(backend, hostType, streamMode, host, sessionId, channelType, videoBitrate, yawmaxrate, yawfps, clientIp);
    }

    @Implementation
    protected static void start(long handle, String playId, int audioSampleRate, String wakeupUrl, int testGameId, boolean supportSensors, String extra) {
        TtgCoreStandIn.start(handle, playId, audioSampleRate, wakeupUrl, testGameId, supportSensors, extra);
    }

    @Implementation
    protected static int[] readAudioData(long handle, ByteBuffer buffer) {
        return TtgCoreStandIn.readAudioData(handle, buffer);
    }

    @Implementation
    protected static int[] readVideoData(long handle, ByteBuffer buffer) {
        return TtgCoreStandIn.readVideoData(handle, buffer);
    }

    @Implementation
    protected static void pushAudioFrame(long handle, byte[] buffer, int length, long timestamp) {
        TtgCoreStandIn.pushAudioFrame(handle, buffer, length, timestamp);
    }

    @Implementation
    protected static int rcInput(long handle, int type, int code, int x, int y, int connectedController) {
        return TtgCoreStandIn.rcInput(handle, type, code, x, y, connectedController);
    }

    @Implementation
    protected static int rcInputKeyboardCode(long handle, int sync, int keyboardCode) {
        return TtgCoreStandIn.rcInputKeyboardCode(handle, sync, keyboardCode);
    }

    @Implementation
    protected static int rcInputMouse(long handle, int x, int y) {
        return TtgCoreStandIn.rcInputMouse(handle, x, y);
    }

    @Implementation
    protected static int rcInputMouseRelative(long handle, int x, int y) {
        return TtgCoreStandIn.rcInputMouseRelative(handle, x, y);
    }

    @Implementation
    protected static int rcInputWheel(long handle, int x, int y) {
        return TtgCoreStandIn.rcInputWheel(handle, x, y);
    }

    @Implementation
    protected static int rcInputCode(long handle, int code, int state) {
        return TtgCoreStandIn.rcInputCode(handle, code, state);
    }

    @Implementation
    protected static int rcInputMouseCode(long handle, int type, int listenerName, int x, int y) {
        return TtgCoreStandIn.rcInputMouseCode(handle, type, listenerName, x, y);
    }

    @Implementation
    protected static void sendString(long handle, String string) {
        TtgCoreStandIn.sendString(handle, string);
    }

    @Implementation
    protected static void resume(long handle) {
        TtgCoreStandIn.resume(handle);
    }

    @Implementation
    protected static void pause(long handle) {
        TtgCoreStandIn.pause(handle);
    }

    @Implementation
    protected static void release(long handle) {
        TtgCoreStandIn.release(handle);
    }

    @Implementation
    protected static void trial(long handle) {
        TtgCoreStandIn.trial(handle);
    }

    @Implementation
    protected static void enableLog(boolean watchVersion) {
        TtgCoreStandIn.enableLog(watchVersion);
    }

    @Implementation
    protected static int setQuality(long handle, int quality, int fps) {
        return TtgCoreStandIn.setQuality(handle, quality, fps);
    }

    @Implementation
    protected static int rcInputLeftAxis(long handle, int x, int y) {
        return TtgCoreStandIn.rcInputLeftAxis(handle, x, y);
    }

    @Implementation
    protected static int rcInputRightAxis(long handle, int x, int y) {
        return TtgCoreStandIn.rcInputRightAxis(handle, x, y);
    }

    @Implementation
    protected static void fetchAndClearMemoryLog(List<Pair<Long, String>> out) {
        TtgCoreStandIn.fetchAndClearMemoryLog(out);
    }

    @Implementation
    protected static void setMemoryLogSize(int size) {
        TtgCoreStandIn.setMemoryLogSize(size);
    }

    @Implementation
    protected static void gameReload(long handle, long macAppId) {
        TtgCoreStandIn.gameReload(handle, macAppId);
    }

    @Implementation
    protected static int getVideoWidth(long handle) {
        return TtgCoreStandIn.getVideoWidth(handle);
    }

    @Implementation
    protected static int getVideoHeight(long handle) {
        return TtgCoreStandIn.getVideoHeight(handle);
    }

    @Implementation
    protected static void sendCmd(long handle, String cmd) {
        TtgCoreStandIn.sendCmd(handle, cmd);
    }

    @Implementation
    protected static void startLive(long handle, String watchId) {
        TtgCoreStandIn.startLive(handle, watchId);
    }

    @Implementation
    protected static void stopLive(long handle) {
        TtgCoreStandIn.stopLive(handle);
    }

    @Implementation
    protected static int takeControlBack(long handle) {
        return TtgCoreStandIn.takeControlBack(handle);
    }
}
