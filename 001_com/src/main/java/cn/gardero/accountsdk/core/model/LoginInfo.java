/*
 * Carries the result of one login: user id, account, login type, the app that logged in, its
 * service ticket, a new-account flag, the login time and a string map of extra provider values.
 * Typed setters and getters over that map share the k_ key constants. Each getter returns an empty
 * string when its key is absent or mapped to null. The object moves between components either
 * inside a Bundle, through toBundle and toObject, or as a Parcelable whose writer and Parcel
 * constructor must keep one field order.
 */
package cn.gardero.accountsdk.core.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class LoginInfo implements Parcelable {

    public static final String PARAM_KEY_CODE = "k_code";

    public static final String PARAM_KEY_TOKEN = "k_token";

    public static final String PARAM_KEY_OPEN_ID = "k_open_id";

    public static final String PARAM_KEY_VENDOR = "k_vendor";

    public static final String PARAM_KEY_AUTH_TYPE = "k_auth_type";

    /**
     * 用户 ID
     */
    public long userId = 0;
    /**
     * 账号
     */
    public String account;

    /**
     * 本次登录的方式
     */
    public LoginType loginType;

    /**
     * 登录 App 包名
     */
    @NonNull
    public String loginPkgName;

    /**
     * 登录 App 显示名
     */
    @NonNull
    public String loginAppName;

    /**
     * ServiceTicket
     */
    public String serviceTicket;

    public boolean isNewAccount;
    public long loginTime;

    /**
     * Keyed by the PARAM_KEY_ constants, though any other keys put here also travel through the
     * Parcel form.
     */
    public Map<String, String> extraParams = new HashMap<>();

    public LoginInfo() {
    }

    public void setExtraCode(String code) {
        extraParams.put(PARAM_KEY_CODE, code);
    }

    @NonNull
    public String getExtraCode() {
        String value = extraParams.get(PARAM_KEY_CODE);
        // A missing key and an explicit null value both give an empty string, so callers cannot
        // tell the two apart.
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

    /**
     * True only for a freshly created account reached via WECHAT or QQ; for example, a new PHONE
     * account gives false.
     */
    public boolean isNewThirdPartyLogin() {
        return isNewAccount && (loginType == LoginType.WECHAT || loginType == LoginType.QQ);
    }

    /**
     * Writes four core fields under flat keys and also the whole object as a Parcelable under
     * loginInfo. loginType must be non-null here, because its typeName is read.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putLong("user_id", userId);
        bundle.putString("serviceTicket", serviceTicket);
        bundle.putBoolean("isNewAccount", isNewAccount);
        bundle.putString("accountType", loginType.typeName());

        bundle.putParcelable("loginInfo", this);

        return bundle;
    }

    /**
     * A null bundle gives an empty LoginInfo with userId 0. A bundle holding loginInfo returns
     * that parceled object as is. Only otherwise are the flat keys read, and a missing or unknown
     * accountType becomes USER_ID through toLoginType.
     */
    public static LoginInfo toObject(Bundle bundle) {
        LoginInfo loginInfo = new LoginInfo();
        if (bundle == null) {
            return loginInfo;
        }

        if(bundle.containsKey("loginInfo")){
            return bundle.getParcelable("loginInfo");
        }

        loginInfo.userId = bundle.getLong("user_id");
        loginInfo.serviceTicket = bundle.getString("serviceTicket");
        loginInfo.isNewAccount = bundle.getBoolean("isNewAccount");
        loginInfo.loginType = LoginType.toLoginType(bundle.getString("accountType"));
        return loginInfo;
    }

    @Override
    public String toString() {
        return "ucid:" +
            userId +
            ", serviceTicket:" +
            serviceTicket +
            ", isNewAccount:" +
            isNewAccount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.account);
        // The enum ordinal is stored, with -1 for null, so reordering LoginType constants changes
        // what earlier parcels decode to.
        dest.writeInt(this.loginType == null ? -1 : this.loginType.ordinal());
        dest.writeString(this.loginPkgName);
        dest.writeString(this.loginAppName);
        dest.writeString(this.serviceTicket);
        dest.writeByte(isNewAccount ? (byte)1 : (byte)0);
        dest.writeLong(this.loginTime);
        // The size is written before the pairs so the reader knows how many key and value strings
        // follow.
        dest.writeInt(this.extraParams.size());
        for(Map.Entry<String,String> entry : this.extraParams.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so any change on one side must
     * be mirrored on the other.
     */
    protected LoginInfo(Parcel in) {
        this.userId = in.readLong();
        this.account = in.readString();
        int tmpLoginType = in.readInt();
        // Decodes the stored ordinal; for example, a stored 4 becomes WECHAT, the fifth constant,
        // and -1 becomes null.
        this.loginType = tmpLoginType == -1 ? null : LoginType.values()[tmpLoginType];
        this.loginPkgName = in.readString();
        this.loginAppName = in.readString();
        this.serviceTicket = in.readString();
        this.isNewAccount = in.readByte() != 0;
        this.loginTime = in.readLong();
        int extraParamsSize = in.readInt();
        this.extraParams = new HashMap<>(extraParamsSize);
        for(int i = 0; i < extraParamsSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.extraParams.put(key, value);
        }
    }

    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {
        @Override
        public LoginInfo createFromParcel(Parcel source) {return new LoginInfo(source);}

        @Override
        public LoginInfo[] newArray(int size) {return new LoginInfo[size];}
    };
}
