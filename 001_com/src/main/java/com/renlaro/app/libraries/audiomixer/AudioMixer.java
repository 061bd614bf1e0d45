/*
 * Mixes three PCM streams (mic, friend and game) into one 16-bit little-endian output frame. Put
 * methods may be called from any thread. They check the frame length and post a task to MixThread,
 * so the queue arrays and counts are touched only on that thread. Friend and game frames wait in
 * queues of up to FRAME_QUEUE_COUNT. Once FRAME_COUNT_PER_MIX mic frames are queued, a merge is
 * sent to the IPcmMixedCallback, and as many friend and game frames as mic frames used are
 * dropped. Frames put before start or after destroy are refused.
 */
package com.renlaro.app.libraries.audiomixer;

import com.renlaro.app.libraries.channel.LogFacade;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * description: 混音器
 */
public class AudioMixer {

    private static final String TAG = "AudioMixer-%s";

    // 一帧音频配置
    private static final int ONE_FRAME_LIMIT_CHAT = 2048;
    private static final int ONE_FRAME_LIMIT_GAME = 4096;
    /**
     * One output frame is 2048 shorts, so it has as many samples as one game frame.
     */
    public static final int ONE_FRAME_LIMIT_OUT = 4096;

    // 缓存一定量的原始音频帧
    static final int FRAME_QUEUE_COUNT = 10;

    // 进行多少帧数据合并
    public static final int FRAME_COUNT_PER_MIX = 1;

    // 各路原始帧缓存
    private final byte[][] mFriendPcm, mMicPcm, mGamePcm;

    // 各路已缓存的帧数
    private int mGamePcmCount, mMicPcmCount, mFriendPcmCount;

    // 合并的时机回调
    public interface PutMicCallback {

        void onMicPutReady();

        void onMicPutNotRunning();

        void onMicPutInvalid();

        void onMergeNotEnough();

        void onMergeStart();

        void onMicPutCacheFull();
    }

    private MixThread mMixThread;
    private IPcmMixedCallback mMixedCallback;

    /**
     * The rows allocated here are replaced by the callers' arrays, because the put methods store
     * references and do not copy them.
     */
    public AudioMixer() {
        mMixThread = new MixThread();
        mFriendPcm = new byte[FRAME_QUEUE_COUNT][ONE_FRAME_LIMIT_CHAT];
        mMicPcm = new byte[FRAME_QUEUE_COUNT][ONE_FRAME_LIMIT_CHAT];
        mGamePcm = new byte[FRAME_QUEUE_COUNT][ONE_FRAME_LIMIT_GAME];
        mGamePcmCount = 0;
        mMicPcmCount = 0;
        mFriendPcmCount = 0;
    }

    /**
     * 开始混音
     */
    public void start() {
        mMixThread.start();
    }

    public void destroy() {
        mMixThread.release();
    }

    /**
     * 放入麦克风帧，达到合并帧数后进行混音
     *
     * @param micData     麦克风帧
     * @param putCallback 回调
     */
    public void putMicData(final byte[] micData, final PutMicCallback putCallback) {
        // onMicPutReady fires on every call, before the running and length checks.
        putCallback.onMicPutReady();
        if (!mMixThread.isRunning()) {
            putCallback.onMicPutNotRunning();
            return;
        }
        // Only the length is checked here; queue space is checked later on the mixing thread.
        if (micData.length != ONE_FRAME_LIMIT_CHAT) {
            LogFacade.errorObject(TAG, "mic帧和预期数据长度不符，严重错误");
            putCallback.onMicPutInvalid();
        } else {
            mMixThread.execute(new Runnable() {
                @Override
                public void run() {
                    // When the mic queue already holds FRAME_QUEUE_COUNT frames, the new frame is
                    // dropped.
                    if (mMicPcmCount == FRAME_QUEUE_COUNT) {
                        putCallback.onMicPutCacheFull();
                        return;
                    }

                    mMicPcm[mMicPcmCount] = micData;
                    ++mMicPcmCount;
                    if (mMicPcmCount < FRAME_COUNT_PER_MIX) {
                        putCallback.onMergeNotEnough();
                    } else {
                        putCallback.onMergeStart();
                        mergeDataThenPush();
                        // This drops the friend and game frames that the merge consumed. For
                        // example, 3 game frames and 1 mic frame leave newGame 2, and slots 1..2
                        // shift down to 0..1.
                        final int newGame = mGamePcmCount - mMicPcmCount;
                        if (newGame <= 0) {
                            mGamePcmCount = 0;
                        } else {
                            System.arraycopy(mGamePcm, mMicPcmCount, mGamePcm, 0, newGame);
                            mGamePcmCount = newGame;
                        }
                        final int newFriend = mFriendPcmCount - mMicPcmCount;
                        if (newFriend <= 0) {
                            mFriendPcmCount = 0;
                        } else {
                            System.arraycopy(mFriendPcm, mMicPcmCount, mFriendPcm, 0, newFriend);
                            mFriendPcmCount = newFriend;
                        }
                        mMicPcmCount = 0;
                    }
                }
            });
        }
    }

