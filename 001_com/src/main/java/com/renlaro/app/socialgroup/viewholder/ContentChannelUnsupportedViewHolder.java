/*
 * Fallback row that binds only the inherited common fields and shows, in the container, a fixed
 * placeholder text set once in the constructor.
 */
package com.renlaro.app.socialgroup.viewholder;

import com.renlaro.app.socialgroup.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


public class ContentChannelUnsupportedViewHolder extends ContentChannelItemViewHolder {

    public ContentChannelUnsupportedViewHolder(View itemView) {
        super(itemView);


        TextView unsupported = (TextView) inflater.inflate(R.layout.sg_content_channel_list_text, container, false);
        unsupported.setText("[不支持的显示的内容]");

        container.addView(unsupported, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
