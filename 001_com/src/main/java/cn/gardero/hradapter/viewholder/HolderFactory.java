package cn.gardero.hradapter.viewholder;

import android.view.ViewGroup;

/**
 * 视图持有工厂类, 用于创建视图
 *
 */
public interface HolderFactory<VH extends ItemView> {

    /**
     * 创建视图持有者, 相当于 RecyclerView 适配器的 onCreateViewHolder(ViewGroup, int)
     *
     * @param parent   父容器
     * @param viewType 视图类型
     * @return 返回视图
     */
    VH create(ViewGroup parent, int viewType);
}