    /**
     * When the game or friend queue has fewer frames than the mic queue, this merge uses silence
     * for the missing frames.
     */
    private void mergeDataThenPush() {
        final ByteBuffer byteBuffer = ByteBuffer.allocate(ONE_FRAME_LIMIT_OUT).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < mMicPcmCount; ++i) {
            final ByteBuffer micPcm = ByteBuffer.wrap(mMicPcm[i]).order(ByteOrder.LITTLE_ENDIAN);
            // A missing friend or game frame is replaced by a fresh zero-filled array, which reads
            // as silence.
            final ByteBuffer friendPcm = ByteBuffer.wrap(i < mFriendPcmCount ? mFriendPcm[i] : new byte[ONE_FRAME_LIMIT_CHAT]).order(ByteOrder.LITTLE_ENDIAN);
            final ByteBuffer gamePcm = ByteBuffer.wrap(i < mGamePcmCount ? mGamePcm[i] : new byte[ONE_FRAME_LIMIT_GAME]).order(ByteOrder.LITTLE_ENDIAN);
            // Each mic frame writes its own block of ONE_FRAME_LIMIT_OUT bytes.
            byteBuffer.position(i * (ONE_FRAME_LIMIT_OUT));
            for (int idx = 0; idx < ONE_FRAME_LIMIT_CHAT; ++idx) {
                // Game samples are read at byte idx*2, so all 2048 shorts of the 4096-byte game
                // frame are used in order.
                final short gameMergePcm = (short) (gamePcm.getShort(idx * 2) >> 2);
                final short friendMergePcm;
                // For output samples 4k to 4k+3, the chat term comes from the friend short at byte
                // 4k, the mic short at byte 4k, the mic short at byte 4k+2 and the friend short at
                // byte 4k+2. Each 1024-sample chat frame is therefore spread over 2048 outputs,
                // alternating friend and mic, and the highest byte read is 2046.
                int pos = idx % 4;
                if (0 == pos) {
                    friendMergePcm = (short) (friendPcm.getShort(idx) >> 2);
                } else if (1 == pos) {
                    friendMergePcm = (short) (micPcm.getShort(idx - 1) >> 2);
                } else if (2 == pos) {
                    friendMergePcm = (short) (micPcm.getShort(idx) >> 2);
                } else {
                    friendMergePcm = (short) (friendPcm.getShort(idx - 1) >> 2);
                }
                // Each term was shifted right by 2, so the sum cannot wrap. The maximum is 3*8191
                // + 8191 = 32764, and the minimum is 3*(-8192) + (-8192) = -32768.
                short sum = (short) (3 * friendMergePcm + gameMergePcm);
                byteBuffer.putShort(sum);
            }
        }
        // The callback runs on the mixing thread and gets the buffer's backing array. A new buffer
        // is allocated for each merge, and with no callback set the mix is discarded.
        if (mMixedCallback != null) mMixedCallback.onPcmMixed(byteBuffer.array());
    }

    public void putFriendData(final byte[] data) {
        if (!mMixThread.isRunning()) {
            return;
        }
        if (data.length != ONE_FRAME_LIMIT_CHAT) {
            LogFacade.errorObject(TAG, "friend帧长度与预期不符，严重错误");
            return;
        }
        mMixThread.execute(new Runnable() {
            @Override
            public void run() {
                // When the friend queue is full, the new frame is dropped with no callback.
                if (mFriendPcmCount == FRAME_QUEUE_COUNT) {
                    return;
                }
                mFriendPcm[mFriendPcmCount] = data;
                ++mFriendPcmCount;
            }
        });
    }

    public void putGameData(final byte[] data) {
        if (!mMixThread.isRunning()) {
            return;
        }
        if (data.length != ONE_FRAME_LIMIT_GAME) {
            LogFacade.errorObject(TAG, "游戏音频帧和预期长度不符，严重错误");
            return;
        }
        mMixThread.execute(new Runnable() {
            @Override
            public void run() {
                // When the game queue is full, the new frame is dropped the same way.
                if (mGamePcmCount == FRAME_QUEUE_COUNT) {
                    return;
                }
                mGamePcm[mGamePcmCount] = data;
                ++mGamePcmCount;
            }
        });
    }

    public void setMixedCallback(IPcmMixedCallback mixedCallback) {
        this.mMixedCallback = mixedCallback;
    }
}
