/*
 * Shows a vertical list of action labels as a popup body and reports which row was tapped. The
 * constructor sorts the given actions by code, ascending. It then inflates one row per action into
 * the container, tags each row with its position and hides the last row's divider. A tap on any
 * row is passed to the listener as that position, which indexes the sorted list.
 */
package com.renlaro.app.socialgroup.view;

import com.renlaro.app.socialgroup.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaro.app.socialgroup.model.pojo.GroupActionCode;

import java.util.List;

public class ContentListPopup extends FrameLayout implements View.OnClickListener {
    /**
     * 点击详情 listener
     */
    private OnPopupItemClickListener clickListener;

    /**
     * 初始化数据
     *
     * @param context
     * @param dataList
     */
    public ContentListPopup(Context context, List<GroupActionCode> dataList) {
        super(context);
        // 排名从小到达排序
        dataList.sort((GroupActionCode action1, GroupActionCode action2) -> {
            // List.sort works in place, so the caller's list is reordered too, e.g. codes 3, 1, 2
            // become 1, 2, 3.
            return compareByRank(action1, action2);
        });
        LayoutInflater.from(context).inflate(R.layout.layout_content_popup, this);
        ViewGroup container = findViewById(R.id.container);
        int i = 0;
        for (GroupActionCode request : dataList) {
            int index = i;
            // 添加文案
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_content_popup_item, container, false);
            // The tag holds the row's position in the sorted list; onClick reads it back to report
            // the index.
            itemView.setTag(Integer.valueOf(index));
            TextView tv = itemView.findViewById(R.id.tv_popup_item);
            tv.setText(request.label);
            // Only the last row loses its divider; in a one-item list that row is also the first.
            if (index == dataList.size() - 1) {
                // 隐藏暂时控件
                itemView.findViewById(R.id.divider).setVisibility(GONE);
            }
            // All rows share this view as their click handler and are told apart only by their
            // tags.
            itemView.setOnClickListener(this);
            container.addView(itemView);
            i++;
        }
    }

    /**
     * 根据 rank 进行排序
     *
     * @param action1 action1
     * @param action2 action2
     */
    private static int compareByRank(GroupActionCode action1, GroupActionCode action2) {
        // Negative when action1 has the smaller code. Equal codes give 0 and keep their relative
        // order, because List.sort is stable.
        return action1.code - action2.code;
    }

    /**
     * 设置详情点击 listener
     *
     * @param clickListener listener 对象
     */
    public void setOnClickListener(OnPopupItemClickListener clickListener) {
        // Overloads View.setOnClickListener with a different parameter type, so the popup's own
        // View click handling is untouched. It can be set or replaced after construction, since
        // onClick reads the field on every tap.
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // With no listener set, taps are ignored. The tag was stored as an Integer, so
            // toString followed by parseInt returns the same index.
            clickListener.onPopupItemClick(Integer.parseInt(v.getTag().toString()));
        }
    }

    /**
     * 点击详情监听
     */
    public interface OnPopupItemClickListener {
        /**
         * 详情点击监听
         *
         * @param index 第几条数据
         */
        void onPopupItemClick(int index);
    }
}
