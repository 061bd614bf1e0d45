/*
 * Confirmation dialog for switching games that picks its message from the switch reason and labels
 * both buttons.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;

import com.renlaro.app.cloudgame.R;

/**
 * 切换游戏弹窗
 */

public class SwitchGameDialog extends BaseChannelDialog {

    private int switchReason;

    public SwitchGameDialog(int switchReason) {
        this.switchReason = switchReason;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cg_layout_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reasons 3 and 4 select the first message, 7, 9, 10 and 12 the second, and any other
        // value the generic one. The reason is fixed at construction.
        switch (switchReason) {
            case 3:
            case 4:
                setContentText("您正在排队中，切换游戏需要重新排队，是否切换游戏？");
                break;

            case 7:
            case 9:
            case 10:
            case 12:
                setContentText("您正玩游戏中，切换游戏需要重新排队，是否切换游戏？");
                break;

            default:
                setContentText("切换游戏需要重新排队，是否切换游戏？");
                break;
        }

        setCancelText("取消");
        setConfirmText("确定");
    }
}
