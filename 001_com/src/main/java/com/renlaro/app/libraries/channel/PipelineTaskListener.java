/*
 * Callback that is handed each PipelineTask.
 */
package com.renlaro.app.libraries.channel;

public interface PipelineTaskListener {

    void onTask(PipelineTask task);
}
