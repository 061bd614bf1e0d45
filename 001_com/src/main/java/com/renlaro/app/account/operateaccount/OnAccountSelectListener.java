/*
 * Callback fired when the user picks an operate account in the list.
 */
package com.renlaro.app.account.operateaccount;

public interface OnAccountSelectListener {
    void onAccountSelected(OperateAccountList.OperateAccount operateAccount);
}
