/*
 * Builds one analytics record per event. A factory picks the business line and action, and the
 * constructor copies the current page's saved state and up to MAX_CHAIN_DEPTH earlier pages from
 * BizLogPageManager as trace keys. Callers then add bundles, JSON, maps or pairs through putValue,
 * which drops null or empty values and normalizes keys through the alias table. Committing hands
 * the work to LogStatManager's executor. There a forbidden record is dropped, shared device,
 * account and app fields are filled, a global BuildListener may edit the record, and a unique id
 * is stamped last before the record is committed locally or passed to LogStatManager.add.
 */
package com.renlaro.app.stat;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.adapter.net.state.NetworkStateHelper;
import com.renlaro.app.businessbase.appstat.PageStatProvider;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppForegroundMonitor;
import com.renlaro.app.libraries.channel.BaselineInfo;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelIdProvider;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.DeviceInfo;
import com.renlaro.app.libraries.channel.FormatUtils;
import com.renlaro.app.libraries.channel.EngineFactoryProxy;
import com.renlaro.app.libraries.channel.ServiceLocator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 轻量级埋点构建器
 */
public class BizLogBuilder {

    /**
     * Shared by every builder and invoked on the executor thread during fillCommonFields, after
     * the common fields are set and before the unique id, so it can add or overwrite any field.
     */
    private static BuildListener buildListener;

    /**
     * Replaces any earlier listener; passing null turns the hook off.
     */
    public static void setBuildListener(BuildListener buildListener) {
        BizLogBuilder.buildListener = buildListener;
    }

    public static final String roomIdKey = "room_id";
    public static final String gameSessionIdKey = "game_session_id";
    public static final String supplierIdKey = "supplier_id";
    public static final String fromKey = "from";
    public static final String pageKey = "page";
    public static final String columnKey = "column";
    public static final String elementKey = "element";
    public static final String positionKey = "position";
    public static final String columnAltKey = "column";
    public static final String elementAltKey = "element";
    public static final String positionAltKey = "position";
    public static final String fromColumnKey = "from_column";
    /**
     * Read from a page's saved bundle as a position; values of zero or below are left out of the
     * trace.
     */
    static final String fromColumnPositionKey = "from_column_position";
    public static final String columnNameKey = "column_name";
    public static final String columnElementNameKey = "column_element_name";
    public static final String columnPositionKey = "column_position";
    public static final String recIdKey = "recid";
    public static final String otherKey = "other";
    public static final String adPositionKey = "ad_position";
    public static final String adMaterialKey = "ad_material";
    /**
     * 操作是否成功
     */
    public static final String successKey = "success";
    /**
     * 自定义参数1
     */
    public static final String customKey1 = "k1";
    /**
     * 自定义参数2
     */
    public static final String customKey2 = "k2";
    /**
     * 自定义参数3
     */
    public static final String customKey3 = "k3";
    /**
     * 自定义参数4
     */
    public static final String customKey4 = "k4";
    /**
     * 自定义参数5
     */
    public static final String customKey5 = "k5";
    /**
     * 自定义参数6
     */
    public static final String customKey6 = "k6";
    /**
     * 自定义参数7
     */
    public static final String customKey7 = "k7";
    /**
     * 自定义参数8
     */
    public static final String customKey8 = "k8";
    /**
     * 自定义参数9
     */
    public static final String customKey9 = "k9";
    /**
     * 自定义参数10
     */
    public static final String customKey10 = "k10";
    /**
     * 自定义参数11
     */
    public static final String customKey11 = "k11";
    /**
     * 自定义参数12
     */
    public static final String customKey12 = "k12";
    /**
     * 自定义参数13
     */
    public static final String customKey13 = "k13";
    /**
     * 自定义参数14
     */
    public static final String customKey14 = "k14";
    /**
     * 自定义参数15
     */
    public static final String customKey15 = "k15";
    public static final String templeteIdKey = "templete_id";
    public static final String gamecommentIdKey = "gamecomment_id";
    public static final String typeKey = "type";
    public static final String statusKey = "status";
    public static final String codeKey = "code";
    public static final String messageKey = "message";
    public static final String sortKey = "sort";
    public static final String actionKey = "action";
    public static final String gameIdKey = "game_id";
    public static final String contentIdKey = "content_id";
    public static final String forumIdKey = "forum_id";
    public static final String topicIdKey = "topic_id";
    public static final String channelIdKey = "ch_id";
    public static final String channelNameKey = "ch_name";
    public static final String queryIdKey = "query_id";

