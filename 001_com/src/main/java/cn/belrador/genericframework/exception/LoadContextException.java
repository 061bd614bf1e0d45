/*
 * Checked exception raised when building a module's Resources, theme or inflater fails;
 * ModuleContext and ModuleContextLoader wrap reflection errors as its cause.
 */
package cn.belrador.genericframework.exception;

/**
 * 加载Context信息错误
 */

public class LoadContextException extends Exception {

    public LoadContextException() {
    }

    public LoadContextException(String detailMessage) {
        super(detailMessage);
    }

    public LoadContextException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public LoadContextException(Throwable throwable) {
        super(throwable);
    }
}
