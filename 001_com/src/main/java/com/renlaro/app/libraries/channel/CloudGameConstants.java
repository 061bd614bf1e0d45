/*
 * Holds the shared integer codes and string names of the cloud-game client: statistic codes in the
 * 80000 range, error codes built from the bases 5000 and 8000, event and method names, and keys
 * for parameter maps. getErrorMessage turns an error code, plus an optional message, into Chinese
 * display text. getStatName turns a statistic code into a short lowercase label. Both switch on
 * the ERROR_ and STAT_ constants, which works because those are compile-time constants.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

public class CloudGameConstants {

  public static final String LOG_TAG = "ttg";

  /**
   * 帧率
   */
  public static final int STAT_FPS = 80004;

  /**
   * 码率
   */
  public static final int STAT_BITRATE = 80005;

  /**
   * 卡顿时长
   */
  public static final int STAT_FROZEN_TIME = 80006;

  /**
   * 丢帧个数
   */
  public static final int STAT_DROP_FRAMES = 80007;

  /**
   * Each CODE_ constant equals the number in its name; neither method here has a case for any of
   * them, so getStatName returns null for them and getErrorMessage returns the generic text.
   */
  public static final int CODE_80008 = 80008;

  public static final int CODE_80009 = 80009;
  public static final int CODE_80010 = 80010;
  public static final int CODE_80011 = 80011;
  public static final int CODE_80012 = 80012;
  public static final int CODE_80013 = 80013;
  public static final int CODE_80014 = 80014;
  public static final int CODE_80015 = 80015;

  public static final int CODE_80016 = 80016;

  public static final int CODE_80017 = 80017;
  public static final int CODE_80018 = 80018;
  public static final int CODE_80019 = 80019;
  public static final int CODE_80020 = 80020;
  public static final int CODE_80021 = 80021;
  public static final int CODE_80022 = 80022;
  public static final int CODE_80023 = 80023;
  public static final int CODE_80024 = 80024;
  public static final int CODE_80025 = 80025;
  public static final int CODE_80026 = 80026;
  public static final int CODE_80027 = 80027;
  public static final int CODE_80028 = 80028;
  public static final int CODE_80029 = 80029;

  public static final int CODE_5001 = 5001;

  public static final int CODE_80056 = 80056;
  public static final int CODE_80057 = 80057;

  public static final int CODE_80058 = 80058;

  public static final int CODE_80059 = 80059;

  public static final int CODE_80060 = 80060;

  public static final int CODE_80061 = 80061;

  /**
   * Each case returns fixed text, except two. ERROR_CUSTOM_MESSAGE returns message unchanged, null
   * if null was passed. ERROR_KICKED reads message to choose between two texts.
   */
  public static String getErrorMessage(int code, String message) {
    switch (code) {
      // Although it is written first, this branch is taken only when no case matches: 8003, 8004,
      // 8005, 8010, 8013 and every code outside the handled set get the generic launch-failed
      // text.
      default:
        return "游戏启动失败";

      case ERROR_INVALID_GAME:
        return "无效的游戏";
      // Example: getErrorMessage(5003, "quota full") returns "quota full" as is.
      case ERROR_CUSTOM_MESSAGE:
        return message;

      case ERROR_GAME_RUNNING:
        return "游戏正在运行中、无法启动另一个游戏";
      case ERROR_INVALID_GAME_PARAMS:
        return "无效的游戏参数";

      // 8006 and ERROR_SERVER_CONNECT_FAILED (8016) give the same connection-failed text, and 8011
      // and ERROR_SERVER_RECONNECT_FAILED (8017) share the reconnect text, so those pairs cannot
      // be told apart from the message alone.
      case ERROR_8006:
        return "服务器连接失败";
      case ERROR_SERVER_REJECTED:
        return "远程服务器拒绝连接";
      case ERROR_SERVER_START_FAILED:
        return "服务器启动游戏失败";
      case ERROR_8011:
        return "服务器重连失败";
      case ERROR_SERVER_CONNECT_FAILED:
        return "服务器连接失败";
      case ERROR_SERVER_PROTOCOL_FAILED:
        return "服务器协议失败";
      case ERROR_SERVER_RECONNECT_FAILED:
        return "服务器重连失败";
      case ERROR_VIDEO_DECODE_FAILED:
        return "游戏视频解码失败";
      case ERROR_AUDIO_DECODE_FAILED:
        return "游戏音频解码失败";
      case ERROR_AUTH_FAILED:
        return "远程服务器鉴权失败";
      case ERROR_KICKED:

        // Here message is compared, not shown. getErrorMessage(8019, "422") returns the
        // control-taken-back text, while (8019, null) or any other message returns the
        // kicked-from-game text.
        if (!TextUtils.isEmpty(message) && CONTROL_REVOKED_CODE.equals(message)) {
          return "对方已收回控制权";
        }

        return "服务器已踢出游戏";
      case ERROR_ARCHIVE_FAILED:
        return "获取存档失败";
    }
  }

  /**
   * Returns a label for each of the eight STAT_ codes and null for every other code, so callers
   * must handle null; for example 80004 gives "fps" and 80038 gives "fps_render".
   */
  public static String getStatName(int what) {
    switch (what) {
      case STAT_DELAY:
        return "delay";
      case STAT_BITRATE:
        return "bitrate";
      case STAT_FPS:
        return "fps";
      case STAT_DROP_FRAMES:
        return "drop_frames";
      case STAT_SPEED:
        return "speed";
      case STAT_FROZEN_TIME:
        return "frozen_time";
      case STAT_FPS_RENDER:
        return "fps_render";
      case STAT_FPS_READ:
        return "fps_read";
      default:
        return null;
    }
  }

  /**
   * Error codes are a base plus an offset, e.g. ERROR_INVALID_GAME is 5000 + 2 = 5002. The sum is
   * still a constant expression, so it can serve as a case label above its declaration.
   */
  private static final int CODE_BASE_5000 = 5000;
  public static final int ERROR_INVALID_GAME = CODE_BASE_5000 + 2;
  public static final int ERROR_CUSTOM_MESSAGE = CODE_BASE_5000 + 3;

  /**
   * The 8000 series runs from 8001 to 8019 with no gaps; a new code needs an unused offset, since
   * two equal case labels in getErrorMessage would not compile.
   */
  private static final int CODE_BASE_8000 = 8000;
  public static final int ERROR_GAME_RUNNING = CODE_BASE_8000 + 1;
  public static final int ERROR_INVALID_GAME_PARAMS = CODE_BASE_8000 + 2;
  public static final int ERROR_8003 = CODE_BASE_8000 + 3;
  public static final int ERROR_8004 = CODE_BASE_8000 + 4;
  public static final int ERROR_8005 = CODE_BASE_8000 + 5;
  public static final int ERROR_8006 = CODE_BASE_8000 + 6;
  public static final int ERROR_SERVER_REJECTED = CODE_BASE_8000 + 7;
  public static final int ERROR_AUTH_FAILED = CODE_BASE_8000 + 8;
  public static final int ERROR_SERVER_START_FAILED = CODE_BASE_8000 + 9;
  public static final int ERROR_8010 = CODE_BASE_8000 + 10;
  public static final int ERROR_8011 = CODE_BASE_8000 + 11;
  public static final int ERROR_SERVER_PROTOCOL_FAILED = CODE_BASE_8000 + 12;
  public static final int ERROR_8013 = CODE_BASE_8000 + 13;
  public static final int ERROR_VIDEO_DECODE_FAILED = CODE_BASE_8000 + 14;
  public static final int ERROR_AUDIO_DECODE_FAILED = CODE_BASE_8000 + 15;
  public static final int ERROR_SERVER_CONNECT_FAILED = CODE_BASE_8000 + 16;
  public static final int ERROR_SERVER_RECONNECT_FAILED = CODE_BASE_8000 + 17;
  public static final int ERROR_ARCHIVE_FAILED = CODE_BASE_8000 + 18;
  public static final int ERROR_KICKED = CODE_BASE_8000 + 19;

  private static final int CODE_BASE_80000 = 80000;

  /**
   * Compared as a String against the message argument in getErrorMessage, so the server text must
   * be exactly "422" to match.
   */
  public static final String CONTROL_REVOKED_CODE = "422";
  public static final int CODE_80001 = 80001;
  /**
   * 网络速度
   */
  public static final int STAT_SPEED = 80002;
  /**
   * 网络延时
   */
  public static final int STAT_DELAY = 80003;
  /**
   * STAT_FPS_RENDER and STAT_FPS_READ sit among the CODE_ numbers but are recognised by
   * getStatName; renumbering either must keep it distinct from every other label in that switch.
   */
  public static final int STAT_FPS_RENDER = 80038;
  public static final int CODE_80039 = 80039;
  public static final int CODE_80040 = 80040;
  public static final int CODE_80041 = 80041;
  public static final int CODE_80042 = 80042;
  public static final int CODE_80043 = 80043;
  public static final int CODE_80044 = 80044;
  public static final int CODE_80045 = 80045;
  public static final int CODE_80046 = 80046;
  public static final int CODE_80047 = 80047;
  public static final int CODE_80048 = 80048;
  public static final int CODE_80049 = 80049;
  public static final int CODE_80050 = 80050;
  public static final int CODE_80051 = 80051;
  public static final int CODE_80052 = 80052;
  public static final int STAT_FPS_READ = 80053;
  public static final int CODE_80054 = 80054;
  public static final int CODE_80055 = 80055;
  /**
   * Event name strings spell the constant's suffix in camel case, e.g. EVENT_ON_CLOUD_GAME_START
   * is "onCloudGameStart".
   */
  public static final String EVENT_ON_CLOUD_GAME_START = "onCloudGameStart";
  public static final String EVENT_ON_CLOUD_GAME_INFO = "onCloudGameInfo";
  public static final String EVENT_ON_CLOUD_GAME_ERROR = "onCloudGameError";
  /**
   * 视频帧数据回调
   */
  public static final String EVENT_ON_CLOUD_GAME_VIDEO_FRAME_DATA = "onCloudGameVideoFrameData";
  /**
   * 音频帧数据回调
   */
  public static final String EVENT_ON_CLOUD_GAME_AUDIO_FRAME_DATA = "onCloudGameAudioFrameData";
  /**
   * METHOD_ values follow the same pattern, e.g. METHOD_ON_KEY_EVENT is "onKeyEvent".
   */
  public static final String METHOD_GET_VERSION_NAME = "getVersionName";
  public static final String METHOD_GET_ENGINE = "getEngine";
  public static final String METHOD_OPEN_DEBUG = "openDebug";
  public static final String METHOD_SET_MAX_LOG_LINES = "setMaxLogLines";
  public static final String METHOD_DUMP_AND_CLEAR_LOG = "dumpAndClearLog";
  public static final String METHOD_START_GAME = "startGame";
  public static final String METHOD_EXIT_GAME = "exitGame";
  public static final String METHOD_ON_RESUME = "onResume";
  public static final String METHOD_ON_PAUSE = "onPause";
  public static final String METHOD_ON_DESTROY = "onDestroy";
  public static final String METHOD_ON_GENERIC_MOTION_EVENT = "onGenericMotionEvent";
  public static final String METHOD_ON_KEY_DOWN = "onKeyDown";
  public static final String METHOD_ON_KEY_UP = "onKeyUp";
  /**
   * 设置清晰度
   */
  public static final String METHOD_SET_QUALITY = "setQuality";
  public static final int CODE_80030 = 80030;
  public static final int CODE_80031 = 80031;
  public static final int CODE_80032 = 80032;
  public static final int CODE_80033 = 80033;
  public static final int CODE_80034 = 80034;
  public static final int CODE_80035 = 80035;
  public static final int CODE_80036 = 80036;
  public static final int CODE_80037 = 80037;
  /**
   * KEY_ values are map keys. Most are the suffix in lower snake case, but KEY_PROXY_IP,
   * KEY_PROXY_DOMAIN and KEY_APPLY_IP are camelCase and KEY_SAVE_ID is "saveid", so refer to the
   * constant rather than retyping the key.
   */
  public static final String KEY_RELEASE_ENV = "release_env";
  public static final String KEY_CALLBACK = "callback";
  public static final String KEY_SUPPLIER_ID = "supplier_id";
  public static final String KEY_SUPPLIER_GAME_ID = "supplier_game_id";
  public static final String KEY_SCHEDULE_ID = "schedule_id";
  public static final String KEY_ACTIVITY = "activity";
  public static final String KEY_ENGINE_VIEW_CONTAINER = "engine_view_container";
  public static final String KEY_AUTO = "auto";
  public static final String KEY_IP = "ip";
  public static final String KEY_PORT = "port";
  public static final String KEY_H265 = "h265";
  public static final String KEY_PROXY_IP = "proxyIp";
  public static final String KEY_PROXY_DOMAIN = "proxyDomain";
  public static final String KEY_APPLY_IP = "applyIp";
  public static final String KEY_FPS = "fps";
  public static final String KEY_WIDTH = "width";
  public static final String KEY_HEIGHT = "height";
  public static final String KEY_BIT_RATE = "bit_rate";
  public static final String KEY_GAME_TOOLS = "game_tools";
  public static final String KEY_VOLUME_VALUE = "volume_value";
  public static final String KEY_TEST_IP = "test_ip";
  public static final String KEY_TEST_PORT = "test_port";
  /**
   * PadEventDispatcher builds its maps with these keys. It uses the constants in onMotionEvent and
   * the same strings as literals in its other methods, so these values and those literals must
   * change together.
   */
  public static final String KEY_ID = "id";
  public static final String KEY_EVENT = "event";
  public static final String KEY_KEY_CODE = "key_code";
  public static final String KEY_KEY_EVENT = "key_event";
  public static final String METHOD_SET_VOLUME = "setVolume";
  public static final String METHOD_ON_KEY_EVENT = "onKeyEvent";
  public static final String METHOD_ON_AXIS_EVENT = "onAxisEvent";
  public static final String METHOD_ON_MOUSE_DATA_EVENT = "onMouseDataEvent";
  public static final String METHOD_ON_SCREEN_TOUCH_EVENT = "onScreenTouchEvent";
  public static final String METHOD_PUSH_AUDIO_FRAME = "pushAudioFrame";
  public static final String METHOD_CAPTURE_IMAGE = "captureImage";
  public static final String METHOD_CAPTURE_IMAGE_NEW = "captureImageNew";
  public static final String METHOD_SEND_STRING = "sendString";
  public static final String METHOD_SEND_CMD = "sendCmd";
  public static final String METHOD_GAME_RELOAD = "gameReload";
  /**
   * 获取游戏画面宽度
   */
  public static final String METHOD_GET_GAME_WIDTH = "getGameWidth";
  /**
   * 获取游戏画面高度
   */
  public static final String METHOD_GET_GAME_HEIGHT = "getGameHeight";
  /**
   * 试玩
   */
  public static final String METHOD_TRIAL = "trial";
  /**
   * 夺回控制权
   */
  public static final String METHOD_TAKE_CONTROL_BACK = "takeControlBack";
  public static final String KEY_PLAYER_INDEX = "player_index";
  public static final String KEY_TYPE = "type";
  public static final String KEY_DATA = "data";
  public static final String KEY_TOKEN = "token";
  public static final String KEY_CODE = "code";
  public static final String KEY_MESSAGE = "message";
  public static final String KEY_CMD = "cmd";
  public static final String KEY_SAVE_ID = "saveid";
  public static final String KEY_VALUE = "value";
  public static final String KEY_PLAYABLE = "playable";
  public static final String KEY_ENABLE = "enable";
  public static final String KEY_MOTION_EVENT = "motion_event";
  public static final String KEY_PAD_MODE = "pad_mode";
  public static final String KEY_ANGLE = "angle";
  public static final String KEY_POWER = "power";
  public static final String KEY_DIRECTION = "direction";
  public static final String KEY_DIRECTION_X = "direction_x";
  public static final String KEY_DIRECTION_Y = "direction_y";
  public static final String KEY_AUDIO_AAC_ARRAY = "audio_aac_array";
  public static final String KEY_AUDIO_PUSH_PTS = "audio_push_pts";
  public static final String KEY_SCALE = "scale";
  public static final String KEY_BITMAP = "bitmap";
  public static final String KEY_NEED_MC = "need_mc";
  public static final String KEY_TAKE_CONTROL = "take_control";
  public static final String KEY_PUSH_VIDEO_URL = "push_video_url";
}
