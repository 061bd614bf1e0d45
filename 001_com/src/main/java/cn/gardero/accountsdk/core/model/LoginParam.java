/*
 * Describes one login request: the chosen LoginType, fixed at construction, whether the user
 * started it by hand, the account and password, the calling app's package and display names, a
 * service ticket and a string map of extra provider values. The extra getters and setters use the
 * same k_ key strings as LoginInfo and return an empty string for absent or null values.
 * writeToParcel and the Parcel constructor must write and read fields in one matching order.
 */
package cn.gardero.accountsdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class LoginParam implements Parcelable {
    public boolean isUserManual = false;
    public @Nullable LoginType lastLoginType;

    public Map<String, String> extraParams = new HashMap<>();

    /**
     * 本次登录的方式
     */
    public final LoginType loginType;

    public static final String PARAM_KEY_CODE = "k_code";
    public static final String PARAM_KEY_TOKEN = "k_token";
    public static final String PARAM_KEY_OPEN_ID = "k_open_id";
    public static final String PARAM_KEY_VENDOR = "k_vendor";
    public static final String PARAM_KEY_AUTH_TYPE = "k_auth_type";

    /**
     * 登录 App 包名
     */
    @NonNull public String loginPkgName;

    /**
     * 登录 App 显示名
     */
    @NonNull public String loginAppName;

    /**
     * ServiceTicket
     */
    public String serviceTicket;

    /**
     * 登录账号
     */
    public String account;

    /**
     * 登录密码
     */
    public String passwd;

    /**
     * The login type cannot change after construction; only this constructor and the Parcel
     * constructor assign it.
     */
    public LoginParam(LoginType loginType) {
        this.loginType = loginType;
    }

    public void setExtraCode(String code) {
        extraParams.put(PARAM_KEY_CODE, code);
    }

    @NonNull
    public String getExtraCode() {
        String value = extraParams.get(PARAM_KEY_CODE);
        // An empty string stands for both a missing key and a null value.
        return value == null ? "" : value;
    }

    public void setExtraToken(String token) {
        extraParams.put(PARAM_KEY_TOKEN, token);
    }

    @NonNull
    public String getExtraToken() {
        String value = extraParams.get(PARAM_KEY_TOKEN);
        return value == null ? "" : value;
    }

    public void setExtraOpenId(String openId) {
        extraParams.put(PARAM_KEY_OPEN_ID, openId);
    }

    @NonNull
    public String getExtraOpenId() {
        String value = extraParams.get(PARAM_KEY_OPEN_ID);
        return value == null ? "" : value;
    }

    public void setExtraVendor(String vendor) {
        extraParams.put(PARAM_KEY_VENDOR, vendor);
    }

    @NonNull
    public String getExtraVendor() {
        String value = extraParams.get(PARAM_KEY_VENDOR);
        return value == null ? "" : value;
    }

    public void setExtraAuthType(String authType) {
        extraParams.put(PARAM_KEY_AUTH_TYPE, authType);
    }

    @NonNull
    public String getExtraAuthType() {
        String value = extraParams.get(PARAM_KEY_AUTH_TYPE);
        return value == null ? "" : value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the login type ordinal (-1 for null), the manual flag as one byte, the map size
        // and then each key and value, and finally the five strings. The Parcel constructor
        // depends on this exact order.
        dest.writeInt(this.loginType == null ? -1 : this.loginType.ordinal());
        dest.writeByte(isUserManual ? (byte)1 : (byte)0);
        dest.writeInt(this.extraParams.size());
        for(Map.Entry<String,String> entry : this.extraParams.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(this.serviceTicket);
        dest.writeString(this.account);
        dest.writeString(this.passwd);
        dest.writeString(this.loginPkgName);
        dest.writeString(this.loginAppName);
    }

    /**
     * Mirrors writeToParcel step by step. Because loginType is final, it must be assigned here
     * from the decoded ordinal.
     */
    protected LoginParam(Parcel in) {
        int tmpLoginType = in.readInt();
        this.loginType = tmpLoginType == -1 ? null : LoginType.values()[tmpLoginType];
        this.isUserManual = in.readByte() != 0;
        int extraParamsSize = in.readInt();
        // The map is sized from the written count; for example, a count of 2 reads four strings in
        // turn, key then value twice.
        this.extraParams = new HashMap<>(extraParamsSize);
        for(int i = 0; i < extraParamsSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.extraParams.put(key, value);
        }
        this.serviceTicket = in.readString();
        this.account = in.readString();
        this.passwd = in.readString();
        this.loginPkgName = in.readString();
        this.loginAppName = in.readString();
    }

    public static final Creator<LoginParam> CREATOR = new Creator<LoginParam>() {
        @Override
        public LoginParam createFromParcel(Parcel source) {return new LoginParam(source);}

        @Override
        public LoginParam[] newArray(int size) {return new LoginParam[size];}
    };
}
