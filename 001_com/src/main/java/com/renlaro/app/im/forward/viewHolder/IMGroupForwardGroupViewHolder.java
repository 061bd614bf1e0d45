/*
 * Group row for choosing a forward target, bound to a ForwardItem whose menuItem supplies the
 * name, the icon resource and the groupId. In selectable mode the row shows a checkbox and taps
 * toggle the item's selected flag; otherwise taps go to GroupItemSelectedListener. In selectable
 * mode, an entry whose groupId is zero or negative is drawn masked and cannot be toggled.
 */
package com.renlaro.app.im.forward.viewHolder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.ForwardItem;

/**
 * 消息转发-选择圈子
 */
public class IMGroupForwardGroupViewHolder extends BaseViewHolder<Object> implements View.OnClickListener {


    public final static int layoutRes = R.layout.share_layout_group_forward_group;
    private ImageView checkBox;
    private TextView nameView;
    private ImageView iconView;
    private View maskView;

    public interface GroupItemSelectedListener {
        void onOnForwardItemSelected(ForwardItem data);
    }

    public IMGroupForwardGroupViewHolder(View itemView) {
        super(itemView);
        checkBox = (ImageView) findView(R.id.forward_selectCheckBox);
        nameView = (TextView) findView(R.id.forward_groupNameTxt);
        iconView = (ImageView) findView(R.id.forward_groupIcon);
        maskView = findView(R.id.forward_layoutMask);
        itemView.setOnClickListener(this);
    }


    @Override
    public void setData(Object data) {
        bind((ForwardItem) data);
    }


    public void bind(ForwardItem forwardItem) {
        super.setData(forwardItem);

        // Without a menuItem there is nothing to draw, so the views keep their current state.
        if (forwardItem == null || forwardItem.menuItem == null) {
            return;
        }

        updateCheckState(forwardItem);

        nameView.setText(forwardItem.menuItem.displayString);
        iconView.setImageResource(forwardItem.menuItem.drawableId);
    }


    /**
     * Both views are reset to GONE first so a recycled row drops the checkbox and mask of its
     * previous item.
     */
    private void updateCheckState(ForwardItem forwardItem) {
        checkBox.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);

        if (forwardItem.selectable) {

            checkBox.setVisibility(View.VISIBLE);
            checkBox.setImageResource(forwardItem.selected ? R.drawable.cg_album_choice_icon : R.drawable.cg_album_unselected_icon);

            // A groupId of 0 or below marks the entry as not pickable: groupId 0 shows the mask
            // over the row, while groupId 12 does not.
            if (forwardItem.menuItem.groupId <= 0) {
                maskView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        ForwardItem forwardItem = (ForwardItem) getData();
        if (forwardItem == null) {
            return;
        }

        if (forwardItem.selectable) {
            // This is the same groupId rule as the mask: a masked entry ignores taps and neither
            // toggles nor reaches the listener.
            if (forwardItem.menuItem.groupId <= 0) {
                return;
            }
            // The toggled flag lives on the ForwardItem, so the next bind of this item draws the
            // same icon.
            forwardItem.selected = !forwardItem.selected;
            checkBox.setImageResource(forwardItem.selected ? R.drawable.cg_album_choice_icon : R.drawable.cg_album_unselected_icon);
            return;
        }

        GroupItemSelectedListener listener = (GroupItemSelectedListener) getListener();
        if (listener != null) {
            listener.onOnForwardItemSelected(forwardItem);
        }
    }

    public static int getViewType() {
        return 1;
    }

}
