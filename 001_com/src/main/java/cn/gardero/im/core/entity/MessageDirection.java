/*
 * Three int mode constants: none is 0, loading is 1 and loaded is 2.
 */
package cn.gardero.im.core.entity;

public @interface MessageDirection {

    int MODE_NONE = 0;
    int MODE_LOADING = 1;
    int MODE_LOADED = 2;
}
