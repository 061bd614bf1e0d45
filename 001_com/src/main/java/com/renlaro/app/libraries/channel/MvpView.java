package com.renlaro.app.libraries.channel;

/**
 * 作为对接Presenter，承接其发出的所有逻辑的接口
 */
public interface MvpView {
}
