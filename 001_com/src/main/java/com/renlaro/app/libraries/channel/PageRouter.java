package com.renlaro.app.libraries.channel;

import android.os.Bundle;

/**
 * 打开页面的统一接口.
 */
public interface PageRouter {

    /**
     * URL的标识KEY.
     */
    String URL_KEY = "_url";

    /**
     * 打开页面请求方式标识KEY
     */
    String METHOD_KEY = "_method";

    /**
     * 打开页面POST方式拼接URL标识KEY
     */
    String METHOD_POST_LOAD_KEY = "_method_post_load";

    /**
     * 拼接URL中的参数名标识KEY
     */
    String POST_LOAD_DATA_KEY = "_post_load_data";

    /**
     * 返回键关闭页面标识KEY
     */
    String CLOSE_BY_BACK_KEY = "close_by_back_key";

    /**
     * 页面对应的标题标识KEY
     */
    String VIEW_TITLE_KEY = "view_title";

    /**
     * 页面是否展示自带顶部栏标识KEY
     */
    String SHOW_TOP_BAR_KEY = "show_top_bar";

    /**
     * 页面是否可取消标识KEY
     */
    String CANCELABLE_KEY = "cancelable";

    /**
     * 结束页面时的动作标识KEY
     */
    String FINISH_ACTION_KEY = "finish_action";

    /**
     * 退出页面时的参数标识KEY
     */
    String EXIT_PARAMS_KEY = "exit_params";

    /**
     * 进行动作处理，并返回一个结果给到指定的回调.
     *
     * @param url       动作的url
     * @param parameter 执行动作所需要的数据
     * @param callback  动作处理结束时，需要回到的结果，如果不需要，则设置为null。
     */
    void open(String url, Bundle parameter, JsonCallback callback);
}
