/*
 * Outcome object made of an integer code, where 0 means success and negative values name kinds of
 * failure, plus a message, an optional throwable and trace, and a nested ChannelResult of flags
 * and extras. Static factories pair a failure code with a message built from a path or from text.
 * fastjson annotations keep isSuccess, the throwable and ChannelResult's enabled flag out of
 * serialized output.
 */
package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

public class Result {

    public static final int SUCCESS_CODE = 0;

    /**
     * Codes run from -1 to -12 but are not declared in order: -11 sits between -5 and -6. Also,
     * -5, -6 and -11 have no factory method here.
     */
    public static final int FILE_NOT_FOUND = -1;
    public static final int FILE_NOT_ACCESSIBLE = -2;
    public static final int FORMAT_INCORRECT = -3;
    public static final int UNKNOWN_ERROR = -4;
    public static final int CODE_IO_ERROR = -5;
    public static final int CODE_PARSE_ERROR = -11;
    public static final int CODE_WRITE_ERROR = -6;
    public static final int NOT_WRITE = -7;
    public static final int NOT_CHECKED = -8;
    public static final int ALREADY_WRITTEN = -9;
    public static final int INVALID_MESSAGE = -10;
    public static final int FILE_HAS_COMMENT = -12;


    public static final String MESSAGE_SUCCESS = "success";

    private int code;
    private String message;
    /**
     * Initialized in the field declaration, so every constructor, including the error ones, starts
     * with an empty ChannelResult rather than null.
     */
    private ChannelResult channelResult = new ChannelResult();
    private Throwable throwable;


    /**
     * Set only through setTrace; no constructor fills it.
     */
    private String trace;

    public Result() {
        code = SUCCESS_CODE;
        message = MESSAGE_SUCCESS;
    }

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Result(int code, String message, Throwable throwable) {
        this.code = code;
        this.message = message;
        this.throwable = throwable;
    }

    public static Result fileNotFound(String path, Throwable throwable) {
        // throwable must be non-null, because its message is read directly. Example: path "/x"
        // with message "denied" gives "file not found:/x,errmsg:denied".
        return new Result(FILE_NOT_FOUND, "file not found:" + path + ",errmsg:" + throwable.getMessage(), throwable);
    }

    public static Result fileHasComment(String path, Throwable throwable) {
        return new Result(FILE_HAS_COMMENT, "file has comment:" + path + ",errmsg:" + throwable.getMessage(), throwable);
    }


    public static Result fileNotAccessible(String path, Throwable throwable) {
        return new Result(FILE_NOT_ACCESSIBLE, "file not access:" + path + ",errmsg:" + throwable.getMessage(), throwable);
    }

    /**
     * Path-only factories carry no throwable, so getThrowable returns null for them.
     */
    public static Result notWrite(String path) {
        return new Result(NOT_WRITE, "not write:" + path);
    }

    public static Result formatIncorrect(String path) {
        return new Result(FORMAT_INCORRECT, "file format is incorrect:" + path);
    }

    public static Result notChecked(String path) {
        return new Result(NOT_CHECKED, "file not check:" + path);
    }

    public static Result unknownError(String path, Throwable throwable) {
        return new Result(UNKNOWN_ERROR, "unknown error:" + path + ",errmsg:" + throwable.getMessage(), throwable);
    }

    public static Result alreadyWritten(String path) {
        return new Result(ALREADY_WRITTEN, "already write channel:" + path);
    }

    public static Result invalidMessage(String message) {
        // Prefixes the given text rather than a path.
        return new Result(INVALID_MESSAGE, "will write message invalid:" + message);
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ChannelResult getChannelResult() {
        return channelResult;
    }

    public void setChannelResult(ChannelResult channelResult) {
        this.channelResult = channelResult;
    }

    @JSONField(serialize = false)
    public boolean isSuccess() {
        // Depends on the code alone; setCode(0) makes a result successful whatever its message
        // says.
        return code == SUCCESS_CODE;
    }

    @JSONField(serialize = false)
    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    @Override
    public String toString() {
        // Prints channelResult under the label result and leaves out the throwable.
        return "Result{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", result=" + channelResult +
                ", trace='" + trace + '\'' +
                '}';
    }

    /**
     * Per-channel detail: string extras plus three flags and two integers, all at Java defaults
     * until set.
     */
    public static class ChannelResult {
        private Map<String, String> extras;

        private boolean enabled;

        private boolean cached;

        private boolean verified;

        private int priority;


        private int level;

        public ChannelResult() {
        }


        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public boolean isCached() {
            return cached;
        }

        public void setCached(boolean cached) {
            this.cached = cached;
        }

        public boolean isVerified() {
            return verified;
        }

        /**
         * Stores into verified; the parameter name differs, but it is the same field.
         */
        public void setVerified(boolean checked) {
            this.verified = checked;
        }

        @JSONField(serialize = false)
        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public Map<String, String> getExtras() {
            return extras;
        }

        public void setExtras(Map<String, String> extras) {
            this.extras = extras;
        }


        @Override
        public String toString() {
            // Shows extras, cached and verified under the labels val, v1 and v2; priority, level
            // and enabled are left out.
            return "ChannelResult{" +
                    "val=" + extras +
                    ", v1=" + cached +
                    ", v2=" + verified +
                    '}';
        }
    }
}
