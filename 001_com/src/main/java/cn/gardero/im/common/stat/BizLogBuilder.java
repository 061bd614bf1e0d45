/*
 * Builds one business statistics event as string key-value pairs and hands it to BizLogManager for
 * reporting. Static factories pick the stat or tech type and record the action. The put methods
 * normalise keys through mapKey and drop null or empty values. commit runs on the manager's
 * executor, checks BizLogConfig, then routes actions starting with ad_ to commitAd and all others
 * to commitRecommend. Both paths call beforeCommit, which stamps time, session, network, user,
 * device and cached common fields, lets the static listener edit the builder, and adds a unique
 * log id before sending.
 */
package cn.gardero.im.common.stat;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.ActivityStatusManager;
import com.renlaro.app.libraries.channel.ModuleManager;
import com.renlaro.app.libraries.channel.AppContextHolder;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.DeviceInfo;

import cn.gardero.im.common.network.state.NetworkStateMonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BizLogBuilder {

  /**
   * Public key names. put lowercases them and maps several aliases, e.g. code becomes ac_code and
   * column_name becomes ac_column, so the name a caller passes is not always the name stored.
   */
  public static final String CODE = "code";

  public static final String MESSAGE = "message";

  public static final String COST_TIME = "cost_time";

  public static final String RECEIVED = "received";

  public static final String FROM_COLUMN = "from_column";

  static final String FROM_COLUMN_POSITION = "from_column_position";

  public static final String COLUMN_NAME = "column_name";

  public static final String COLUMN_ELEMENT_NAME = "column_element_name";

  public static final String COLUMN_POSITION = "column_position";

  public static final String ACTION = "action";

  public static final String RECID = "recid";

  public static final String OTHER = "other";

  public static final String AD_POSITION = "ad_position";

  public static final String AD_MATERIAL = "ad_material";

  public static final String SUCCESS = "success";

  /**
   * k1 to k9 have no entry in mapKey, so they are stored as given, lowercased.
   */
  public static final String KEY_1 = "k1";

  public static final String KEY_2 = "k2";

  public static final String KEY_3 = "k3";

  public static final String KEY_4 = "k4";

  public static final String KEY_5 = "k5";

  public static final String KEY_6 = "k6";

  public static final String KEY_7 = "k7";

  public static final String KEY_8 = "k8";

  public static final String KEY_9 = "k9";

  static final String AC_ACTION = "ac_action";

  static final String AC_REPORT_TIME = "ac_report_time";

  static final int NUMBER_FOUR = 4;

  static final String PAGE_NAME = "page_name";

  static final String MODULE_NAME = "module_name";

  private static final String AC_FROM = "ac_from";

  private static final String AC_COLUMN = "ac_column";

  private static final String AC_ELEMENT = "ac_element";

  private static final String AC_TRACE = "ac_trace";

  private static final String AC_SOURCE = "ac_source";

  private static final String AC_SESSION_ID = "ac_session_id";

  private static final String AC_CT = "ac_ct";

  private static final String AC_PAGE = "ac_page";

  private static final String AC_POSITION = "ac_position";

  private static final String AC_TIME = "ac_time";

  private static final String AC_GO_BACK = "ac_go_back";

  private static final String AC_CODE = "ac_code";

  private static final String AC_MESSAGE = "ac_message";

  private static final String AC_MODULE = "ac_module";

  private static final String AC_COST_TIME = "ac_cost_time";

  private static final String RECENT_ROOT = "recent_root";

  /**
   * Device and app fields shared by every event, built once by buildCommonParams the first time an
   * event is committed.
   */
  private static Map<String, String> commonParams;

  /**
   * Process-wide hook. beforeCommit copies it into a local first, so a change made during a commit
   * does not affect that call.
   */
  private static BeforeCommitListener beforeCommitListener;

  @Override
  public Object clone() throws CloneNotSupportedException {
    // The clone wraps the event returned by bizLog.copy and keeps the same key mapper.
    return copy();
  }

  public static void setBeforeCommitListener(BeforeCommitListener beforeCommitListener) {
    BizLogBuilder.beforeCommitListener = beforeCommitListener;
  }

  /**
   * 装配post key
   */
  public static final String MESSAGE_INDEX = "message_index";

  public static final String GUID = "guid";

  public static final String TRACE_ID = "trace_id";

  public static final String CHAT_TYPE = "chat_type";

  public static final String TARGET_ID = "target_id";

  public static final String TYPE = "type";

  public static final String DATA_TYPE = "data_type";

  public static final String SEQ_NO = "seq_no";

  public static final String SEND_TIME = "send_time";

  public static final String SENDER_APP_UID = "sender_app_uid";

  public static final String CHAIN_ID = "chain_id";

  public static final String SESSION_ID = "session_id";

  public static final String ADDRESS = "address";

  public static final String COUNT = "count";

  public static final String MODULE = "module";

  public static final String GROUP_ID = "group_id";

  public static final String EVENT_TYPE = "event_type";

  public static final String FROM = "from";

  public static final String PAGE = "page";

  public static final String COLUMN = "column";

  public static final String ELEMENT = "element";

  public static final String POSITION = "position";

  // 获取 post key
  public static final String COLUMN_KEY = "column";

  public static final String ELEMENT_KEY = "element";

  public static final String POSITION_KEY = "position";

  /**
   * Used only by putBundle; put and the other methods always go through the static mapKey.
   */
  private final KeyMapper keyMapper;

  /**
   * One random id for each loaded class, sent as ac_session_id on every event committed in this
   * process.
   */
  private static final String sessionId = UUID.randomUUID().toString();

  private static final KeyMapper DEFAULT_KEY_MAPPER = new DefaultKeyMapper();

  private final BizLogEvent bizLog;

  private BizLogBuilder(String action, @StatType String statType) {
    this(DEFAULT_KEY_MAPPER, action, statType);
  }

  /**
   * Creates a fresh event from BizLogManager and records the action under ac_action, which commit
   * later reads to choose the ad or recommend path.
   */
  private BizLogBuilder(KeyMapper keyMapper, String action, @StatType String statType) {
    this.keyMapper = keyMapper;
    bizLog = BizLogManager.getInstance().newEvent(action, statType);
    put(AC_ACTION, action);
  }

  /**
   * Wraps an existing event without putting the action again; used by copy.
   */
  private BizLogBuilder(KeyMapper keyMapper, BizLogEvent bizLog) {
    this.keyMapper = keyMapper;
    this.bizLog = bizLog;
  }

  public static BizLogBuilder forStat(KeyMapper keyMapper, String action) {
    return new BizLogBuilder(keyMapper, action, StatType.STAT);
  }

  public static BizLogBuilder forStat(String action) {
    return new BizLogBuilder(action, StatType.STAT);
  }

  public static BizLogBuilder forTech(String action) {
    return new BizLogBuilder(action, StatType.TECH);
  }

  public BizLogBuilder setGoBack(boolean goBack) {
    put(AC_GO_BACK, goBack);
    return this;
  }

  /**
   * 将 bundle 中的字符、数字、布尔值经 key 映射后放入到统计日志中
   */
  public BizLogBuilder putBundle(Bundle bundle) {
    // Values of other types, such as nested bundles or arrays, are skipped. A key is replaced only
    // when the mapper returns non-null, and put then resolves it again, so with the default mapper
    // slot_id becomes recid and stays recid.
    if (bundle != null && bundle.size() > 0) {
      for (String key : bundle.keySet()) {
        Object value = bundle.get(key);
        if (!(value instanceof CharSequence) && !(value instanceof Number)
            && !(value instanceof Boolean)) {
          continue;
        }
        if (keyMapper != null) {
          String mappedKey = keyMapper.mapKey(key);
          if (mappedKey != null) {
            key = mappedKey;
          }
        }
        put(key, value);
      }
    }
    return this;
  }

  /**
   * 将 json 中的 key、 value 转换后放入到统计日志中
   */
  public BizLogBuilder putJson(JSONObject json) {
    // Keys are not mapped up front here; put still resolves each one and drops null values.
    if (json != null && json.size() > 0) {
      for (String key : json.keySet()) {
        put(key, json.get(key));
      }
    }
    return this;
  }

  public BizLogBuilder putMap(Map map) {
    if (map != null && map.size() > 0) {
      for (Object key : map.keySet()) {
        // Null keys are skipped; other keys use their toString form.
        if (key != null) {
          put(key.toString(), map.get(key));
        }
      }
    }
    return this;
  }

  /**
   * 将 key、 value 转换后放入到统计日志中
   */
  public BizLogBuilder put(String key, Object value) {
    // A value whose string form is empty is not stored. Example: put("Module_Name", 3) lowercases
    // the key, maps it to ac_ct and stores "3".
    if (key != null && value != null) {
      String valueStr = value.toString();
      if (TextUtils.isEmpty(valueStr)) {
        return this;
      }
      key = resolveKey(key);
      bizLog.put(key, valueStr);
    }
    return this;
  }

  /**
   * 装配 key、 value
   */
  public BizLogBuilder putPairs(String... pairs) {
    if (pairs == null) {
      return this;
    }
    // Reads the array as key, value pairs. A trailing key with no value is ignored, so
    // ("a","1","b") stores only a=1, and a null key skips its pair.
    for (int i = 0; i + 1 < pairs.length; i += 2) {
      if (pairs[i] != null) {
        put(pairs[i], pairs[i + 1]);
      }
    }
    return this;
  }

  public BizLogBuilder copy() {
    // commitRecommend puts the renamed action on the builder returned here rather than on this
    // one.
    return new BizLogBuilder(keyMapper, bizLog.copy());
  }

  public HashMap<String, String> getValues() {
    return bizLog.toMap();
  }

  /**
   * 统计到本地
   */
  public void commit() {
    BizLogManager.getInstance()
        .execute(new Runnable() {
          @Override
          public void run() {
            // The action is read before the forbidden check; BizLogConfig decides from the whole
            // event whether it is dropped.
            String ac_action = bizLog.get(AC_ACTION);

            if (BizLogConfig.isForbidden(bizLog)) {
              return;
            }

            // Example: ad_click goes to commitAd, which queues a second task on the same executor
            // and reports whatever the recid; click goes to commitRecommend.
            if (ac_action != null && ac_action.startsWith("ad_")) {
              commitAd();
            } else {
              commitRecommend();
            }
          }
        });
  }

  public void commitAd() {
    BizLogManager.getInstance()
        .execute(new Runnable() {
          @Override
          public void run() {
            // Checked again because commitAd is public and can be called directly, without
            // commit's check.
            if (BizLogConfig.isForbidden(bizLog)) {
              return;
            }
            beforeCommit();
            send();
          }
        });
  }

  /**
   * Runs inside commit's task. The event is enriched and marked finished, but it is reported only
   * when recid is non-empty: then a copy renamed with the recsys_ prefix, e.g. click to
   * recsys_click, gets a new unique id that carries the new action, and is sent.
   */
  private void commitRecommend() {
    beforeCommit();
    bizLog.markFinished();
    if (!TextUtils.isEmpty(bizLog.get(RECID))) {
      String origin_action = bizLog.get(AC_ACTION);
      String action = "recsys_" + origin_action;

      BizLogBuilder builder = this.copy();
      builder.put(AC_ACTION, action);
      builder.addUniqueLogId().send();
    }
  }

  private void send() {
    BizLogManager.getInstance().report(bizLog);
  }

  /**
   * 内部方法。组装推荐日志、时间、登陆用户
   */
  private void beforeCommit() {
    // Adds the pull-up root only when ActivityStatusManager reports one.
    String recentRoot = ActivityStatusManager.getInstance().getPullUpRoot();
    if (!TextUtils.isEmpty(recentRoot)) {
      String key = RECENT_ROOT;
      bizLog.put(key, recentRoot);
    }

    String time = String.valueOf(System.currentTimeMillis());
    // Must be set before addUniqueLogId runs at the end, because the id embeds this time.
    bizLog.put(AC_TIME, time);

    BizLogLogger.info("IMBizLogBuilder beforeCommit: " + bizLog.toString());

    // Goes through put, so the key is resolved; ac_ keys pass through lowercased.
    put(AC_SESSION_ID, sessionId);
    bizLog.put("network", NetworkStateMonitor.getNetworkState().getName());
    bizLog.put("app_uid", ModuleManager.getSdkContext().getUserId());
    bizLog.put("app_device_id", ModuleManager.getSdkContext().getDeviceId());
    // Provider fields and then the common fields are added after the per-event fields.
    bizLog.putAll(ModuleManager.getSdkContext().getStatInfoProvider().buildStatMap());
    bizLog.putAll(buildCommonParams());
    BeforeCommitListener beforeCommitListener = BizLogBuilder.beforeCommitListener;
    if (beforeCommitListener != null) {
      // The listener runs once all standard fields are present and before the unique id is added,
      // so it can read or add values on this builder.
      beforeCommitListener.onBeforeCommit(this);
    }
    addUniqueLogId();
  }

  private static Map buildCommonParams() {
    // Double-checked lazy initialisation under the class lock; the map is built once and reused
    // for every event.
    if (commonParams == null) {
      synchronized (BizLogBuilder.class) {
        if (commonParams == null) {
          Context context = AppContextHolder.getInstance().getContext();
          // The cast requires the holder's context to be the Application; any other Context throws
          // ClassCastException.
          Application application = (Application) context;
          commonParams = new HashMap<>();
          commonParams.put("platform", "android");
          commonParams.put("package_name", application.getPackageName());
          commonParams.put("version", "1.7.9.1");
          commonParams.put("version_code", String.valueOf(1));
          commonParams.put("build", "13888867");
          commonParams.put("app_id", ModuleManager.getSdkContext().getAppKey());
          commonParams.put("os_id", DensityUtil.getAndroidId());
          // 设备屏幕分辨率
          Display display = DeviceInfo.getDisplay(AppContextHolder.getInstance().getContext());
          // Falls back to 0x0 when no Display is available; otherwise it is width x height, e.g.
          // 1080x2340.
          String resolution = "0x0";
          if (display != null) {
            resolution = display.getWidth() + "x" + display.getHeight();
          }
          commonParams.put("resolution", resolution);
          commonParams.put("brand", Build.BRAND);
          commonParams.put("model", Build.MODEL);
          commonParams.put("api_level", String.valueOf(Build.VERSION.SDK_INT));
          commonParams.put("rom", Build.DISPLAY);
        }
      }
    }
    return commonParams;
  }

  /**
   * 添加日志唯一标识 unique_log_id: uuid + ac_action + ac_time
   */
  private BizLogBuilder addUniqueLogId() {
    // Example: a random UUID, then _click_, then the ac_time milliseconds, so the action and time
    // stay readable in the id.
    String uniqueLogId =
        UUID.randomUUID().toString() + "_" + bizLog.get(AC_ACTION) + "_" + bizLog.get(AC_TIME);
    bizLog.put("unique_log_id", uniqueLogId);
    return this;
  }

  /**
   * Returns the mapped key, or the lowercased original when mapKey has no mapping; e.g. Foo
   * becomes foo and MsgId becomes guid.
   */
  private String resolveKey(String key) {
    if (TextUtils.isEmpty(key)) {
      return null;
    }
    String newKey = mapKey(key);
    if (TextUtils.isEmpty(newKey)) {
      return key.toLowerCase();
    } else {
      return newKey;
    }
  }


  /**
   * Matching is done on the lowercased key. Keys that already start with ac_, and the two ad keys,
   * pass through unchanged. Listed aliases map to one canonical name. Anything else returns null,
   * and the caller decides what to do.
   */
  private static String mapKey(String key) {
    if (TextUtils.isEmpty(key)) {
      return null;
    }

    String lowerKey = key.toLowerCase();
    if (lowerKey.startsWith("ac_")) {
      return lowerKey;
    }

    if ("msgid".equals(lowerKey) || "msg_id".equals(lowerKey)
        || "message_id".equals(lowerKey)) {
      return GUID;
    }
    if ("recid".equals(lowerKey) || "rec_id".equals(lowerKey)
        || "slotid".equals(lowerKey) || "slot_id".equals(lowerKey)) {
      return RECID;
    }
    if (MODULE_NAME.equals(lowerKey)) {
      return AC_CT;
    }
    if (FROM.equals(lowerKey)) {
      return AC_FROM;
    }
    if (PAGE.equals(lowerKey) || PAGE_NAME.equals(lowerKey)) {
      return AC_PAGE;
    }
    if (COLUMN.equals(lowerKey) || COLUMN_NAME.equals(lowerKey)) {
      return AC_COLUMN;
    }
    if (POSITION.equals(lowerKey) || COLUMN_POSITION.equals(lowerKey)) {
      return AC_POSITION;
    }
    if (ELEMENT.equals(lowerKey) || COLUMN_ELEMENT_NAME.equals(lowerKey)) {
      return AC_ELEMENT;
    }
    if (AD_POSITION.equals(lowerKey) || AD_MATERIAL.equals(lowerKey)) {
      return lowerKey;
    }
    if ("action".equals(lowerKey)) {
      return AC_ACTION;
    }
    if ("code".equals(lowerKey)) {
      return AC_CODE;
    }
    if ("message".equals(lowerKey)) {
      return AC_MESSAGE;
    }
    if ("module".equals(lowerKey)) {
      return AC_MODULE;
    }
    if (COST_TIME.equals(lowerKey)) {
      return "ac_cost_time";
    }
    return null;
  }

  /**
   * Lets callers rename bundle keys before standard resolution; returning null keeps the original
   * key.
   */
  public interface KeyMapper {

    String mapKey(String key);

  }

  /**
   * Delegates to the static mapping, so with this mapper putBundle maps a key and put maps it once
   * more.
   */
  public static class DefaultKeyMapper implements KeyMapper {

    @Override
    public String mapKey(String key) {
      return BizLogBuilder.mapKey(key);
    }
  }

  /**
   * Called from beforeCommit, inside the task that commit or commitAd queues on BizLogManager's
   * executor.
   */
  public interface BeforeCommitListener {

    void onBeforeCommit(@NonNull BizLogBuilder builder);

  }


}
