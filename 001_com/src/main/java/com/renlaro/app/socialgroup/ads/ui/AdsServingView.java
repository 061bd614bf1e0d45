package com.renlaro.app.socialgroup.ads.ui;

import com.renlaro.app.socialgroup.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AdsManager;
import com.renlaro.app.libraries.channel.AdsHolder;
import com.renlaro.app.libraries.channel.AdsMsgChannelHolder;
import com.renlaro.app.libraries.channel.AdsRoomChannelHolder;
import com.renlaro.app.libraries.channel.AdsTitleChannelHolder;
import com.renlaro.app.libraries.channel.AdsToolChannelHolder;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.model.socialgroup.ServingPointInfo;
import com.renlaro.app.socialgroup.ads.model.entity.AdsContent;
import com.renlaro.app.socialgroup.ads.model.entity.ChannelAdsContent;
import com.renlaro.app.socialgroup.ads.model.entity.MessageAdsContent;
import com.renlaro.app.socialgroup.ads.model.entity.RoomAdsContent;
import com.renlaro.app.socialgroup.ads.model.entity.ToolAdsContent;
import com.renlaro.app.stat.BizLogBuilder;

/**
 * @Description 广告弹出且浮动
 */

public class AdsServingView extends FrameLayout implements AdsManager.AdsListener {
    View recommendBtn;//取消推荐
    View ignoreBtn;//忽略这条广告
    ViewGroup container;

    //需要显示的内容
    AdsContent content;

    // 服务点信息
    ServingPointInfo servingPointInfo;

    private ObjectAnimator inAnimator;
    private ObjectAnimator outAnimator;

    private int height;
    private int width;

    //是否为管理员，决定是否显示取消推荐按钮
    private boolean adminStatus = false;

    public AdsServingView(@NonNull Context context) {
        this(context, null);
    }

