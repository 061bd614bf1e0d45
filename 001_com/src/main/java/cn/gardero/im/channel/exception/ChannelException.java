/*
 * A checked exception that carries an integer error code and an optional handler name.
 * Constructors that receive a cause but no usable code copy the code from the cause when the cause
 * is itself a ChannelException, and otherwise use the fixed code 311. fillStatEvent writes the
 * message, the code and the toString summary into an analytics builder. It attaches the cause's
 * stack trace only while a process-wide static counter is below MAX_TRACE_STAT_TIME.
 */
package cn.gardero.im.channel.exception;

import android.util.Log;

import com.renlaro.app.libraries.channel.Analytics;

public class ChannelException extends Exception {
    public static final Integer ERROR_CODE_SSL_CERTIFICATE_EXCEPTION = 0;
    public static final Integer ERROR_CODE_SSL_IO_EXCEPTION = 1;
    public static final Integer ERROR_CODE_SSL_KEYSTORE_EXCEPTION = 2;
    public static final Integer ERROR_CODE_SSL_NO_SUCH_ALGORITHM_EXCEPTION = 3;
    public static final Integer ERROR_CODE_SSL_KEY_MANAGEMENT_EXCEPTION = 4;
    public static final Integer ERROR_CODE_SSL_UNKNOWN_EXCEPTION = 5;
    private static final int MAX_TRACE_STAT_TIME = 2;
    private static final long serialVersionUID = 1L;
    /**
     * Shared by all instances and never reset, so only the first two fillStatEvent calls with a
     * cause ever attach a stack trace.
     */
    private static int sTraceStatTime;

    // region 变量声明
    protected String handlerName;
    protected int code;
    // endregion

    public ChannelException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public ChannelException(String msg, Throwable cause) {
        // Passes -1 so that the three-argument constructor derives the code from the cause.
        this(-1, msg, cause);
    }

    public ChannelException(int code, String msg, Throwable cause) {
        super(msg, cause);
        // A negative code means "derive it". For example, code -1 with a ChannelException cause of
        // code 4 gives 4, and code -1 with an IOException cause gives 311.
        if (code < 0) {
            if (cause instanceof ChannelException) {
                this.code = ((ChannelException) cause).getCode();
            } else {
                this.code = 311;
            }
        } else {
            this.code = code;
        }
    }

    public ChannelException(Throwable cause) {
        super(cause);
        if (cause instanceof ChannelException) {
            this.code = ((ChannelException) cause).getCode();
        } else {
            this.code = 311;
        }
    }

    /**
     * Unlike the three-argument form, the code is stored as given, even when it is negative.
     */
    public ChannelException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getHandlerName() {
        return handlerName;
    }

    /**
     * Returns this, so the handler name can be set inline while the exception is built and thrown.
     */
    public ChannelException setHandlerName(String handlerName) {
        this.handlerName = handlerName;
        return this;
    }

    public void fillStatEvent(Analytics.Builder event) {
        if (event == null) {
            return;
        }

        event.put("message", getMessage());
        event.put("k1", getCode());
        event.put("k2", toString());

        // The stack trace is the largest field, so it is sent only for the first
        // MAX_TRACE_STAT_TIME events that have a cause.
        if (getCause() != null && sTraceStatTime < MAX_TRACE_STAT_TIME) {
            event.put("k3", Log.getStackTraceString(getCause()));
            sTraceStatTime++;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ChannelException{");
        builder.append("code=").append(code);
        builder.append(", msg='").append(getMessage()).append("'");
        // handlerName is left out when null; the cause is summarised by class name and message,
        // not by its trace.
        if (handlerName != null) {
            builder.append(", handlerName='").append(handlerName).append("'");
        }
        Throwable cause = getCause();
        if (cause != null) {
            builder.append(", cause='").append(cause.getClass().getName()).append("'");
            builder.append(", causeMsg='").append(cause.getMessage()).append("'");
        }
        builder.append("}");
        return builder.toString();
    }
}
