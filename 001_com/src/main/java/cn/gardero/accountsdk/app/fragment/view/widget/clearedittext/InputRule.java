package cn.gardero.accountsdk.app.fragment.view.widget.clearedittext;

/**
 * 输入框规则
 */

public abstract class InputRule {

    private Callback callback;

    /**
     * The private no-arg constructor forces subclasses to pass a callback.
     */
    private InputRule() {}

    public InputRule(Callback callback) {
        this.callback = callback;
    }

    /**
     * @param cs 校验文本
     * @return 校验结果 true = 通过
     */
    public boolean validate(CharSequence cs) {
        // Each call fires exactly one of onError or onSuccess. The callback must not be null here.
        if (isInvalid(cs)) {
            callback.onError(getMessage());
            return false;
        }
        callback.onSuccess();
        return true;
    }

    /**
     * 判断是否校验非法
     *
     * @param cs 校验文本
     * @return true = is invalid
     */
    public abstract boolean isInvalid(CharSequence cs);

    /**
     * @return 校验非法时 error message
     */
    public abstract CharSequence getMessage();

    /**
     * 监听校验事件
     */
    public interface Callback {

        /**
         * 校验成功时调用
         */
        void onSuccess();

        /**
         * 校验失败时调用
         *
         * @param message 原因
         */
        void onError(CharSequence message);

    }
}
