/*
 * Wraps an Android Bundle and exposes each put as a method returning the builder, so values can be
 * added in one chained expression and then taken out with getBundle. A few puts need a minimum API
 * level and are skipped without error on older devices. getStringOrDefault reads back a String,
 * falling back when the bundle or the value is missing.
 */
package cn.gardero.accountsdk.base.util;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;

public class BundleBuilder {

    /**
     * All puts write into this one Bundle. It is null only if the wrapping constructor was given
     * null; in that case every put method throws NullPointerException and only getStringOrDefault
     * still works.
     */
    private Bundle bundle;

    public BundleBuilder() {
        this.bundle = new Bundle();
    }

    public BundleBuilder(Bundle bundle) {
        // Wraps the caller's bundle rather than copying it, so puts through this builder change
        // that same object.
        this.bundle = bundle;
    }

    /**
     * Returns the live instance, so later puts on the builder still show up in the returned
     * bundle.
     */
    public Bundle getBundle() {
        return bundle;
    }

    public BundleBuilder putAll(Bundle bundle) {
        // Copies every mapping of the argument, replacing existing values that have the same keys.
        this.bundle.putAll(bundle);
        return this;
    }

    public BundleBuilder putAll(PersistableBundle bundle) {
        // Below LOLLIPOP the mappings are dropped silently and the builder is still returned, so
        // callers cannot tell the put was skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.bundle.putAll(bundle);
        }
        return this;
    }

    public BundleBuilder putBinder(String key, IBinder b) {
        // Binders are stored only from JELLY_BEAN_MR2 on; on older levels the key is simply absent
        // afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.bundle.putBinder(key, b);
        }
        return this;
    }

    public BundleBuilder putBoolean(String key, boolean value) {
        // As in any Bundle, putting a key that already exists replaces the old value, whatever its
        // type.
        bundle.putBoolean(key, value);
        return this;
    }


    public BundleBuilder putBooleanArray(String key, boolean[] value) {
        bundle.putBooleanArray(key, value);
        return this;
    }

    public BundleBuilder putBundle(String key, Bundle value) {
        bundle.putBundle(key, value);
        return this;
    }

    public BundleBuilder putByte(String key, byte value) {
        bundle.putByte(key, value);
        return this;
    }

    public BundleBuilder putByteArray(String key, byte[] value) {
        bundle.putByteArray(key, value);
        return this;
    }

    public BundleBuilder putChar(String key, char value) {
        bundle.putChar(key, value);
        return this;
    }

    public BundleBuilder putCharArray(String key, char[] value) {
        bundle.putCharArray(key, value);
        return this;
    }

    public BundleBuilder putCharSequence(String key, CharSequence value) {
        bundle.putCharSequence(key, value);
        return this;
    }

    public BundleBuilder putCharSequenceArray(String key, CharSequence[] value) {
        bundle.putCharSequenceArray(key, value);
        return this;
    }

    public BundleBuilder putCharSequenceArrayList(String key, ArrayList<CharSequence> value) {
        bundle.putCharSequenceArrayList(key, value);
        return this;
    }

    public BundleBuilder putFloat(String key, float value) {
        bundle.putFloat(key, value);
        return this;
    }

    public BundleBuilder putFloatArray(String key, float[] value) {
        bundle.putFloatArray(key, value);
        return this;
    }

    public BundleBuilder putIntegerArrayList(String key, ArrayList<Integer> value) {
        bundle.putIntegerArrayList(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    public BundleBuilder putParcelableArray(String key, Parcelable[] value) {
        bundle.putParcelableArray(key, value);
        return this;
    }

    /**
     * Accepts a list of any Parcelable subtype, such as ArrayList<Bundle>.
     */
    public BundleBuilder putParcelableArrayList(String key, ArrayList<? extends Parcelable>
            value) {
        bundle.putParcelableArrayList(key, value);
        return this;
    }

    public BundleBuilder putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public BundleBuilder putShort(String key, short value) {
        bundle.putShort(key, value);
        return this;
    }

    public BundleBuilder putShortArray(String key, short[] value) {
        bundle.putShortArray(key, value);
        return this;
    }

    public BundleBuilder putSize(String key, Size value) {
        // Size and SizeF need LOLLIPOP; below it neither value is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bundle.putSize(key, value);
        }
        return this;
    }

    public BundleBuilder putSizeF(String key, SizeF value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bundle.putSizeF(key, value);
        }
        return this;
    }

    public BundleBuilder putSparseParcelableArray(String key, SparseArray<? extends Parcelable>
            value) {
        bundle.putSparseParcelableArray(key, value);
        return this;
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putStringArrayList(String key, ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
        return this;
    }

    public BundleBuilder putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
        return this;
    }

    public BundleBuilder putDouble(String key, double value) {
        bundle.putDouble(key, value);
        return this;
    }

    public BundleBuilder putDoubleArray(String key, double[] value) {
        bundle.putDoubleArray(key, value);
        return this;
    }

    public BundleBuilder putIntArray(String key, int[] value) {
        bundle.putIntArray(key, value);
        return this;
    }

    public BundleBuilder putLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public BundleBuilder putLongArray(String key, long[] value) {
        bundle.putLongArray(key, value);
        return this;
    }

    /**
     * 读取字符串，Bundle 或值为空时返回默认值。
     *
     * @return String
     */
    public String getStringOrDefault(String key, String defaultValue) {
        // Unlike the put methods, this read tolerates a wrapped null bundle.
        if (bundle == null) {
            return defaultValue;
        }
        String value = bundle.getString(key);
        // getString gives null for a missing key, a stored null or a non-String value, so after
        // putInt("k", 1) a call with default "x" returns "x".
        if (value == null) {
            return defaultValue;
        }
        return value;
    }
}
