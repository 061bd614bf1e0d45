/*
 * Carries an error code and message, set through a constructor or chainable setters, and passes
 * them across processes as a Parcelable.
 */
package cn.gardero.im.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorInfo implements Parcelable {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    /**
     * Returns this so calls can chain, as in new ErrorInfo().setCode(code).setMessage(text).
     */
    public ErrorInfo setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ErrorInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes code and then message, and the Parcel constructor reads them in the same order.
        dest.writeInt(this.code);
        dest.writeString(this.message);
    }

    /**
     * Leaves code at 0 and message null until they are set.
     */
    public ErrorInfo() {
    }

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    protected ErrorInfo(Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
    }

    @Override
    public String toString() {
        return "ErrorInfo{" +
            "code=" + code +
            ", message='" + message + '\'' +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the framework rebuild ErrorInfo objects and arrays from a Parcel.
     */
    public static final Creator<ErrorInfo> CREATOR = new Creator<ErrorInfo>() {
        @Override
        public ErrorInfo createFromParcel(Parcel source) {
            return new ErrorInfo(source);
        }

        @Override
        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };
}
