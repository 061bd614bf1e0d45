package cn.gardero.accountsdk.library.network.stat;

import android.util.SparseArray;

import com.renlaro.app.libraries.channel.LogUtils;

/**
 * One statistics record of the account SDK: an event id, a category and numbered fields. The SDK's
 * statistics service is not part of this build, so a committed record goes to the SDK log.
 */
public class StatBuilder {

    private static final String TAG = "BG-STAT";

    private final int id;
    private StatCategory category = StatCategory.TECH;
    private final SparseArray<Object> fields = new SparseArray<>();

    private StatBuilder(int id) {
        this.id = id;
    }

    public static StatBuilder create(int id) {
        return new StatBuilder(id);
    }

    public StatBuilder category(StatCategory category) {
        this.category = category;
        return this;
    }

    public StatBuilder put(int index, Object value) {
        fields.put(index, value);
        return this;
    }

    public void commit() {
        LogUtils.debug(TAG, id, category, fields);
    }
}
