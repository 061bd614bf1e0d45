/*
 * Listens for ACCS data and connection events and logs every callback. Only onData does more: it
 * decodes the payload bytes to a string, parses it as JSON into an AgooMessage and passes it to
 * the shared AgooMessageDispatcher. Bind, send, response, connection and anti-brush events have no
 * effect beyond their log line.
 */
package com.renlaro.app.agoo;

import com.taobao.accs.base.AccsDataListener;
import com.taobao.accs.base.TaoBaseService;
import com.renlaro.app.agoo.model.AgooMessage;
import com.renlaro.app.libraries.channel.AppLog;
import com.renlaro.app.libraries.channel.JsonUtils;

/**
 * ACCS连接、数据接收监听器
 */
class AccsDataReceiver implements AccsDataListener {

	@Override
	public void onData(String serviceId, String userId, String dataId, byte[] bytes, TaoBaseService.ExtraInfo extraInfo) {
		AgooLog.info("AccsDataReceiver onData serviceId=" + serviceId + ", userId=" + userId + ", dataId=" + dataId + ", ext=" + extraInfo);
		// A null payload is ignored. Non-null bytes are decoded with the platform default charset,
		// since no charset is given.
		if (bytes != null) {
			String body = null;
			try {
				body =new String(bytes);
			} catch (Exception e) {
				AppLog.logWarn(e);
			}

			// If decoding threw, body is still null and is handed to JsonUtils as is. Only a
			// non-null parsed message is dispatched, and the dispatcher still drops messages with
			// no data type or no data.
			AgooMessage agooMessage = JsonUtils.parseObject(body, AgooMessage.class);
			if (agooMessage != null) {
				AgooMessageDispatcher.getInstance().dispatch(agooMessage);
			}
		}
	}

	@Override
	public void onBind(String serviceId, int errorCode, TaoBaseService.ExtraInfo extraInfo) {
		AgooLog.info("AccsDataReceiver onBind serviceId=" + serviceId + ", errorCode=" + errorCode + ", " + extraInfo);
	}

	@Override
	public void onUnbind(String serviceId, int errorCode, TaoBaseService.ExtraInfo extraInfo) {
		AgooLog.info("AccsDataReceiver onUnbind serviceId=" + serviceId + ", errorCode=" + errorCode + ", " + extraInfo);
	}

	@Override
	public void onSendData(String serviceId, String dataId, int errorCode, TaoBaseService.ExtraInfo extraInfo) {
		AgooLog.info("AccsDataReceiver onSendData serviceId=" + serviceId + ", dataId=" + dataId + ", errorCode=" + errorCode + ", " + extraInfo);
	}

	@Override
	public void onResponse(String s, String s1, int errorCode, byte[] bytes, TaoBaseService.ExtraInfo extraInfo) {
		// s and s1 are logged as service id and data id, in the same order the other callbacks
		// use.
		AgooLog.info("AccsDataReceiver onResponse serviceId=" + s + ", dataId=" + s1 + ", errorCode=" + errorCode + ", " + extraInfo);
	}

	@Override
	public void onConnected(TaoBaseService.ConnectInfo connectInfo) {
		AgooLog.info("AccsDataReceiver onConnected " + connectInfo);
	}

	@Override
	public void onDisconnected(TaoBaseService.ConnectInfo connectInfo) {
		AgooLog.info("AccsDataReceiver onDisconnected " + connectInfo);
	}

	@Override
	public void onAntiBrush(boolean b, TaoBaseService.ExtraInfo extraInfo) {
		AgooLog.info("AccsDataReceiver onAntiBrush result=" + b + ", " + extraInfo);
	}
}
