/*
 * Shows a settings row with a title and an on/off switch, registered as view type 2. Each bind
 * sets the title, shows item.checked on the switch and routes later toggles to the item's checked
 * listener.
 */
package com.renlaro.app.im.message.viewholder.setting;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.im.message.model.MessageSelectOptions;

public class IMSettingsTitleSwitchViewHolder extends BaseViewHolder {

    public static final int LAYOUT_RES = R.layout.im_layout_settings_title_switch;

    private TextView titleView;

    private Switch switchView;

    @Override
    public void setData(Object o) {
        bindItem((MessageSelectOptions) o);
    }

    public IMSettingsTitleSwitchViewHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) findView(R.id.tv_title);
        this.switchView = (Switch) findView(R.id.s_switch);
    }

    public void bindItem(final MessageSelectOptions item) {
        super.setData(item);
        if (item == null) {
            return;
        }
        this.titleView.setText(item.label);
        // The old listener is removed before setChecked. Otherwise, matching the switch to the new
        // item would fire the callback of the item this holder showed before.
        switchView.setOnCheckedChangeListener(null);
        this.switchView.setChecked(item.checked);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (item.getCheckedListener() != null) {
                    // b is the switch's new state. Only the item's listener is told about it,
                    // because item.checked is not updated here.
                    item.getCheckedListener().onCheckedChanged(b);
                }
            }
        });


    }

    public static int getViewType() {
        return 2;
    }
}
