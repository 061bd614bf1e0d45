/*
 * Carries pull-up login parameters: a channel string, an integer game id, a login type string and
 * a package string. It can be passed between Android components as a Parcelable. writeToParcel
 * writes the fields in one fixed order and the Parcel constructor reads them back in that order.
 * CREATOR is the entry point Android uses to rebuild instances.
 */
package cn.gardero.accountsdk.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

import com.renlaro.app.libraries.channel.BaseModel;

public class PullupParam extends BaseModel implements Parcelable {
    @SerializedName(value = "ch")
    @Expose
    private String ch;

    @SerializedName(value = "gameId")
    @Expose
    private int gameId;

    @SerializedName(value = "loginType")
    @Expose
    private String loginType;

    @SerializedName(value = "pkg")
    @Expose
    private String pkg;

    public PullupParam() {}

    public String getCh() {
        return ch;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order ch, gameId, loginType, pkg must match the reads in the Parcel constructor;
        // reordering either side shifts every field into the wrong slot.
        dest.writeString(this.ch);
        dest.writeInt(this.gameId);
        dest.writeString(this.loginType);
        dest.writeString(this.pkg);
    }

    protected PullupParam(Parcel in) {
        this.ch = in.readString();
        this.gameId = in.readInt();
        this.loginType = in.readString();
        this.pkg = in.readString();
    }

    public static final Creator<PullupParam> CREATOR = new Creator<PullupParam>() {
        @Override
        public PullupParam createFromParcel(Parcel source) {
            return new PullupParam(source);
        }

        @Override
        public PullupParam[] newArray(int size) {
            return new PullupParam[size];
        }
    };
}
