/*
 * Declares how a caller passes an action's input as a Bundle and optionally receives a JSON
 * result. The key constants have the same values as the same-named keys in PageRouter.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;

/**
 * 处理动作的统一接口.
 */
public interface ActionHandler {
    String VIEW_TITLE_KEY = "view_title";
    String SHOW_TOP_BAR_KEY = "show_top_bar";
    String CANCELABLE_KEY = "cancelable";
    String FINISH_ACTION_KEY = "finish_action";
    String EXIT_PARAMS_KEY = "exit_params";
    String CLOSE_BY_BACK_KEY = "close_by_back_key";

    /**
     * 进行动作处理，并返回一个结果给到指定的回调.
     *
     * @param parameter 执行动作所需要的数据
     * @param callback  动作处理结束时，需要回到的结果，如果不需要，则设置为null。
     */
    void handle(Bundle parameter, JsonCallback callback);
}
