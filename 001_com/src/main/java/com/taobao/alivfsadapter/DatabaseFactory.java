/*
 * Abstract factory whose four open overloads differ only in whether a password and an open mode
 * are supplied.
 */
package com.taobao.alivfsadapter;

public abstract class DatabaseFactory {

    public abstract Database open(String path) throws Exception;

    public abstract Database open(String path, int mode) throws Exception;

    public abstract Database open(String path, String password) throws Exception;

    public abstract Database open(String path, String password, int mode) throws Exception;

}