    public AdsServingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdsServingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initAnimators();
    }

    @Override
    public void onAdsContent(AdsContent adsContent) {
        if (adsContent == null) {
            return;
        }
        if (content == null) {
            setData(adsContent, servingPointInfo);
            return;
        }
        if (content.equals(adsContent)) {
            //相同广告，不做处理
            return;
        }
        setData(adsContent, servingPointInfo);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        initAnimators();
    }

    /**
     * 上滑隐藏广告的动画
     */
    private void slideOutAndHide() {
        TranslateAnimation translateAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f);

        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(translateAnimation);
    }

    /**
     * 广告滑动显示的动态效果
     */
    private void slideIn() {
        setVisibility(VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f);

        translateAnimation.setDuration(500);
        startAnimation(translateAnimation);
    }


    private void initViews() {
        View itemRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_ads_parent, this, true);
        recommendBtn = findViewById(R.id.recommend_btn);
        container = (ViewGroup) findViewById(R.id.container_layout);
        ignoreBtn = findViewById(R.id.ignore_btn);

        recommendBtn.setOnClickListener(v -> onRecommendClick(v));
        ignoreBtn.setOnClickListener(v -> onIgnoreClick(v));


        itemRoot.setOnClickListener(v -> onContentClick(v));
        setVisibility(GONE);
    }

    private void onRecommendClick(View v) {
        cancelRecommend();
    }

    private void onIgnoreClick(View v) {
        //忽略广告
        ignoreAd();
    }

    private void onContentClick(View v) {
        if (content != null) {
            //用户点击看内容，跳转到内容落地页
            Navigation.navigate(content.redirectUrl, (Bundle) null);
        }
    }

    private void ignoreAd() {
        AdsManager.getInstance().cacheContent(content);
        slideOutAndHide();
        if (servingPointInfo != null) {
            BizLogBuilder builder = BizLogBuilder.map("association_op_ignore")
                .putValue("game_id", servingPointInfo.gameId)
                .putValue("status", servingPointInfo.status);
            if (content instanceof RoomAdsContent) {
                builder.putValue("type", "zb");
            } else if (content instanceof ChannelAdsContent) {
                builder.putValue("type", "pd");
            } else if (content instanceof MessageAdsContent) {
                builder.putValue("type", "mes");
                builder.putValue("condition", AdsMsgChannelHolder.getContentType((MessageAdsContent) content));
            } else if (content instanceof ToolAdsContent) {
                builder.putValue("type", "tool");
            }
            builder.commitAsync();
        }
    }

    private void cancelRecommend() {
        if (adminStatus && servingPointInfo != null) {
            AdsManager.getInstance().cancelAd(
                servingPointInfo.servingPointId,
                servingPointInfo.servingPointType,
                content.id,
                new DataResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        ToastUtils.showAppShortToast("取消推荐成功");
                        slideOutAndHide();
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        ToastUtils.showAppShortToast("取消推荐失败");
                    }
                });
        }
    }

    public void setData(AdsContent adsContent, ServingPointInfo servingPointInfo) {
        content = adsContent;
        AdsHolder holder = null;
        if (adsContent instanceof RoomAdsContent) {
            RoomAdsContent roomAdsContent = (RoomAdsContent) adsContent;
            if (roomAdsContent.room != null) {
                holder = new AdsRoomChannelHolder(getContext(), roomAdsContent, servingPointInfo);
            }
        } else if (adsContent instanceof ChannelAdsContent) {
            ChannelAdsContent channelAdsContent = (ChannelAdsContent) adsContent;
            if (channelAdsContent.channel != null) {
                holder = new AdsTitleChannelHolder(getContext(), channelAdsContent, servingPointInfo);
            }
        } else if (adsContent instanceof MessageAdsContent) {
            MessageAdsContent messageAdsContent = (MessageAdsContent) adsContent;
            if (messageAdsContent.message != null) {
                holder = new AdsMsgChannelHolder(getContext(), messageAdsContent, servingPointInfo);
            }
        } else if (adsContent instanceof ToolAdsContent) {
            ToolAdsContent toolAdsContent = (ToolAdsContent) adsContent;
            if (toolAdsContent.tool != null) {
                holder = new AdsToolChannelHolder(getContext(), toolAdsContent, servingPointInfo);
            }
        }

        if (holder == null) {
            return;
        }
        if (container.getChildCount() > 0) {
            container.removeAllViewsInLayout();
        }
        container.addView(holder.getRootView());
        slideIn();
    }


    private void addWithAnimation(View view) {
        AnimatorSet animatorSet = null;
        if (container.getChildCount() > 0) {
            View child = getChildAt(0);
            if (child == null) {
                child = new View(getContext());
            }
            outAnimator.setTarget(child);
            inAnimator.setTarget(view);
            animatorSet = new AnimatorSet();
        }
        container.addView(view);

        if (animatorSet != null) {
            animatorSet.playTogether(outAnimator, inAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (animation == outAnimator) {
                        container.removeViewAt(0);
                    }
                }
            });
            animatorSet.start();
        }

    }

    private void initAnimators() {
        inAnimator = createInAnimator();
        outAnimator = createOutAnimator();
    }

    private ObjectAnimator createInAnimator() {
        ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(null, "translationY", height, 0);
        valueAnimator.setDuration(500);
        return valueAnimator;
    }

    private ObjectAnimator createOutAnimator() {
        ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(null, "translationY", 0, -height);
        valueAnimator.setDuration(500);
        return valueAnimator;
    }

    public void setAdminStatus(boolean admin) {
        adminStatus = admin;
        recommendBtn.setVisibility(adminStatus ? VISIBLE : GONE);
    }

    public void bindServingPoint(ServingPointInfo servingPointInfo) {
        if (this.servingPointInfo != null) {
            unbindServingPoint();
        }
        this.servingPointInfo = servingPointInfo;
        AdsManager.getInstance().addListener(this.servingPointInfo, this);
        AdsManager.getInstance().loadNextAd(servingPointInfo, new DataResultCallback<AdsContent>() {
            @Override
            public void onSuccess(AdsContent data) {
                if (data != null) {
                    setData(data, servingPointInfo);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {

            }
        });
    }

    public void unbindServingPoint() {
        if (servingPointInfo != null) {
            AdsManager.getInstance().removeListener(servingPointInfo, this);
        }
        servingPointInfo = null;
    }
}
