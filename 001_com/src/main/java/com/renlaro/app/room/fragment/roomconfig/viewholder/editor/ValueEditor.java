/*
 * Takes a current value P and reports an edited result R through ResultCallback.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder.editor;

/**
 * 值编辑器. (输入框/列表选择)
 *
 */
public interface ValueEditor<P, R> {

    void edit(P value, ResultCallback<R> callback);
}
