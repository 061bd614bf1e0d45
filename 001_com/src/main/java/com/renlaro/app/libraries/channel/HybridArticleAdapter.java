/*
 * Builds the multi-type view holder factory for the hybrid article editor. A type resolver maps
 * each position to its content type's value, and three holder classes are registered, for text,
 * image and video. A created listener gives each new holder its callback. The presenter supplies
 * both the contents and the callbacks, so one presenter drives all three holder types.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.im.hybridarticle.model.pojo.HybridArticleContent;
import com.renlaro.app.im.hybridarticle.model.pojo.HybridArticleContentType;
import com.renlaro.app.im.hybridarticle.HybridArticleContract;
import com.renlaro.app.im.hybridarticle.viewholder.BaseEditTextViewHolder;
import com.renlaro.app.im.hybridarticle.viewholder.HybridArticleEditTextViewHolder;
import com.renlaro.app.im.hybridarticle.viewholder.HybridArticleImageViewHolder;
import com.renlaro.app.im.hybridarticle.viewholder.HybridArticleVideoViewHolder;

import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

public class HybridArticleAdapter extends MultiTypeHolderFactory<HybridArticleContent> {

    public HybridArticleAdapter(HybridArticleContract.HybridArticlePresenter presenter) {
        // The list argument is ignored, and contents come from the presenter. A position at or
        // beyond getContentCount, or content with a null type, maps to 0.
        super((list, position) -> {

            int itemCount = presenter.getModel().getContentCount();
            if (position < itemCount) {
                HybridArticleContent content = presenter.getContents().get(position);
                HybridArticleContentType type = content.contentType;
                return type == null ? 0 : type.value();
            }
            return 0;
        });

        register(HybridArticleContentType.CONTENT_TEXT.value(),
            HybridArticleEditTextViewHolder.getLayoutRes(),
            HybridArticleEditTextViewHolder.class);

        register(HybridArticleContentType.IMAGE.value(),
            HybridArticleImageViewHolder.getLayoutRes(),
            HybridArticleImageViewHolder.class);

        register(HybridArticleContentType.VIDEO.value(),
            HybridArticleVideoViewHolder.getLayoutRes(),
            HybridArticleVideoViewHolder.class);

        // The BaseEditTextViewHolder check runs first, so any edit-text holder gets the model as
        // its callback. Image and video holders get the presenter as their listener.
        setCreatedListener((position, holder) -> {
            if (holder instanceof BaseEditTextViewHolder) {
                BaseEditTextViewHolder editTextHolder = (BaseEditTextViewHolder)holder;
                editTextHolder.setCallback(presenter.getModel());
            } else if (holder instanceof HybridArticleImageViewHolder) {
                HybridArticleImageViewHolder imageHolder = (HybridArticleImageViewHolder)holder;
                imageHolder.setListener(presenter);
            } else if (holder instanceof HybridArticleVideoViewHolder) {
                HybridArticleVideoViewHolder videoHolder = (HybridArticleVideoViewHolder)holder;
                videoHolder.setListener(presenter);
            }
        });
    }

}
