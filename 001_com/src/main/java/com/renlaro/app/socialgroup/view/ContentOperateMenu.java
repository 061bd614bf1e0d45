package com.renlaro.app.socialgroup.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renlaro.app.model.socialgroup.ContentChannelContent;
import com.renlaro.app.socialgroup.model.pojo.ContentChannelItem;
import com.renlaro.app.socialgroup.model.pojo.GroupActionCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menu of a post in a content channel: the actions the user's role allows
 * (delete for admins, operating position for super admins, forward for everyone), shown in a popup
 * under the post.
 */
public class ContentOperateMenu {

    private final ContentChannelItem item;

    private final OnMenuItemClickListener listener;

    private final List<GroupActionCode> actions = new ArrayList<>();

    public ContentOperateMenu(ContentChannelItem item, OnMenuItemClickListener listener) {
        this.item = item;
        this.listener = listener;
    }

    public void addAdminItems() {
        actions.add(new GroupActionCode(GroupActionCode.ACTION_LABEL_ONE));
    }

    public void addSuperAdminItems() {
        actions.add(new GroupActionCode(GroupActionCode.ACTION_LABEL_THREE));
    }

    public void addCommonItems() {
        actions.add(new GroupActionCode(GroupActionCode.ACTION_LABEL_TWO));
    }

    public void show(View anchor) {
        // The popup sorts the list it is given; clicks report indexes into that sorted list.
        ContentListPopup content = new ContentListPopup(anchor.getContext(), actions);
        final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
        content.setOnClickListener(new ContentListPopup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int index) {
                window.dismiss();
                if (listener != null) {
                    listener.onMenuItemClick(item, actions.get(index));
                }
            }
        });
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(ContentChannelContent content, GroupActionCode menuCode);
    }
}
