package com.renlaro.app;

import org.android.agoo.mezu.MeizuPushReceiver;

/**
 * 魅族推送消息接收器
 */
public class AgooMeizuPushReceiver extends MeizuPushReceiver {

}
