package cn.gardero.hradapter.viewholder;

import android.view.View;

/**
 * 项视图类
 *
 */
public interface ItemView {

    /**
     * 视图实例化后初始化, 针对自身视图进行特殊的初始化操作.
     *
     * @param itemView 父视图布局
     */
    void initView(View itemView);

    /**
     * 获取父布局
     *
     * @return 视图实例
     */
    <T extends View> T getItemView();

}
