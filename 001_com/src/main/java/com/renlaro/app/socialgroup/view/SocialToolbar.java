/*
 * A collapsible header view that inflates a layout holding a status-bar spacer, back, search and
 * setting buttons, and a game-info strip with icon, name, online count, detail button and start
 * button. Clicks go to an optional ToolbarListener, except search, which only shows a toast. The
 * first layout pass records the expanded sizes, and initDimens fixes the collapsed target sizes.
 * setRatio then blends each pair, where ratio 1 keeps the recorded sizes and ratio 0 reaches the
 * targets. bindDetail fills the icon, name and online count from a SocialDetail.
 */
package com.renlaro.app.socialgroup.view;

import com.renlaro.app.socialgroup.R;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.FormatUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;

public class SocialToolbar extends LinearLayout implements View.OnClickListener {

    private View spaceView;

    private View gameInfoView;
    private ImageLoadView socialIcon;
    private TextView socialName;
    private TextView onlineNumber;
    private TextView startGameButton;
    private View socialDetailButton;

    private View backButton;
    private View searchButton;
    private View settingButton;

    /**
     * May be null; every click path checks it, so clicks before setActionListener are ignored.
     */
    private ToolbarListener actionListener;

    public SocialToolbar(Context context) {
        super(context);
        initView(context);
    }

