// Stand-in for the Agoo Huawei channel (vendor push, not served): no Huawei push service here,
// so no click intent carries a Huawei message.
package org.android.agoo.huawei;

import android.content.Intent;

import com.taobao.agoo.BaseNotifyClickActivity;

public class c implements BaseNotifyClickActivity.INotifyListener {

    @Override
    public String parseMsgFromIntent(Intent intent) {
        return null;
    }

    @Override
    public String getMsgSource() {
        return "huawei";
    }
}
