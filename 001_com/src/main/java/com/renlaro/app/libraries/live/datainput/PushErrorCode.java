/*
 * Integer codes for the code argument of ILivePushCallback.onPushError, numbered consecutively
 * from 100.
 */
package com.renlaro.app.libraries.live.datainput;

public interface PushErrorCode {

    int ERROR_CODE_CREATE_CONFIG = 100;

    int ERROR_CODE_CREATE_PUSHER = 101;

    int ERROR_CODE_START_PUSH_FAIL = 102;

    int ERROR_CODE_INIT_CODEC_FAIL = 103;

    int ERROR_CODE_DECODE_INPUT_ERROR = 104;
}
