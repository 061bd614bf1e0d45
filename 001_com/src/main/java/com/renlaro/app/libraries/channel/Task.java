/*
 * Contract for a step that a WorkFlow runs, plus the result codes Work.doWork returns.
 */
package com.renlaro.app.libraries.channel;

public interface Task {

    int RESULT_SUCCESS = 0;
    int RESULT_FAILED = 1;
    int RESULT_CONTINUE = 2;
    int RESULT_PROCESSING = 3;

    void execute(WorkFlow harness);

    String getName();

    void setDebug(boolean enabled);

}
