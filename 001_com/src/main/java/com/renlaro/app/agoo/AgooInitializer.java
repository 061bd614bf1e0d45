/*
 * A startup InitTask that maps the "SYSTEM", "BIZ_CMD" and "IM_OFFLINE" message types to
 * SystemMessageObserver. It hands that map, with AgooConfig.APP_KEY, to AgooAdapter. It reports
 * success right away because AgooAdapter.init only schedules the setup in the background.
 */
package com.renlaro.app.agoo;

import android.app.Application;

import com.renlaro.app.agoo.impl.SystemMessageObserver;
import com.renlaro.app.libraries.channel.InitTask;
import com.renlaro.app.libraries.channel.InitTaskCallback;

import java.util.HashMap;
import java.util.Map;

public class AgooInitializer extends InitTask {

    @Override
    protected void execute(Application application, InitTaskCallback onIInitTaskCallback) {
        Map<String[], AgooMessageListener> listeners = new HashMap<>(3);

        // 系统消息
        listeners.put(new String[] { "SYSTEM", "BIZ_CMD", "IM_OFFLINE" }, SystemMessageObserver.getInstance());

        AgooAdapter.getInstance().init(application, AgooConfig.APP_KEY, listeners);

        onIInitTaskCallback.onSuccess();
    }

    @Override
    protected String getTaskName() {
        return "AgooInitializer";
    }
}
