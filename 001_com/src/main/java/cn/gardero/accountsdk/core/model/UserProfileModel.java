/*
 * Holds a signed-in user's profile and "need to set info" flag, both in memory and as JSON strings
 * in a SettingsStore. Each value comes either from the store (fetch=false) or from AccountApi
 * (fetch=true). A successful fetch writes the store first, then notifies the caller. Profile edits
 * and nickname suggestions run as WorkFlow chains of Work tasks. Every step in a chain writes into
 * one shared TaskResult, and the finish callback reports that object's code, message and data.
 */
package cn.gardero.accountsdk.core.model;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.gardero.accountsdk.base.taskpool.TaskMode;
import cn.gardero.accountsdk.base.taskpool.TaskPool;

import com.renlaro.app.libraries.channel.AccountApi;
import com.renlaro.app.libraries.channel.AvatarUrlResponse;
import com.renlaro.app.libraries.channel.ChannelLogger;
import com.renlaro.app.libraries.channel.NickNameSuggestion;
import com.renlaro.app.libraries.channel.ProfileListener;
import com.renlaro.app.libraries.channel.AccountResultCallback;
import com.renlaro.app.libraries.channel.SettingsStore;
import com.renlaro.app.libraries.channel.Supplier;
import com.renlaro.app.libraries.channel.UserProfileResponse;
import com.renlaro.app.libraries.channel.WorkFlow;
import com.renlaro.app.libraries.channel.Work;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileModel {

    private static final String PROFILE_CACHE_KEY = "ac_user_profile_disk_key";
    private static final String NEED_SET_INFO_CACHE_KEY = "ac_user_need_set_info_disk_key";

    private final String TAG = "UserProfileModel";

    /**
     * Last profile loaded from the store or from the server; null until one of those succeeds, and
     * reset by clearCache.
     */
    private UserProfile profile;
    private GetNeedSetInfo needSetInfo;
    private SettingsStore cache;

    public UserProfileModel(SettingsStore cache) {
        this.cache = cache;
    }

    /**
     * In-memory copies are dropped first and unconditionally. Because of the short-circuit &&, the
     * second helper is not called when the first returns false.
     */
    public boolean clearCache() {
        profile = null;
        needSetInfo = null;
        return clearProfileCache() && clearNeedSetInfoCache();
    }

    /**
     * Keys missing from the org.json object come back from the opt* getters as their defaults. A
     * null avatarUri, for example, is not stored, because put with a null value removes the key,
     * and it is read back as an empty string rather than null.
     */
    public void saveProfileToCache(UserProfile profile) {
        JSONObject data = new JSONObject();
        try {
            data.put("u_avatar", profile.avatarUri);
            data.put("u_nick_name", profile.nickName);
            data.put("login_name", profile.showName);
            data.put("mobile", profile.mobile);
            data.put("is_new_user", profile.isNewUser);
            data.put("user_nickname_en", profile.nickNameEn);
            data.put("gender", profile.gender);
            data.put("province_id", profile.provinceId);
            data.put("city_id", profile.cityId);
            data.put("summary", profile.summary);
            // Concatenating with "" stores the compact JSON text. The store's boolean result is
            // only logged, so a failed write is not reported to the caller.
            boolean result = cache.putSetting(PROFILE_CACHE_KEY, "" + data);
            if(ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "saveSessionToCache result:" + result + " , data:" + data);
            }
        } catch (JSONException e) {
            if(ChannelLogger.isEnabled()) {
                ChannelLogger.logError(TAG, "saveSessionToCache failed:" + e);
            }
        }
    }

    private boolean clearProfileCache() {
        boolean result = cache.hasSetting(PROFILE_CACHE_KEY);
        if(ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo(TAG, "clearSessionCache result:" + result);
        }
        return result;
    }

    /**
     * A missing or empty entry returns without touching the field, so an earlier profile stays in
     * place. Only unparsable text resets the profile to null.
     */
    private void readProfileFromCache() {
        String cacheData = cache.getSetting(PROFILE_CACHE_KEY, null);
        if(TextUtils.isEmpty(cacheData)) {
            return;
        }
        profile = new UserProfile();
        try {
            JSONObject data = new JSONObject(cacheData);
            profile.avatarUri = data.optString("u_avatar");
            profile.nickName = data.optString("u_nick_name");
            profile.showName = data.optString("login_name");
            profile.mobile = data.optString("mobile");
            // optBoolean and optInt give false and 0 when a key is absent or holds the wrong type,
            // so gender, province and city read as 0 for an entry that lacks them.
            profile.isNewUser = data.optBoolean("is_new_user");
            profile.nickNameEn = data.optString("user_nickname_en");
            profile.gender = data.optInt("gender");
            profile.provinceId = data.optInt("province_id");
            profile.cityId = data.optInt("city_id");
            profile.summary = data.optString("summary");
            if(ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "readSessionFromCache result:" + data);
            }
        } catch (Exception e) {
            profile = null;
        }
    }

    /**
     * With fetch=false the listener is called synchronously with the stored profile, possibly
     * null. With fetch=true it is called later from AccountApi's callback.
     */
    public void getProfile(boolean fetch, String sessionId, ProfileListener listener) {
        if (!fetch) {
            readProfileFromCache();
            listener.onProfile(profile);
            return;
        }
        fetchProfile(sessionId, listener);
    }

    /**
     * 获取Profile
     */
    private void fetchProfile(String sessionId, final ProfileListener listener) {
        AccountApi.getInstance().getBasicInfoByServiceTicket(sessionId, new AccountResultCallback<UserProfileResponse>() {
            @Override
            public void onResult(boolean success, int code, String message, @Nullable UserProfileResponse response) {
                if (success) {
                    // A success with no response body still yields a non-null profile: the four
                    // string fields are null, and the rest keep the UserProfile defaults.
                    UserProfile profile = new UserProfile();
                    if (response != null) {
                        profile.avatarUri = response.avatarUrl;
                        profile.nickName = response.nickname;
                        profile.mobile = response.mobile;
                        profile.showName = response.extraData;
                        profile.isNewUser = response.isNewUser;
                        profile.gender = response.genderId;
                        profile.cityId = response.cityId;
                        profile.provinceId = response.provinceId;
                        profile.summary = response.summery;
                        profile.nickNameEn = response.nicknameEn;
                    } else {
                        profile.avatarUri = null;
                        profile.nickName = null;
                        profile.showName = null;
                        profile.mobile = null;
                    }
                    // The field, the store and then the listener are updated in that order, so the
                    // listener can already read the new value through getCachedProfile.
                    UserProfileModel.this.profile = profile;
                    saveProfileToCache(profile);
                    listener.onProfile(profile);
                } else {
                    if(ChannelLogger.isEnabled()) {
                        ChannelLogger.logWarn("", "");
                    }
                    // On failure the in-memory and stored profiles are left as they were; only the
                    // listener sees null.
                    listener.onProfile(null);
                }
            }
        });
    }

    /**
     * The avatar step uses the bitmap when one is given; otherwise it uses fileId, as the Bitmap
     * constructor fixes fileId at -1. The nickname step is added only for a non-empty nickname.
     * The finish callback reports whatever the shared TaskResult holds at the end: code 1 with the
     * default message if no step failed, the server's code and message on a failure, and -9999 if
     * the call threw.
     */
    public void updateUserInfo(final String userId, final Bitmap bitmap, final long fileId, final String nickname,
                                 final int genderId, final int provinceIndex, final UpdateInfoCallback callback) {

        // Created once and captured by every supplier and by the finish callback, so all steps of
        // the flow read and write this same instance.
        final TaskResult result = new TaskResult();
        WorkFlow.Builder builder = new WorkFlow.Builder("UpdateUserInfoTaskExecutor");
        UploadAvatarTask uploadAvatarTask;
        if(bitmap != null) {
            uploadAvatarTask = new UploadAvatarTask(userId, bitmap, provinceIndex);
            builder.addWork(uploadAvatarTask).addValueWork(new Supplier() {
                @Override
                public TaskResult get() {
                    return result;
                }
            });
        } else {
            uploadAvatarTask = new UploadAvatarTask(userId, fileId, provinceIndex);
            builder.addWork(uploadAvatarTask).addValueWork(new Supplier() {
                @Override
                public TaskResult get() {
                    return result;
                }
            });
        }
        if (!TextUtils.isEmpty(nickname)){
            UpdateNickNameTask nickNameTask = new UpdateNickNameTask(userId, nickname, genderId, provinceIndex);
            builder.addWork(nickNameTask).addValueWork(new Supplier() {
                @Override
                public TaskResult get() {
                    return result;
                }
            });

            // Runs only when a nickname is sent, so without a nickname the flow has just the
            // avatar step and the stop work.
            builder.addParallelWorks(uploadAvatarTask);
        }
        // The stop work ends the chain, and the finish callback fires when the flow finishes, not
        // when each task finishes.
        builder.addSpecialWork(WorkFlow.createStopWork()).setFinishCallback(new WorkFlow.FinishCallback() {
            @Override
            public void onFinish(WorkFlow flow) {
                callback.onUpdateInfo(result.getCode(), result.getMessage());
            }
        }).build().start();
    }

    /**
     * Returns only the in-memory value and never reads the store.
     */
    public UserProfile getCachedProfile() {
        return profile;
    }

    /**
     * Reads the store only while the field is null. If the store is empty, each call tries again
     * and still returns null.
     */
    public UserProfile getProfileOrReadCache() {
        if (profile == null) {
            readProfileFromCache();
        }
        return profile;
    }

    /**
     * Mirrors getProfile: a store read with a synchronous callback, or a network fetch with a
     * later callback.
     */
    public void getNeedSetInfo(String sToken, boolean fetch, String userId, NeedSetInfoCallback callback) {
        if (!fetch) {
            readNeedSetInfoFromCache();
            callback.onNeedSetInfo(needSetInfo);
            return;
        }
        fetchNeedSetInfo(sToken,userId, callback);
    }

    /**
     * 获取是否需要设置信息
     */
    private void fetchNeedSetInfo(String sToken, String userId, final NeedSetInfoCallback callback) {
        AccountApi.getInstance().getNeedSetInfo(sToken,userId, new AccountResultCallback<GetNeedSetInfo>() {
            @Override
            public void onResult(boolean success, int code, String message, @Nullable GetNeedSetInfo response) {
                if (success) {
                    // A success without a body is treated as a default GetNeedSetInfo, so callers
                    // get a non-null object on any success.
                    if (response == null) {
                        response = new GetNeedSetInfo();
                    }
                    saveNeedSetInfoToCache(response);
                    // The callback runs before the field is set, so code inside onNeedSetInfo that
                    // reads needSetInfo still sees the previous value.
                    callback.onNeedSetInfo(response);
                    needSetInfo = response;
                } else {
                    if(ChannelLogger.isEnabled()) {
                        ChannelLogger.logWarn("", "");
                    }
                    callback.onNeedSetInfo(null);
                }

            }
        });
    }

    private void saveNeedSetInfoToCache(GetNeedSetInfo info) {
        JSONObject data = new JSONObject();
        try {
            data.put("uid", info.uid);
            data.put("isNeedSetInfo", info.isNeedSetInfo);
            boolean result = cache.putSetting(NEED_SET_INFO_CACHE_KEY, "" + data);
            if(ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "saveNeedSetInfoToCache result:" + result + " , data:" + data);
            }
        } catch (JSONException e) {
            if(ChannelLogger.isEnabled()) {
                ChannelLogger.logError(TAG, "saveNeedSetInfoToCache failed:" + e);
            }
        }
    }

    private boolean clearNeedSetInfoCache() {
        boolean result = cache.hasSetting(NEED_SET_INFO_CACHE_KEY);
        if(ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo(TAG, "clearNeedSetInfoCache result:" + result);
        }
        return result;
    }

    /**
     * As with the profile, a missing entry leaves the field unchanged, and only a parse error
     * clears it. A stored entry without "uid" yields uid 0 through optLong.
     */
    private void readNeedSetInfoFromCache() {
        String cacheData = cache.getSetting(NEED_SET_INFO_CACHE_KEY, null);
        if(TextUtils.isEmpty(cacheData)) {
            return;
        }
        needSetInfo = new GetNeedSetInfo();
        try {
            JSONObject data = new JSONObject(cacheData);
            needSetInfo.uid = data.optLong("uid");
            needSetInfo.isNeedSetInfo = data.optBoolean("isNeedSetInfo");
            if(ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "readNeedSetInfoFromCache result:" +data);
            }
        } catch (Exception e) {
            needSetInfo = null;
        }
    }

    /**
     * Single-step flow. The finish callback passes the result's code, message and data, and the
     * data is null unless the server call succeeded.
     */
    public void getSuggestInfo(String userId, SuggestInfoCallback callback) {
        final TaskResult<NickNameSuggestion> result = new TaskResult();
        WorkFlow.Builder builder = new WorkFlow.Builder("GetSuggestInfoTaskExecutor");
        builder.addWork(new GetSuggestInfoTask(userId)).addValueWork(new Supplier() {
            @Override
            public TaskResult get() {
                return result;
            }
        });
        builder.addSpecialWork(WorkFlow.createStopWork()).setFinishCallback(new WorkFlow.FinishCallback() {
            @Override
            public void onFinish(WorkFlow flow) {
                callback.onSuggestInfo(result.getCode(), result.getMessage(), result.getData());
            }
        }).build().start();
    }

    public interface UpdateInfoCallback {
        void onUpdateInfo(int code, String message);
    }

    public interface NeedSetInfoCallback {
        void onNeedSetInfo(GetNeedSetInfo needSetInfo);
    }

    public interface SuggestInfoCallback {
        void onSuggestInfo(int code, String message, NickNameSuggestion suggestInfo);
    }

    /**
     * Shared result of a WorkFlow. Code starts at 1, the same value a successful step writes, so
     * an untouched result reads as success.
     */
    class TaskResult<T> {
        int code = 1;
        String message = "";
        T data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }
    }

    /**
     *  异步上传头像并设置的Work task
     */
    class UploadAvatarTask extends Work<TaskResult> {
        final Bitmap bitmap;
        final String userId;
        final long fileId; //图片原始id，动态生成的图片传-1
        final int index;

        UploadAvatarTask(String user_id, Bitmap bitmap, int provinceIndex) {
            super("AsyncUploadWorkTask");
            this.userId = user_id;
            this.bitmap = bitmap;
            this.fileId = -1;
            this.index = provinceIndex;
        }

        UploadAvatarTask(String user_id, long fileId, int provinceIndex) {
            super("AsyncUploadWorkTask");
            this.userId = user_id;
            this.fileId = fileId;
            this.bitmap = null;
            this.index = provinceIndex;
        }

        /**
         * The server call runs on the NETWORK pool, so this method returns right away. The flow
         * learns the outcome only when succeed() or fail() is called from the network callback or
         * the catch block.
         */
        @Override
        protected int doWork(final TaskResult result) {
            TaskPool.execute(TaskMode.NETWORK, new Runnable() {
                @Override
                public void run() {
                    try {

                        AccountApi.getInstance().updateAvatarWithSuggestion(bitmap, fileId, userId, index, new AccountResultCallback<AvatarUrlResponse>() {
                            @Override
                            public void onResult(boolean success, int code, String message, @Nullable AvatarUrlResponse response) {
                                if (success) {
                                    result.setCode(1);
                                    succeed();
                                } else {
                                    result.setCode(code);
                                    result.setMessage(message);
                                    fail();
                                }
                            }
                        });
                    } catch (Exception e) {
                        if(ChannelLogger.isEnabled()) {
                            ChannelLogger.logWarn("AsyncUploadWorkTask", "run task error: ");
                            e.printStackTrace();
                        }
                        // -9999 marks a local exception from this step, as distinct from a code
                        // returned by the server.
                        result.setCode(-9999);
                        fail();
                    }
                }
            });

            // the result is reported later through succeed()/fail()
            return 3;
        }
    }

    /**
     *  更新昵称并设置的Work task
     */
    class UpdateNickNameTask extends Work<TaskResult> {
        /**
         * The field is named provinceId but holds the provinceIndex given to updateUserInfo, the
         * same value the avatar step sends as its index.
         */
        final String nickName;
        final String userId;
        final int gender;
        final int provinceId;

        UpdateNickNameTask(String userId, String nickName, int genderId, int provinceId) {
            super("AsyncUpdateNickNameWorkTask");
            this.nickName = nickName;
            this.userId = userId;
            this.gender = genderId;
            this.provinceId = provinceId;
        }

        @Override
        protected int doWork(final TaskResult result) {
            // The outcome is reported the same way as in the avatar task: succeed() or fail() runs
            // from the callback or the catch block.
            TaskPool.execute(TaskMode.NETWORK, new Runnable() {
                @Override
                public void run() {
                    try {
                        AccountApi.getInstance().updateNickName(userId, nickName, gender, provinceId, new AccountResultCallback() {
                            @Override
                            public void onResult(boolean success, int code, String message, @Nullable Object response) {
                                if (success) {
                                    // Writing 1 on success overwrites the shared result, so the
                                    // final code depends on which step writes last.
                                    result.setCode(1);
                                    succeed();
                                } else {
                                    result.setCode(code);
                                    result.setMessage(message);
                                    fail();
                                }
                            }
                        });
                    } catch (Exception e) {
                        if(ChannelLogger.isEnabled()) {
                            ChannelLogger.logWarn("AsyncUpdateNickNameWorkTask", "run task error: ");
                            e.printStackTrace();
                        }
                        result.setCode(-9999);
                        fail();
                    }
                }
            });
            // This return does not carry the outcome; the flow waits for succeed() or fail().
            return 3;
        }
    }

    /**
     * 获取昵称建议
     */
    class GetSuggestInfoTask extends Work<TaskResult<NickNameSuggestion>> {
        final String userId;

        GetSuggestInfoTask(String userId) {
            super("AsyncGetSuggestInfoWorkTask");
            this.userId = userId;
        }

        @Override
        protected int doWork(final TaskResult<NickNameSuggestion> result) {
            // Runs the server call on the NETWORK pool and reports through succeed() or fail(),
            // like the two tasks above.
            TaskPool.execute(TaskMode.NETWORK, new Runnable() {
                @Override
                public void run() {
                    try {
                        AccountApi.getInstance().getSuggestInfo(userId, new AccountResultCallback<NickNameSuggestion>() {
                            @Override
                            public void onResult(boolean success, int code, String message, @Nullable NickNameSuggestion response) {
                                if (success) {
                                    result.setCode(1);
                                    // The suggestion is stored only on success, so a failed call
                                    // leaves data null for the finish callback.
                                    result.setData(response);
                                    succeed();
                                } else {
                                    result.setCode(code);
                                    result.setMessage(message);
                                    fail();
                                }
                            }
                        });
                    } catch (Exception e) {
                        if(ChannelLogger.isEnabled()) {
                            ChannelLogger.logWarn("AsyncGetSuggestInfoWorkTask", "run task error: ");
                            e.printStackTrace();
                        }
                        // A thrown exception gives code -9999 with the default message and no
                        // data.
                        result.setCode(-9999);
                        fail();
                    }
                }
            });
            return 3;
        }
    }
}