    public SocialToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SocialToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_social_toolbar, this, true);
        spaceView = findViewById(R.id.space_view);
        // Pads the top by the status-bar height; the collapsed toolbar height in initDimens adds
        // the same amount, so the spacer survives collapsing.
        spaceView.getLayoutParams().height = DensityUtil.getStatusBarHeight();
        gameInfoView = findViewById(R.id.v_game_info);
        socialIcon = (ImageLoadView) findViewById(R.id.iv_social_icon);
        socialName = (TextView) findViewById(R.id.tv_social_name);
        onlineNumber = (TextView) findViewById(R.id.tv_online_number);
        socialDetailButton = findViewById(R.id.iv_social_detail);

        startGameButton = (TextView) findViewById(R.id.btn_start_game);
        // The start and detail buttons use their own listeners, so onClick only ever sees back,
        // search and setting.
        startGameButton.setOnClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v) {
                if (actionListener != null) {
                    actionListener.onStartGameClick();
                }
            }
        });

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        searchButton = findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        // Search is wired to onClick but starts hidden.
        searchButton.setVisibility(GONE);
        settingButton = findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(this);

        socialDetailButton.setOnClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v) {
                if (actionListener != null) {
                    actionListener.onSocialDetailClick();
                }
            }
        });
        // Only dp-based targets are set here, since they need just the context; the original sizes
        // can only be read once a layout pass has given the children real sizes.
        initDimens();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the stored fields.
        if (v == backButton) {
            if (actionListener != null) {
                actionListener.onBackClick();
            }
        } else if (v == searchButton) {
            ToastUtils.showAppShortToast("功能开发中");
        } else if (v == settingButton) {
            if (actionListener != null) {
                actionListener.onSettingClick();
            }
        }
    }

    public void setActionListener(ToolbarListener listener) {
        actionListener = listener;
    }

    /*
    尺寸相关
     */

    private int targetToolbarHeight;
    private int originalToolbarHeight;

    /**
     * Each target field is a collapsed size set in initDimens, and each original field is an
     * expanded size recorded in onLayout; setRatio interpolates every pair.
     */
    private int targetGameInfoLeftMargin;
    private int targetGameInfoRightMargin;
    private int targetGameInfoTopMargin;
    private int targetGameInfoHeight;

    private int originalLeftMargin;
    private int originalRightMargin;
    private int originalTopMargin;
    private int originalGameInfoHeight;

    private int targetIconSize;
    private int targetBorderWidth;
    private int targetCornerRadius;
    private int originalIconHeight;
    private int originalBorderWidth;
    private int originalCornerRadius;

    private int targetOnlineNumberHeight;
    private int originalOnlineNumberHeight;

    private int targetStartGameHeight;
    private int targetStartGameWidth;
    private int originalStartGameHeight;
    private int originalStartGameWidth;

    private int targetTextSize;
    private int originalTextSize;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Makes the capture one-shot: the later layouts triggered by setRatio would otherwise record
     * already shrunk sizes as the new originals. Until it is set, every original field is still 0.
     */
    private boolean measured;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!measured) {
            measured = true;
            originalLeftMargin = ((ViewGroup.MarginLayoutParams) gameInfoView.getLayoutParams()).leftMargin;
            originalRightMargin = ((ViewGroup.MarginLayoutParams) gameInfoView.getLayoutParams()).rightMargin;
            originalTopMargin = ((ViewGroup.MarginLayoutParams) gameInfoView.getLayoutParams()).topMargin;
            originalGameInfoHeight = gameInfoView.getHeight();

            originalIconHeight = socialIcon.getHeight();
            originalStartGameWidth = startGameButton.getWidth();
            originalStartGameHeight = startGameButton.getHeight();
            originalOnlineNumberHeight = onlineNumber.getHeight();
            originalToolbarHeight = getHeight();
            // Text size and the icon border and corner radius below are fixed values, not read
            // from the views.
            originalTextSize = 14;
            originalBorderWidth = DensityUtil.dpToPx(getContext(), 1.0F);
            originalCornerRadius = DensityUtil.dpToPx(getContext(), 7.0F);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initDimens() {
        targetGameInfoLeftMargin = DensityUtil.dpToPx(getContext(), 40.0F);
        targetGameInfoRightMargin = DensityUtil.dpToPx(getContext(), 44.0F);
        targetGameInfoTopMargin = 0;
        targetGameInfoHeight = DensityUtil.dpToPx(getContext(), 48.0F);

        targetIconSize = DensityUtil.dpToPx(getContext(), 24.0F);
        targetStartGameWidth = DensityUtil.dpToPx(getContext(), 64.0F);
        targetStartGameHeight = DensityUtil.dpToPx(getContext(), 24.0F);

        // Collapsed height is 48 dp in pixels plus the status bar; for example, if dpToPx gives
        // 144 and the status bar is 72 px, the target is 216.
        targetToolbarHeight = DensityUtil.dpToPx(getContext(), 48.0F) + DensityUtil.getStatusBarHeight();

        // A zero height, together with the zero top margin and border width, makes the online row,
        // top gap and icon border vanish when fully collapsed.
        targetOnlineNumberHeight = 0;
        targetTextSize = 12;
        targetBorderWidth = DensityUtil.dpToPx(getContext(), 0.0F);
        targetCornerRadius = DensityUtil.dpToPx(getContext(), 4.0F);
    }

    /**
     * detail is dereferenced directly, and the formatted count gets the fixed suffix " 人在线".
     */
    public void bindDetail(SocialDetail detail) {
        ImageLoadHelper.loadImage(socialIcon, detail.getSocialIcon());
        socialName.setText(detail.getSocialName());
        onlineNumber.setText(FormatUtils.formatCount(detail.getOnlineNumber()) + " 人在线");
    }

    /**
     * Each value is original + (target - original) * (1 - ratio), truncated by the int cast; for
     * example, left margin 16, target 120 and ratio 0.25 give 16 + 104 * 0.75 = 94.
     */
    public void setRatio(@FloatRange(from = 0.0, to = 1.0) float ratio) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) gameInfoView.getLayoutParams();
        params.leftMargin = (int) (originalLeftMargin + (targetGameInfoLeftMargin - originalLeftMargin) * (1 - ratio));
        params.rightMargin = (int) (originalRightMargin + (targetGameInfoRightMargin - originalRightMargin) * (1 - ratio));
        // Same blend written as original - (original - target) * (1 - ratio), which gives the
        // identical result.
        params.topMargin = (int) (originalTopMargin - (originalTopMargin - targetGameInfoTopMargin) * (1 - ratio));
        params.height = (int) (originalGameInfoHeight - (originalGameInfoHeight - targetGameInfoHeight) * (1 - ratio));
        gameInfoView.setLayoutParams(params);

        // The toolbar resizes itself too, so whatever contains it sees the shrinking height.
        ViewGroup.LayoutParams params2 = getLayoutParams();
        params2.height = (int) (originalToolbarHeight - (originalToolbarHeight - targetToolbarHeight) * (1 - ratio));
        setLayoutParams(params2);

        ViewGroup.LayoutParams params3 = socialIcon.getLayoutParams();
        // Width and height both come from the recorded icon height, so the icon stays square.
        params3.width = (int) (originalIconHeight - (originalIconHeight - targetIconSize) * (1 - ratio));
        params3.height = (int) (originalIconHeight - (originalIconHeight - targetIconSize) * (1 - ratio));
        socialIcon.setLayoutParams(params3);
        // The border color is always white; only its width changes with ratio.
        socialIcon.setBorder((int) (originalBorderWidth - (originalBorderWidth - targetBorderWidth) * (1 - ratio)), Color.WHITE);
        socialIcon.setCornerRadius((int) (originalCornerRadius - (originalCornerRadius - targetCornerRadius) * (1 - ratio)));

        ViewGroup.LayoutParams params4 = onlineNumber.getLayoutParams();
        params4.height = (int) (originalOnlineNumberHeight - (originalOnlineNumberHeight - targetOnlineNumberHeight) * (1 - ratio));
        // Alpha equals ratio, so the online count and the detail button fade linearly and are
        // fully transparent at 0.
        onlineNumber.setAlpha(ratio);
        onlineNumber.setLayoutParams(params4);

        socialDetailButton.setAlpha(ratio);

        ViewGroup.LayoutParams params5 = startGameButton.getLayoutParams();
        params5.width = (int) (originalStartGameWidth - (originalStartGameWidth - targetStartGameWidth) * (1 - ratio));
        params5.height = (int) (originalStartGameHeight - (originalStartGameHeight - targetStartGameHeight) * (1 - ratio));
        startGameButton.setLayoutParams(params5);
        // int times float yields a float, so the size is not truncated; for example, 14 - 2 * 0.5
        // gives 13.0, passed to setTextSize's default scaled-pixel unit.
        startGameButton.setTextSize(originalTextSize - (originalTextSize - targetTextSize) * (1 - ratio));

        // Asks for one more layout pass so the toolbar and all changed children are measured again
        // with the new params.
        requestLayout();
    }

    /**
     * Callbacks fire from the click handlers above; search has no callback here.
     */
    public interface ToolbarListener {
        void onBackClick();

        void onSettingClick();

        void onSocialDetailClick();

        void onStartGameClick();
    }
}