    /**
     * Limits trace levels: addPageChainParams reads chain entries 1 to 4, and BizLogPageManager
     * keeps at most five pages, the current one plus four ancestors.
     */
    static final int MAX_CHAIN_DEPTH = 4;
    /**
     * 页面name
     */
    static final String pageNameKey = "page_name";
    static final String moduleNameKey = "module_name";
    static final String acActionKey = "ac_action";
    private static final String acFromKey = "ac_from";
    private static final String acColumnKey = "ac_column";
    private static final String acElementKey = "ac_element";
    static final String acReportTimeKey = "ac_report_time";
    private static final String acTraceKey = "ac_trace";
    private static final String acSessionIdKey = "ac_session_id";
    private static final String acCtKey = "ac_ct";
    private static final String acPageKey = "ac_page";
    private static final String acPositionKey = "ac_position";
    private static final String acTimeKey = "ac_time";
    private static final String acGoBackKey = "ac_go_back";
    private static final String recentRootKey = "recent_root";

    /**
     * Generated once when the class loads, so every record from this process shares the same
     * ac_session_id, unlike ac_trace, which comes from BizLogPageManager and changes on
     * resetSessionId.
     */
    private static final String sessionId = UUID.randomUUID().toString();
    private static final KeyMapper DEFAULT_MAPPER = new DefaultKeyMapper();

    /**
     * Mutable record that every put method writes into; copy() builds a separate record, so two
     * builders never share entries.
     */
    private final BizLogRecord bizLog;

    /**
     * Applied only to bundle keys in addBundle; when null, bundle keys go straight to
     * normalizeKey.
     */
    private final KeyMapper keyMapper;

    private BizLogBuilder(String action, String bizLine) {
        this(DEFAULT_MAPPER, action, bizLine);
    }

    /**
     * The page chain is captured here, at creation, so a builder made before a navigation still
     * reports the old pages when it is committed later. A null action is dropped by putValue,
     * which leaves ac_action absent.
     */
    private BizLogBuilder(KeyMapper mapper, String action, String bizLine) {
        keyMapper = mapper;
        bizLog = LogStatManager.getInstance().getRecorder(action, bizLine);
        putValue(acActionKey, action);

        addPageChainParams();
    }

    /**
     * Used by copy(); skips ac_action and chain params because the copied record already holds
     * them.
     */
    private BizLogBuilder(KeyMapper mapper, BizLogRecord orgLog) {
        keyMapper = mapper;
        bizLog = orgLog;
    }

