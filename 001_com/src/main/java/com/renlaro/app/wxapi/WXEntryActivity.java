/*
 * Adds no behaviour of its own; everything comes from BaseWXEntryActivity.
 */
package com.renlaro.app.wxapi;

import com.renlaro.app.libraries.channel.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
