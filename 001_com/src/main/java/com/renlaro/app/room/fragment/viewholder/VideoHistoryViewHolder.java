/*
 * Binds one entry in a video history list: cover image, description, and a highlight for the
 * selected entry. A selected entry gets a blue rounded background and white text; the others get
 * no background and the accent text color. Tapping the background view reports the bound VideoInfo
 * to the holder's listener.
 */
package com.renlaro.app.room.fragment.viewholder;

import com.renlaro.app.room.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.noober.background.drawable.DrawableCreator;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.room.pojo.VideoInfo;

public class VideoHistoryViewHolder  extends BaseViewHolder {

    public static final int layoutId = R.layout.vh_history_video_item;

    ImageLoadView coverView;
    TextView descView;
    View backgroundView;

    @Override
    public void setData(Object data) {
        // Data that is not a VideoInfo fails the cast.
        bindVideo((VideoInfo) data);
    }

    public VideoHistoryViewHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.iv_video_cover);
        descView = itemView.findViewById(R.id.tv_video_desc);
        backgroundView = itemView.findViewById(R.id.v_bg);
    }

    public void bindVideo(final VideoInfo video){
        super.setData(video);

        ImageLoadHelper.loadImage(coverView, video.coverUrl);
        descView.setText(video.getDesc());

        // Both branches set the background and the text color, so a recycled row does not keep the
        // previous entry's highlight.
        if (video.isSelect) {
            // A new drawable is built on every bind of a selected entry.
            backgroundView.setBackground(createSelectedBackground(getContext()));
            descView.setTextColor(Color.WHITE);
        }else{
            backgroundView.setBackground(null);
            descView.setTextColor(getContext().getResources().getColor(R.color.color_accent_alpha_3));
        }

        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Clicks land on the background view, not the whole item; the listener must be a
               // ServiceResultCallback.
               ServiceResultCallback callback = (ServiceResultCallback) getListener();
               callback.onSuccess(video);
            }
        });
    }

    /**
     * Builds a solid rectangle in the main blue color with 4 dp corners, converted to pixels using
     * the given context's density.
     */
    private Drawable createSelectedBackground(Context context){
       return new DrawableCreator.Builder()
            .setShape(DrawableCreator.Shape.Rectangle)
            .setCornersRadius(DensityUtil.dp2px(context, 4.0f))
            .setSolidColor(ContextCompat.getColor(context, R.color.color_main_blue))
            .build();
    }
}
