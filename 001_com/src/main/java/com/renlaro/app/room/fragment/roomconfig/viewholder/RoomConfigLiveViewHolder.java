/*
 * Config row with a switch for the live setting, where 1 means on and any other value means off.
 * Binding sets the switch from the value. A tap on the row or the switch goes through
 * requireLiveEnabled, which flips the state and reports the new value to the listener once the
 * flip succeeds.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder;

import com.renlaro.app.room.R;
import android.view.View;
import android.webkit.ValueCallback;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.businessbase.ui.dialog.LottieLoadingDialog;
import com.renlaro.app.businessbase.ui.view.OptionNaviView;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.ValueListener;

public class RoomConfigLiveViewHolder extends BaseViewHolder {

    public static final int layoutRes = R.layout.vh_room_config_base;

    private OptionNaviView optionView;
    /**
     * Every bind replaces this value. Turning live off stores 2, not 0, and a bound 0 behaves like
     * any other off value.
     */
    private Integer state = 2;

    @Override
    public void setData(Object data) {
        bindLiveState((Integer) data);
    }

    public RoomConfigLiveViewHolder(View itemView) {
        super(itemView);
        optionView = (OptionNaviView) itemView.findViewById(R.id.op_view);
        optionView.setLabelText("开启直播");
        optionView.setDescText("开启直播后，游戏画面将会被房间的所有人看到，同时房间有机会被推荐到首页");
        optionView.setSwitchVisibility(true);
    }

    public void bindLiveState(final Integer s) {
        super.setData(s);
        optionView.setContentText("");
        applyLiveState(s);
        if (getListener() instanceof ValueListener) {
            final ValueListener<Integer> listener = (ValueListener) getListener();
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requireLiveEnabled(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(state);
                        }
                    });
                }
            };
            itemView.setOnClickListener(clickListener);
            // Both taps share one listener. The listener is told only after requireLiveEnabled
            // runs the action, and that method skips the action when verification fails.
            optionView.setOnSwitchClickListener(clickListener);
        }
    }

    private void applyLiveState(Integer s) {
        state = s;
        if (state == 1) {
            optionView.setChecked(true);
        } else {
            optionView.setChecked(false);
        }
    }

    // Turning live off is immediate; turning it on first goes through real-name verification.
    private void requireLiveEnabled(final Runnable action) {
        if (state == 1) {
            state = 2;
            applyLiveState(state);
            action.run();
        } else {
            // The loading dialog is shown over the top activity and stays up until the state query
            // answers.
            final LottieLoadingDialog dialog = new LottieLoadingDialog(AppContext.getInstance().getTopActivity());
            dialog.show();
            ServiceLocator.getRealNameService().queryRealNameState(new ValueCallback<Integer>() {
                @Override
                public void onReceiveValue(Integer integer) {
                    dialog.dismiss();
                    // Only a query result of 3 turns live on at once. Any other result starts
                    // verification, and only a verification result of 101 turns it on. For
                    // example, with 2 bound and a query returning 3, the switch is checked and the
                    // listener gets 1.
                    if (integer != 3) {
                        ServiceLocator.getRealNameService().startRealNameAuth(new ValueCallback<Integer>() {
                            @Override
                            public void onReceiveValue(Integer integer) {
                                if (integer == 101) {
                                    state = 1;
                                    applyLiveState(state);
                                    action.run();
                                } else {
                                    // On any other verification result, state, the switch and the
                                    // listener are all left untouched.
                                    ToastUtils.showAppShortToast("需要实名认证才能开启直播哦");
                                }
                            }
                        });
                    } else {
                        state = 1;
                        applyLiveState(state);
                        action.run();
                    }
                }
            });
        }
    }
}
