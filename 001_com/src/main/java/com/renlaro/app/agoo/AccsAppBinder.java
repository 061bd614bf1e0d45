/*
 * Receives the ACCS app-level callbacks for app and user binding and for sent or received data. It
 * only logs each event with its ids and error codes through AgooLog.
 */
package com.renlaro.app.agoo;

import com.taobao.accs.IAppReceiver;

import java.util.Map;

public class AccsAppBinder implements IAppReceiver {

	@Override
	public void onData(String userId, String dataId, byte[] bytes) {
		AgooLog.info("AccsAppBinder onData userId=" + userId + ", dataId=" + dataId);
	}

	@Override
	public void onBindApp(int errorCode) {
		AgooLog.info("AccsAppBinder onBindApp errorCode=" + errorCode);
	}

	@Override
	public void onUnbindApp(int errorCode) {
		AgooLog.info("AccsAppBinder onUnbindApp errorCode=" + errorCode);
	}

	@Override
	public void onBindUser(String userId, int errorCode) {
		AgooLog.info("AccsAppBinder onBindUser userId=" + userId + ", errorCode=" + errorCode);
	}

	@Override
	public void onUnbindUser(int errorCode) {
		AgooLog.info("AccsAppBinder onUnbindUser errorCode=" + errorCode);
	}

	@Override
	public void onSendData(String dataId, int errorCode) {
		AgooLog.info("AccsAppBinder onSendData dataId=" + dataId + ", errorCode=" + errorCode);
	}

	/**
	 * Returning null supplies no mapping from service ids to handlers. getService does the same
	 * for any single id.
	 */
	@Override
	public Map<String, String> getAllServices() {
		return null;
	}

	@Override
	public String getService(String serviceId) {
		return null;
	}

}
