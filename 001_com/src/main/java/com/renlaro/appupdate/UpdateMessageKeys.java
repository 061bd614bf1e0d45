/*
 * Action and bundle key used by AppUpdater's status broadcasts, shared with observers.
 */
package com.renlaro.appupdate;

public interface UpdateMessageKeys {
    String CHECK_AFU_MESSAGE_ACTION = "check_afu_dynamic_update_message";
    String MESSAGE_KEY = "message";
}
