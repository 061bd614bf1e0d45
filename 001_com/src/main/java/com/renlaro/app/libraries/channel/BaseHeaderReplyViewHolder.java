/*
 * Chooses the outer container layout from one flag: true inflates the header container and false
 * the reply container. The same flag is passed up as the sub view model's visibility, so a header
 * row shows its sub content and a reply row hides it.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.im.R;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;


public abstract class BaseHeaderReplyViewHolder<Binding extends ViewDataBinding> extends BaseDetailViewHolder<Binding> {

    public BaseHeaderReplyViewHolder(ViewGroup container, boolean header) {
        super(inflateBinding(container, container.getContext(), header), header);
    }

    /**
     * Static because it runs inside the super call, before the instance exists.
     */
    private static ViewDataBinding inflateBinding(ViewGroup container, Context context, boolean header) {
        if (header) {
            return DataBindingUtil.inflate(LayoutInflater.from(context),
                    R.layout.im_layout_detail_message_list_header_container,
                    container, false);
        } else {
            return DataBindingUtil.inflate(LayoutInflater.from(context),
                    R.layout.im_layout_detail_message_list_reply_container,
                    container, false);
        }
    }
}
