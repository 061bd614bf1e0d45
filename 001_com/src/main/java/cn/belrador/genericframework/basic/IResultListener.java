package cn.belrador.genericframework.basic;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Receives the result Bundle a page sets before it closes. It travels inside Bundles and
 * Parcelables; within the process a parcelled listener is handed back as the same object.
 */
public abstract class IResultListener implements Parcelable {
    private static final HashMap<Integer, IResultListener> PARCELLED = new HashMap<>();

    private Bundle resultBundle;

    public abstract void onResult(Bundle bundle);

    public void setResultBundle(Bundle bundle) {
        this.resultBundle = bundle;
    }

    public void performOnResult() {
        onResult(resultBundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int key = System.identityHashCode(this);
        synchronized (PARCELLED) {
            PARCELLED.put(key, this);
        }
        dest.writeInt(key);
    }

    public static final Creator<IResultListener> CREATOR = new Creator<IResultListener>() {
        @Override
        public IResultListener createFromParcel(Parcel source) {
            synchronized (PARCELLED) {
                return PARCELLED.remove(source.readInt());
            }
        }

        @Override
        public IResultListener[] newArray(int size) {
            return new IResultListener[size];
        }
    };
}
