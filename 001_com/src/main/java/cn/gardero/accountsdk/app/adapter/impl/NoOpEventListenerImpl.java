/*
 * Report listener whose three callbacks accept info, error and warning events and discard them.
 */
package cn.gardero.accountsdk.app.adapter.impl;

import com.renlaro.app.libraries.channel.ReportListener;

public class NoOpEventListenerImpl implements ReportListener {

    @Override
    public void recordInfo(String event, String message) {

    }

    @Override
    public void recordError(String errName, String message) {

    }

    @Override
    public void recordWarning(String warning, String message) {

    }
}