    /**
     * 添加导航栈参数
     */
    public void addPageChainParams() {
        // The snapshot is a copy, so navigation on other threads cannot change the list while it
        // is walked; an empty snapshot leaves the record without page or trace keys.
        List<PageStatProvider> pageChain = BizLogPageManager.getInstance().getPageChainSnapshot();

        int size = pageChain.size();
        if (size > 0) {

            /**
             * pageChain 中第0个元素为当前页面，是本次埋点所在的page
             *
             * 因此需要把第0个页面参数填充到本次埋点参数里
             *
             * 第1个元素以上为之前的溯源page，需要不断向前一级溯源，填充该page的元素，包括
             * f[n]: 当前是第n级溯源page
             * fc[n]: 第(n-1)级page是从第n级溯源page的哪个column点进来的
             * fcp[n]: 第(n-1)级page是从第n级溯源page的哪个column的第几个元素点进来的
             * spm[n]: 由f[n]、fc[n]、fcp[n]拼接而成
            */

            // 第0个元素，本次埋点所在page
            PageStatProvider pageStatProvider = pageChain.get(0);

            // A null front entry stops here, so no trace keys are written even if older pages
            // exist.
            if(null == pageStatProvider){
                return;
            }

            // 将第0个元素的参数填进去
            Bundle pageParams = pageStatProvider.saveState();
            // Page keys pass through the mapper, so page_name becomes ac_page and module_name
            // becomes ac_ct, while from_column and from_column_position keep their names.
            addBundle(pageParams);

            // If the page manager has no session id yet, the null value is dropped and ac_trace is
            // absent.
            putValue(acTraceKey, BizLogPageManager.getInstance().getSessionId());

            // 遍历其他元素，填充溯源参数
            for (int i = 1; i < size && i <= MAX_CHAIN_DEPTH; ++i) {
                // spm 的值, 由"pageName.column.columnPosition"组成
                StringBuilder spmBuilder = new StringBuilder();

                // 取第i个page，填充溯源参数

                PageStatProvider pageF = pageChain.get(i);

                // Example for the chain [Detail, List, Home], where Detail's bundle has
                // from_column banner at position 3 and List's has from_column feed. At i=1 the
                // record gets ac_f1=List, ac_fc1=banner, ac_fcp1=3 and ac_spm1=List.banner.3. At
                // i=2 it gets ac_f2=Home, ac_fc2=feed and ac_spm2=Home.feed. A null entry at level
                // i skips that level.
                if(pageF != null){
                    Bundle bundleF = pageF.saveState();
                    if (null != bundleF) {
                        String pageName = bundleF.getString(pageNameKey);
                        if (!TextUtils.isEmpty(pageName)) {
                            spmBuilder.append(pageName);
                            // 填充f[n]
                            putValue("ac_f" + i, pageName);
                        }
                    }

                    // The column and position for level i come from the newer page i-1, naming the
                    // slot of page i that led to it. They are read even when page i's own bundle
                    // is null.
                    PageStatProvider pageFC = pageChain.get(i - 1);
                    if(pageFC != null){
                        Bundle bundleFC = pageFC.saveState();
                        if(null != bundleFC){
                            String columnName = bundleFC.getString(fromColumnKey);
                            int columnPosition = BundleUtils.getInt(bundleFC, fromColumnPositionKey);
                            if (!TextUtils.isEmpty(columnName)) {
                                spmBuilder.append("." + columnName);
                                // 填充fc[n]
                                putValue("ac_fc" + i, columnName);
                            }
                            if (columnPosition > 0) {
                                spmBuilder.append("." + columnPosition);
                                // 填充fcp[n]
                                putValue("ac_fcp" + i, columnPosition);
                            }
                        }

                        // ac_spm appears only when at least one part was found; with no page name
                        // it starts with a dot, e.g. .banner.3.
                        if (spmBuilder.length() > 0) {
                            putValue("ac_spm" + i, spmBuilder);
                        }

                    }
                }
            }

        }
    }

    /**
     * The mapper affects only addBundle; putValue still normalizes every key through the alias
     * table afterwards.
     */
    public static BizLogBuilder createWithMapper(KeyMapper mapper, String action) {
        return new BizLogBuilder(mapper, action, "stat");
    }

    /**
     * Standard record on the stat line with the default alias mapper.
     */
    public static BizLogBuilder map(String action) {
        return new BizLogBuilder(action, "stat");
    }

    /**
     * Same as map but passes the tech line to the recorder factory.
     */
    public static BizLogBuilder createTech(String action) {
        return new BizLogBuilder(action, "tech");
    }

