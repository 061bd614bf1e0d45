/*
 * Holder with no binding of its own; the list fragment uses it for entries whose message has
 * status 3 or is missing.
 */
package com.renlaro.app.socialgroup.seekhelp.ui.fragment.viewholder;

import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.socialgroup.seekhelp.model.entity.SeekHelpInfo;

public class SmallSeekHelpItemDeleteHolder extends BaseViewHolder<SeekHelpInfo>{
    public SmallSeekHelpItemDeleteHolder(View itemView) {
        super(itemView);
    }
}
