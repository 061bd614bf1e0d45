/*
 * Row for original-post types with no dedicated layout; it shows only the shared fields.
 */
package com.renlaro.app.im.replyme.viewholder;

import android.view.View;

public class ReplyMeUnsupportedViewHolder extends BaseReplyMeViewHolder {

    public ReplyMeUnsupportedViewHolder(View itemView) {
        super(itemView);

    }

}
