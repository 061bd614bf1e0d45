/*
 * Response holding a server timestamp and a list of remote conversation records.
 */
package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ConversationListResponse {
	@JSONField(name="timestamp")
	public long timestamp;

	@JSONField(name="list")
	public List<ConversationDo> list;

	@Override
	public String toString() {
		return "ConversationGetListResponse{" +
				"timestamp=" + timestamp +
				", list=" + list +
				'}';
	}
}
