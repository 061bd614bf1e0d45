// Stand-in for the data-binding runtime (android.databinding 3.x), which is not served at a usable
// version.
package android.databinding;

/**
 * A boolean that notifies its callbacks when it changes.
 */
public class ObservableBoolean extends BaseObservable {
    private boolean mValue;

    public ObservableBoolean(boolean value) {
        mValue = value;
    }

    public ObservableBoolean() {
    }

    public boolean get() {
        return mValue;
    }

    public void set(boolean value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