    /**
     * Only CharSequence, Number and Boolean values are copied; nested bundles, arrays and
     * parcelables are skipped. A mapper returning null keeps the original key.
     */
    public BizLogBuilder addBundle(Bundle bundle) {
        if (bundle != null && bundle.size() > 0) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof CharSequence
                    || value instanceof Number
                    || value instanceof Boolean
                    ) {
                    if (keyMapper != null) {
                        String mappedKey = keyMapper.map(key);
                        if (mappedKey != null) {
                            key = mappedKey;
                        }
                    }
                    putValue(key, value);
                }
            }
        }
        return this;
    }

    /**
     * Values go through putValue unchanged, so a nested object is stored as its toString text and
     * null values are skipped.
     */
    public BizLogBuilder addJson(JSONObject extraJson) {
        if (extraJson != null && extraJson.size() > 0) {
            for (String key : extraJson.keySet()) {
                putValue(key, extraJson.get(key));
            }
        }
        return this;
    }

    /**
     * Null keys are skipped; other keys are turned into text with toString before normalization.
     */
    public BizLogBuilder addMap(Map map) {
        if (map != null && map.size() > 0) {
            for (Object key : map.keySet()) {
                if (key != null) {
                    putValue(key.toString(), map.get(key));
                }
            }
        }
        return this;
    }

    /**
     * Every value is stored as its toString text, and a null key, a null value or empty text adds
     * nothing. Keys are normalized first, so gameId and gid both land on game_id and the later
     * call wins; an empty key normalizes to null, which BizLogRecord.put ignores.
     */
    public BizLogBuilder putValue(String key, Object value) {

        if (key != null && value != null) {
            String valueStr = value.toString();
            if (!TextUtils.isEmpty(valueStr)) {
                bizLog.put(normalizeKey(key), valueStr);
            }
        }
        return this;
    }

    public BizLogBuilder putPairs(String... entries) {
        if (entries != null) {
            // Reads alternating key and value entries; a trailing key without a value is ignored,
            // e.g. (a, 1, b) adds only a=1.
            for (int i = 0; i + 1 < entries.length; i += 2) {
                if (entries[i] != null) {
                    putValue(entries[i], entries[i + 1]);
                }
            }
        }
        return this;
    }

    /**
     * The copy keeps the mapper and all current entries but takes no new page chain; later puts on
     * either builder do not affect the other.
     */
    public BizLogBuilder copy() {
        return new BizLogBuilder(keyMapper, bizLog.copyRecord());
    }

    /**
     * Returns a separate map, so edits to it do not reach the record.
     */
    public HashMap<String, String> getParams(){
        return bizLog.toHashMap();
    }

    /**
     * 异步提交记录
     */
    public void commitAsync() {

        // The forbidden check and the field filling both run on LogStatManager's executor, so the
        // caller's thread does no device or account lookups.
        LogStatManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (BizLogConfig.isForbidden(bizLog)) {
                    return;
                }
                commitLocal();
            }
        });
    }

    /**
     * 实时上传
     */
    public void commitRealTimeAsync() {

        // Same as commitAsync but hands the filled record to LogStatManager.add instead of
        // committing it locally.
        LogStatManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (BizLogConfig.isForbidden(bizLog)) {
                    return;
                }
                commitRealTime();
            }
        });
    }

    /**
     * Fields must be filled before commit so that the stored record carries them.
     */
    private void commitLocal() {
        fillCommonFields();
        bizLog.commit();
    }

    /**
     * 实时上传
     */
    private void commitRealTime() {
        fillCommonFields();

        LogStatManager.getInstance().add(bizLog);
    }

    /**
     * Direct bizLog.put calls skip key normalization, so these keys are stored exactly as written,
     * and a null value becomes an empty string in BizLogRecord.put.
     */
    private void fillCommonFields() {
        Application app = AppContext.getInstance().getApplication();

        String activity = AppForegroundMonitor.getInstance().getRoot();
        if (!TextUtils.isEmpty(activity)) {
            bizLog.put(recentRootKey, activity);
        }
        bizLog.put(acTimeKey, String.valueOf(System.currentTimeMillis()));

        // Logged before the session, device and common fields are added, so the line shows only
        // the event's own fields plus recent_root and ac_time.
        BizLogger.logInfo("BizLogBuilder beforeCommit: " + bizLog);

        putValue(acSessionIdKey, sessionId);

        bizLog.put("network", NetworkStateHelper.getNetworkState().getName());
        bizLog.put("imei", DensityUtil.getImei(app));
        bizLog.put("imsi", DensityUtil.getImsi(app));
        bizLog.put("mac", DensityUtil.getMacAddress(app));

        AccountService accountService = ServiceLocator.getAccountService();
        if (accountService != null) {
            bizLog.put("user_id", String.valueOf(accountService.getUserId()));
        }

        EngineFactoryProxy engineService = ServiceLocator.getEngineService();
        if (engineService != null) {
            bizLog.put("engine_version", engineService.getVersionName());
        }

        bizLog.put("foreground", String.valueOf(AppForegroundMonitor.getInstance().isAppForeground()));
        bizLog.put("activate", String.valueOf(AppLifecycleStat.getInstance().isActivated()));
        // Common params go in after the caller's fields, so a caller value under the same key,
        // such as version, is overwritten.
        bizLog.putAll(getCommonParams());

        // Runs after all common fields are set, so the listener sees them and may overwrite them.
        if (buildListener != null) {
            buildListener.onBuild(this);
        }

        // Stamped last so that it uses the final ac_action and ac_time.
        addUniqueLogId();

    }

    /**
     * Filled once on first use and reused for the rest of the process; device values read into it
     * are not refreshed later.
     */
    private static Map<String, String> commonParams;

    /**
     * Built under the class lock on the first call; later calls return the same map.
     */
    private static Map getCommonParams() {
        if (commonParams == null) {
            synchronized (BizLogBuilder.class) {
                if (commonParams == null) {
                    commonParams = new HashMap<>();
                    commonParams.put("platform", "android");

                    commonParams.put("package_name", "com.renlaro.app");
                    String appVersion = FormatUtils.normalizeUtf8OrEmpty("2.2.1.1");
                    if (TextUtils.isEmpty(appVersion)) {
                        appVersion = "2.2.1.1";
                    }
                    commonParams.put("version", appVersion);
                    commonParams.put("version_code", String.valueOf(2211));
                    commonParams.put("baseline", BaselineInfo.getBaseline());
                    commonParams.put("origin_version", BaselineInfo.getOriginVersion());
                    commonParams.put("origin_version_code", String.valueOf(BaselineInfo.getOriginVersionCode()));
                    commonParams.put("afu_upgrade", String.valueOf(BaselineInfo.isAfuUpgrade()));
                    commonParams.put("build", "201010180558");

                    commonParams.put("ch", ChannelIdProvider.getChannelId());
                    commonParams.put("os_id", DensityUtil.getAndroidId());

                    String ut = DensityUtil.getUtdid();
                    // ut_hash is the absolute value of String.hashCode of ut, so equal ut values
                    // always give equal hashes.
                    commonParams.put("ut", ut);
                    commonParams.put("ut_hash", String.valueOf(Math.abs((ut == null ? "" : ut).hashCode())));
                    commonParams.put("uuid", DensityUtil.getUuid());

                    Display display = DeviceInfo.getDisplay(AppContext.getInstance().getApplication());
                    // Without a display the resolution is reported as 0x0; otherwise as width x
                    // height, e.g. 1080x2340.
                    String resolution = display != null ? display.getWidth() + "x" + display.getHeight() : "0x0";
                    commonParams.put("resolution", resolution);

                    commonParams.put("brand", Build.BRAND);
                    commonParams.put("model", Build.MODEL);
                    commonParams.put("api_level", String.valueOf(Build.VERSION.SDK_INT));
                    commonParams.put("rom", Build.DISPLAY);
                    commonParams.put("cpu", DensityUtil.getCpuInfo());

                }
            }
        }
        return commonParams;
    }

    private BizLogBuilder addUniqueLogId() {
        // Example: action page_view at ac_time 12345 gives <uuid>_page_view_12345; a missing
        // action or time appears as the text null.
        String uniqueId = UUID.randomUUID().toString() + "_" + bizLog.get(acActionKey) + "_" + bizLog.get(acTimeKey);
        bizLog.put("unique_log_id", uniqueId);
        return this;
    }

    /**
     * 将key转换为标准key，没有对应别名时使用小写的key
     *
     * @param key original key to convert
     */
    private String normalizeKey(String key) {

        // An empty key returns null, which BizLogRecord.put ignores, so the value is dropped.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Example: GameID maps to game_id, AC_Page to ac_page, and an unknown Score falls back to
        // score.
        String acKey = mapKeyAlias(key);

        if (TextUtils.isEmpty(acKey)) {
            acKey = key.toLowerCase();
        }
        return acKey;
    }

    /**
     * This method converts keys to standard keys
     * <p>
     * case 1:
     * <pre>
     * alias table
     *
     * alias name     standard name
     * --------------------
     * gameid         game_id
     * game_id        game_id
     * </pre>
     * case 2:
     * 以"ac_"开头的key只转为小写
     *
     * @param key alias key element
     * @return standard key if exist, or <code>null</code>
     */
    private static String mapKeyAlias(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Matching ignores case, and the first branch that matches wins.
        String lowerKey = key.toLowerCase();

        // Keys already in the ac_ namespace are never remapped, so internal keys such as ac_f1 or
        // ac_spm2 pass through unchanged.
        if (lowerKey.startsWith("ac_")) {
            return lowerKey;
        }
        if ("gameid".equals(lowerKey)
            || "gid".equals(lowerKey)
            || gameIdKey.equals(lowerKey)) {
            return gameIdKey;
        }
        if ("contentid".equals(lowerKey)
            || contentIdKey.equals(lowerKey)) {
            return contentIdKey;
        }
        if ("fid".equals(lowerKey)
            || "forumid".equals(lowerKey)
            || forumIdKey.equals(lowerKey)
            || "boardid".equals(lowerKey)
            || "board_id".equals(lowerKey)) {
            return forumIdKey;
        }
        if ("topicid".equals(lowerKey)
            || topicIdKey.equals(lowerKey)) {
            return topicIdKey;
        }
        // These keys, like ad_position, ad_material, status and type below, map to their own
        // lowercase form, which matches normalizeKey's fallback.
        if (
            "keyword".equals(lowerKey)
                || "keyword_type".equals(lowerKey)
                || queryIdKey.equals(lowerKey)
            ) {
            return lowerKey;
        }
        if (
            "recid".equals(lowerKey)
                || "rec_id".equals(lowerKey)
                || "slotid".equals(lowerKey)
                || "slot_id".equals(lowerKey)
            ) {
            return recIdKey;
        }
        if (gamecommentIdKey.equals(lowerKey)) {
            return gamecommentIdKey;
        }
        // module_name, written into page bundles by BizLogPageManager, becomes ac_ct.
        if (moduleNameKey.equals(lowerKey)) {
            return acCtKey;
        }

        if (fromKey.equals(lowerKey)) {
            return acFromKey;
        }
        // page_name from a page bundle becomes ac_page.
        if (pageKey.equals(lowerKey)
            || pageNameKey.equals(lowerKey)
            ) {
            return acPageKey;
        }
        if (columnKey.equals(lowerKey)
            || "column_name".equals(lowerKey)
            ) {
            return acColumnKey;
        }
        if (positionKey.equals(lowerKey)
            || "column_position".equals(lowerKey)
            ) {
            return acPositionKey;
        }
        if (elementKey.equals(lowerKey)
            || "column_element_name".equals(lowerKey)
            ) {
            return acElementKey;
        }
        if (adPositionKey.equals(lowerKey)
            || adMaterialKey.equals(lowerKey)
            ) {
            return lowerKey;
        }
        if (actionKey.equals(lowerKey)) {
            return acActionKey;
        }
        if (statusKey.equals(lowerKey)
            || typeKey.equals(lowerKey)) {
            return lowerKey;
        }

        // null tells normalizeKey to fall back to the lowercase key and tells addBundle to keep
        // the key.
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns an independent builder via copy rather than a field-by-field Object clone.
        return copy();
    }

    /**
     * Returning null keeps the original key.
     */
    public interface KeyMapper {
        String map(String key);
    }

    public interface BuildListener {
        /**
         * Called on the commit executor thread with a builder whose common fields are already
         * filled.
         */
        void onBuild(@NonNull BizLogBuilder bizLogger);
    }

    /**
     * Delegates to the alias table, so bundle keys are mapped here and again in normalizeKey. The
     * second pass gives the same result, because every alias output is either an ac_ key or maps
     * to itself.
     */
    public static class DefaultKeyMapper implements KeyMapper {

        @Override
        public String map(String key) {
            return mapKeyAlias(key);
        }
    }

}
