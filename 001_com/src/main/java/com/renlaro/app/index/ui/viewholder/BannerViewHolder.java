/*
 * Binds a BannerData row to a Banner view. Each bind sets the indicator, padding, scaling
 * transformer, page listener and click handler, then hands the banner its page list. The holder is
 * also the banner's page factory and builds one image view per page. Page selections and clicks
 * are logged with the row position and page index, and a click also navigates to the clicked
 * item's url. The banner's start and stop calls follow the row's visibility callbacks.
 */
package com.renlaro.app.index.ui.viewholder;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.index.model.entity.BannerData;
import com.renlaro.app.index.model.entity.BannerItem;
import com.renlaro.app.index.ui.view.banner.Banner;
import com.renlaro.app.index.ui.view.banner.DashPointView;
import com.renlaro.app.index.ui.view.banner.ItemViewFactory;
import com.renlaro.app.index.ui.view.banner.ScalePageTransformer;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.stat.BizLogBuilder;

public class BannerViewHolder extends BizLogItemViewHolder implements ItemViewFactory<BannerItem> {

    Banner banner;
    public static final int LAYOUT_ID = R.layout.cg_index_banner_item;

    public BannerViewHolder(View itemView) {
        super(itemView);
        banner = (Banner) itemView.findViewById(R.id.banner);
    }

    @Override
    public void setData(Object data) {
        bindData((BannerData) data);
    }

    /**
     * Calls super.setData first so getItemPosition and getContext are valid when the banner
     * callbacks and the factory run.
     */
    public void bindData(BannerData bannerData) {
        super.setData(bannerData);

        // The indicator is set only for a non-empty list; a null list still reaches setPages at
        // the end of the chain.
        if (bannerData.bannerList != null && bannerData.bannerList.size() > 0) {
            banner.setIndicator(new DashPointView(getContext()), true);
        }

        // Each setter returns the banner, so the chain configures it fully before setPages. Both
        // paddings are 8 dp in pixels, and the transformer uses its 0.85 default scale.
        banner.setItemViewFactory(this).setPadding(DensityUtil.dipToPx(getContext(), 8.0f), DensityUtil.dipToPx(getContext(), 8.0f))
            .setPageTransformer(true, new ScalePageTransformer())
            .setPageListener(new Banner.PageListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageIndexChanged(int index) {
                }

                // A show event is logged each time a page becomes selected, with the row's list
                // position and the selected page index.
                @Override
                public void onPageSelected(int position) {
                    BizLogBuilder.map("index_banner_show")
                        .putValue("position", getItemPosition())
                        .putValue("num", position)
                        .commitAsync();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            })
            .setOnPageItemClickListener((view, index) -> onBannerClick(bannerData, view, index))
            .setPages(bannerData.bannerList);
    }

    /**
     * Logs the click and then opens the item's url.
     */
    private void onBannerClick(BannerData bannerData, View view, int index) {
        BizLogBuilder.map("index_banner_click")
            .putValue("position", getItemPosition())
            .putValue("num", index)
            .commitAsync();

        // The index from the banner's click callback indexes bannerList directly, so it must be a
        // 0-based position in that same list.
        Navigation.navigate(bannerData.bannerList.get(index).url, (Bundle) null);
    }

    /**
     * The position argument is not used. Each page is a center-cropped image with 4 dp rounded
     * corners, loaded from the item's picUrl.
     */
    @Override
    public View createView(Context context, int index, BannerItem data) {
        ImageLoadView imageLoadView = new ImageLoadView(context);
        imageLoadView.setCornerRadius(DensityUtil.dpToPx(getContext(), 4.0f));
        imageLoadView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoadHelper.loadImage(imageLoadView, data.picUrl);
        return imageLoadView;
    }

    /**
     * The banner runs only while the row is visible, and onBecomeHidden stops it again.
     */
    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        banner.start();
    }

    @Override
    protected void onBecomeHidden() {
        super.onBecomeHidden();
        banner.stop();
    }

}
