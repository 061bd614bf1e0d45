/*
 * Client for the profile endpoints on the CORE host, reached through a lazily created singleton.
 * Each method builds a request with a path and parameters, enqueues it, and adapts the response
 * for the caller's DataResultCallback. loadBasicInfo hands back the UserBasicInfo or turns a null
 * one into a failure. Every update method reports success as a Boolean that is true when the
 * response string is non-null. Server errors pass through unchanged.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import com.renlaro.app.mine.model.entity.UserBasicInfo;

public class UserApi {

    /**
     * The field is volatile so that a thread seeing a non-null instance also sees it fully
     * constructed, which the double-checked locking in getInstance relies on.
     */
    private static volatile UserApi instance;

    public static UserApi getInstance() {
        // The first check skips locking once the instance exists; the second, under the lock,
        // stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new UserApi();
                }
            }
        }
        return instance;
    }

    private UserApi() {

    }

    /**
     * 获取本人基础资料
     */
    public void loadBasicInfo(@NonNull final DataResultCallback<UserBasicInfo> callback) {
        HttpClient r = HttpClient.newRequest();
        r.setHost(ChannelHost.CORE);
        r.setPath("/client/1/user.getBasicInfoByTicket");
        r.enqueue(new DataResultCallback<UserBasicInfo>() {
            @Override
            public void onSuccess(UserBasicInfo result) {
                if (result == null) {
                    // Calls this wrapper's own onFailure, so the caller receives error code "0"
                    // with message "null result" instead of a null success.
                    onFailure("0", "null result");
                    return;
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // Errors are forwarded as received, including the "0" code produced above.
                callback.onFailure(errorCode, errorMsg);
            }
        });

    }


    /**
     * Records a usual location by city and province ids; the caller gets true on a non-null
     * response, false on null, or the server error.
     */
    public void updateUsualLocation(int cityId, int provinceId, DataResultCallback<Boolean> callback) {
        HttpClient r = HttpClient.newRequest();
        r.setHost(ChannelHost.CORE);
        r.setPath("/client/1/user.updateUsualLocation");
        // Both ids are sent as given, with no range check here.
        r.addParam("cityId", cityId);
        r.addParam("provinceId", provinceId);
        // The body is read as a String; only null versus non-null matters, mapped to false or
        // true, and its content is ignored.
        r.enqueue(new DataResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (s == null) {
                    callback.onSuccess(false);
                } else {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * 修改生日
     */
    public void updateBirthday(long birthday, DataResultCallback<Boolean> callback) {
        HttpClient r = HttpClient.newRequest();
        r.setHost(ChannelHost.CORE);
        r.setPath("/client/1/user.updateBrithday");
        // The long is sent unchanged under the key brithdayTime, with no unit conversion here.
        r.addParam("brithdayTime", birthday);
        r.enqueue(new DataResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (s == null) {
                    callback.onSuccess(false);
                } else {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * 修改签名
     */
    public void updateSummary(String summary, DataResultCallback<Boolean> callback) {
        HttpClient r = HttpClient.newRequest();
        r.setHost(ChannelHost.CORE);
        r.setPath("/client/1/user.updateSummary");
        // Text fields use addStringParam, while numeric ids and times use addParam.
        r.addStringParam("summary", summary);
        r.enqueue(new DataResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (s == null) {
                    callback.onSuccess(false);
                } else {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * 更改性别
     */
    public void updateGender(int gender, DataResultCallback<Boolean> callback) {
        HttpClient r = HttpClient.newRequest();
        r.setHost(ChannelHost.CORE);
        r.setPath("/client/1/user.setGender");
        // The gender int goes out as genderId without validation; the path is setGender rather
        // than an update path.
        r.addParam("genderId", gender);
        r.enqueue(new DataResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (s == null) {
                    callback.onSuccess(false);
                } else {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * Follows the same pattern as the other updates, posting the new nickname to updateNickname.
     */
    public void updateNickname(String nickname, DataResultCallback<Boolean> callback) {
        HttpClient r = HttpClient.newRequest();
        r.setHost(ChannelHost.CORE);
        r.setPath("/client/1/user.updateNickname");
        r.addStringParam("nickname", nickname);
        r.enqueue(new DataResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (s == null) {
                    callback.onSuccess(false);
                } else {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * Sends the given nickname as nicknameEn to a separate path from updateNickname.
     */
    public void updateNicknameEn(String nickname, DataResultCallback<Boolean> callback) {
        HttpClient r = HttpClient.newRequest();
        r.setHost(ChannelHost.CORE);
        r.setPath("/client/1/user.updateNicknameEn");
        r.addStringParam("nicknameEn", nickname);
        r.enqueue(new DataResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (s == null) {
                    callback.onSuccess(false);
                } else {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * 更改头像
     */
    public void updateAvatar(String avatarUrl, DataResultCallback<Boolean> callback) {
        HttpClient r = HttpClient.newRequest();
        r.setHost(ChannelHost.CORE);
        r.setPath("/client/1/user.updateAvatar");
        // The avatar is sent as a URL string, and uploading the image is not part of this call.
        r.addStringParam("avatarUrl", avatarUrl);
        r.enqueue(new DataResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (s == null) {
                    callback.onSuccess(false);
                } else {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }
}
