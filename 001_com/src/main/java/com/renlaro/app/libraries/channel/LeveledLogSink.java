/*
 * Receives a level letter and finished text, as ForwardingLogger sends them.
 */
package com.renlaro.app.libraries.channel;

/**
 * 接收带级别的日志文本。
 */
public interface LeveledLogSink {
	
	public void write(String level, String text);

}
