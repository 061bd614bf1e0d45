/*
 * Shows one selectable label chip whose root view is itself the TextView. bindLabel sets the text,
 * the selected state and the left margin. A click reports the bound label and its adapter position
 * to an OnLabelSelectedListener, if the holder's listener is one.
 */
package com.renlaro.app.socialgroup.viewholder;

import com.renlaro.app.socialgroup.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.socialgroup.model.SocialGroupLabel;

public class SocialLabelViewHolder extends BaseViewHolder implements View.OnClickListener {
    private final TextView labelView;
    public static final int LAYOUT_ID = R.layout.sg_vh_social_label;

    @Override
    public void setData(Object obj) { bindLabel((SocialGroupLabel) obj); }

    public SocialLabelViewHolder(View itemView) {
        super(itemView);
        // Registered once here. onClick reads the label back through getData, so rebinding needs
        // no new listener.
        itemView.setOnClickListener(this);
        labelView = (TextView) itemView;
    }

    public void bindLabel(SocialGroupLabel label) {
        super.setData(label);
        labelView.setText(label.name);
        labelView.setSelected(label.selected);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        // Only the first item gets a 16dp left margin. Every other position is set back to 0,
        // because a recycled holder may have been the first item before.
        if (getItemPosition() == 0) {
            layoutParams.leftMargin = DensityUtil.dpToPx(getContext(), 16f);
        } else {
            layoutParams.leftMargin = 0;
        }
    }

    @Override
    public void onClick(View v) {
        SocialGroupLabel label = (SocialGroupLabel) getData();
        // Nothing is reported before a label has been bound.
        if (label == null) {
            return;
        }

        Object listener = getListener();
        if (listener instanceof OnLabelSelectedListener) {
            ((OnLabelSelectedListener) listener).onLabelSelected(getItemPosition(), label);
        }
    }

    public interface OnLabelSelectedListener {
        void onLabelSelected(int position, SocialGroupLabel label);
    }
}
