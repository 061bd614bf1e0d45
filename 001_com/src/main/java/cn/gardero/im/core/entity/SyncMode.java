package cn.gardero.im.core.entity;

/**
 * Sync mode values used as plain ints: MODE_IDLE is 0 and MODE_ACTIVE is 1.
 */
public @interface SyncMode {

    int MODE_IDLE = 0;
    int MODE_ACTIVE = 1;
}
