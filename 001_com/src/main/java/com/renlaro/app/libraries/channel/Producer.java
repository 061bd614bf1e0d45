/*
 * A keyed producer that sends OUT results to a listener and holds a j value, with a chainable
 * setter.
 */
package com.renlaro.app.libraries.channel;

import com.taobao.rxm.schedule.j;

public interface Producer<OUT, CONTEXT> {

    void setResultListener(ResultConsumer<OUT, CONTEXT> resultListener);

    Producer<OUT, CONTEXT> setScheduler(j scheduler);

    j getScheduler();

    String getKey();
}
