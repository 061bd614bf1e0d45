/*
 * Describes one storage operation: its path, the operation name, whether it ran synchronously, and
 * an optional error, detail, code, message, cache flag and duration. Records are made only through
 * create, which fixes path, operation and sync, then the Builder's chained setters, then build.
 * Fields that are never set keep Java defaults: null, 0 or false.
 */
package com.taobao.alivfsadapter;

/**
 * 存储操作记录
 */
public class StorageRecord {
    public static final String ACTION_WRITE = "write";
    public static final String ACTION_READ = "read";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_MMAP = "mmap";
    public static final String TYPE_OBJECT = "object";
    public static final String TYPE_STREAM = "stream";
    public static final String TYPE_SQL = "sql";

    /**
     * Each build call makes a new record from the builder's current values, so one builder can
     * yield several records.
     */
    public static final class Builder {
        private final String path;
        private final String operation;
        private final boolean sync;
        private Exception error;
        private String detail;
        private int code;
        private String message;
        private boolean cached;
        private long durationMs;

        private Builder(String path, String operation, boolean isSync) {
            this.path = path;
            this.operation = operation;
            this.sync = isSync;
        }

        public Builder setError(Exception e) {
            this.error = e;
            return this;
        }

        public Builder setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCached(boolean cached) {
            this.cached = cached;
            return this;
        }

        public Builder setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public StorageRecord build() {
            return new StorageRecord(this);
        }
    }

    public static Builder create(String path, String op, boolean isSync) {
        return new Builder(path, op, isSync);
    }

    /**
     * path, operation and sync are final, but the other fields stay public and mutable after
     * building.
     */
    public final String path;
    public final String operation;
    public Exception error;
    public String detail;
    public int code;
    public String message;
    public boolean cached;
    public long durationMs;
    public final boolean sync;

    /**
     * Copies each builder field, so later setter calls on the builder do not change this record.
     */
    private StorageRecord(Builder builder) {
        this.path = builder.path;
        this.operation = builder.operation;
        this.error = builder.error;
        this.detail = builder.detail;
        this.code = builder.code;
        this.message = builder.message;
        this.sync = builder.sync;
        this.cached = builder.cached;
        this.durationMs = builder.durationMs;
    }
}
