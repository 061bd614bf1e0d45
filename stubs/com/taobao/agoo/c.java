// Stand-in for Taobao Agoo (push SDK, not served): the listener of Agoo's own notifications,
// whose click intent carries the message as its "body" extra.
package com.taobao.agoo;

import android.content.Intent;

public class c implements BaseNotifyClickActivity.INotifyListener {

    @Override
    public String parseMsgFromIntent(Intent intent) {
        return intent.getStringExtra("body");
    }

    @Override
    public String getMsgSource() {
        return "agoo";
    }
}
