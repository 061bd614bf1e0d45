/*
 * Settings-style row with a label, optional description and content text, and either a right-hand
 * icon or a switch, plus selectable dividers. XML attributes are first read into fields and then
 * pushed into the inflated views, and the public setters update both the fields and the views. The
 * getters for text return the stored fields, while isSwitchChecked reads the live switch.
 */
package com.renlaro.app.businessbase.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.renlaro.app.businessbase.R;

/**
 * 自定义View，左右布局，左侧上下两个TextView，右侧一个 ImageView
 */
public class OptionNaviView extends FrameLayout {

    // 分隔线类型
    public static final int DIVIDER_BOTTOM = 0;                  // 底部控件长度
    /**
     * Each divider constant is handled in setDividerType; a value that matches none of them shows
     * no divider.
     */
    public static final int DIVIDER_BOTTOM_FULL = 1;             // 底部全屏长度
    public static final int DIVIDER_TOP_BOTTOM = 2;              // 顶底部控件长度
    public static final int DIVIDER_TOP_BOTTOM_FULL = 3;         // 顶底部全屏长度
    /**
     * DIVIDER_EXTRA has no case in setDividerType, so it hides all dividers.
     */
    public static final int DIVIDER_EXTRA = 4;                   // 占位

    private TextView    labelView, descView, contentView;
    private ImageView   iconRight;
    private Switch      switchView;
    private View        dividerTop, dividerBottom, dividerBottomFull;
    private String      labelText, descText, contentText;
    /**
     * -1 marks a colour as unset, so initViews leaves the layout's default colour. An icon
     * resource of 0 likewise means none.
     */
    private int         labelColor = -1, descColor = -1, contentColor = -1, iconRightRes;
    private boolean     showSwitch, switchChecked;
    /**
     * Defaults to 0, DIVIDER_BOTTOM, so a row built without attributes still shows the short
     * bottom divider.
     */
    private int         dividerType;

    public OptionNaviView(@NonNull Context context) {
        super(context);
        // Without attributes every field keeps its default, and initViews applies those defaults.
        initViews();
    }

    public OptionNaviView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Attributes must be read before initViews, because initViews copies the fields into
            // the views it inflates.
            readAttributes(context, attrs);
        }
        initViews();
    }

    public OptionNaviView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            readAttributes(context, attrs);
        }
        initViews();
    }

    private void initViews() {
        // The child views exist only after this inflate, so no setter may be called earlier.
        LayoutInflater.from(getContext()).inflate(R.layout.view_option_navi, this, true);
        labelView = (TextView) findViewById(R.id.tv_label);
        contentView = (TextView) findViewById(R.id.tv_content);
        descView = (TextView) findViewById(R.id.tv_desc);
        iconRight = (ImageView) findViewById(R.id.iv_right_icon);
        switchView = (Switch) findViewById(R.id.s_switch);
        dividerTop = findViewById(R.id.divider_top_full);
        dividerBottom = findViewById(R.id.divider_bottom);
        dividerBottomFull = findViewById(R.id.divider_bottom_full);

        setLabelText(labelText);
        setDescText(descText);
        setContentText(contentText);
        // Colours are applied only when an attribute supplied one, otherwise the layout's colours
        // stay.
        if (labelColor != -1) setLabelColor(labelColor);
        if (descColor != -1) setDescColor(descColor);
        if (contentColor != -1) setContentColor(contentColor);
        setIconRightRes(iconRightRes);
        setSwitchVisibility(showSwitch);
        setChecked(switchChecked);
        setDividerType(dividerType);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // obtainStyledAttributes through the theme also resolves values that the theme's styles
        // supply.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OptionNaviView, 0, 0);

        try {
            labelText = attributes.getString(R.styleable.OptionNaviView_op_label);
            descText = attributes.getString(R.styleable.OptionNaviView_op_desc);
            contentText = attributes.getString(R.styleable.OptionNaviView_op_content);
            labelColor = attributes.getColor(R.styleable.OptionNaviView_op_label_color, -1);
            descColor = attributes.getColor(R.styleable.OptionNaviView_op_desc_color, -1);
            contentColor = attributes.getColor(R.styleable.OptionNaviView_op_content_color, -1);
            iconRightRes = attributes.getResourceId(R.styleable.OptionNaviView_op_right_icon_res, 0);
            showSwitch = attributes.getBoolean(R.styleable.OptionNaviView_op_show_switch, false);
            switchChecked = attributes.getBoolean(R.styleable.OptionNaviView_op_switch_checked, false);
            dividerType = attributes.getInt(R.styleable.OptionNaviView_op_divider_type, 0);
        } finally {
            // Recycling in finally returns the TypedArray to the pool even if reading an attribute
            // throws.
            attributes.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Children are enabled and disabled along with the row so their state-dependent colours
        // and drawables follow it.
        super.setEnabled(enabled);
        labelView.setEnabled(enabled);
        descView.setEnabled(enabled);
        contentView.setEnabled(enabled);
        iconRight.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }

    /***
     * 更新Label文本
     * @param labelText Label文本
     */
    public void setLabelText(String labelText) {
        // A null or empty value is ignored and the previous label stays, so this setter cannot
        // clear the label.
        if (labelText == null || labelText.isEmpty())
            return;
        this.labelText = labelText;
        this.labelView.setText(labelText);
    }


    /***
     * 更新Desc文本，如果文本为空，则会设置为GONE，app自行控制
     * @param descText desc文本
     */
    public void setDescText(String descText) {
        // An empty value hides the view but leaves the field unchanged, so getDescText still
        // returns the previous text.
        if (descText == null || descText.isEmpty()) {
            this.descView.setVisibility(GONE);
            return;
        }
        this.descText = descText;
        this.descView.setText(descText);
        this.descView.setVisibility(VISIBLE);
    }

    /***
     * 更新Content文本
     * @param contentText Content文本
     */
    public void setContentText(String contentText) {
        // As with the label, an empty value keeps the old content text.
        if (contentText == null || contentText.isEmpty())
            return;
        this.contentText = contentText;
        this.contentView.setText(contentText);
    }

    /**
     * 更新Label文本颜色
     * @param labelColor 颜色值
     */
    public void setLabelColor(int labelColor) {
        // The colour is applied but not stored in labelColor; the same holds for the other colour
        // setters.
        this.labelView.setTextColor(labelColor);
    }

    /**
     * 更新Desc文本颜色
     * @param descColor 颜色值
     */
    public void setDescColor(int descColor) {
        this.descView.setTextColor(descColor);
    }

    /**
     * 更新Content文本颜色
     * @param contentColor 颜色值
     */
    public void setContentColor(int contentColor) {
        this.contentView.setTextColor(contentColor);
    }

    /**
     * @return Label文本
     */
    public String getLabelText() {
        // Returns the stored field, which is null if no non-empty label was ever set.
        return labelText;
    }

    /**
     * @return Desc文本
     */
    public String getDescText() {
        return descText;
    }

    /**
     *
     * @return Content文本
     */
    public String getContentText() {
        return contentText;
    }

    /**
     * 获取LabelView View对象
     * @return labelView
     */
    public TextView getLabelView() {
        return labelView;
    }

    /**
     * 获取descView View对象
     * @return descView
     */
    public TextView getDescView() {
        return descView;
    }

    /**
     * 获取contentView View对象
     * @return contentView
     */
    public TextView getContentView() {
        return contentView;
    }

    /**
     * 更新右Icon资源
     */
    public void setIconRightRes(int res) {
        // 0 means no resource, so the icon from the layout stays in place.
        if (res == 0) {
            return;
        }
        this.iconRightRes = res;
        this.iconRight.setImageResource(res);
    }

    public void setSwitchVisibility(boolean visibility) {
        this.showSwitch = visibility;
        // The switch and the right icon are exclusive: showing one hides the other.
        this.iconRight.setVisibility(visibility ? GONE : VISIBLE);
        this.switchView.setVisibility(visibility ? VISIBLE: GONE);
    }

    public void setChecked(boolean checked) {
        this.switchChecked = checked;
        // Keeps the field and the switch in step, so initViews can apply the XML checked state.
        this.switchView.setChecked(checked);
    }

    public Switch getSwitchView() {
        return this.switchView;
    }

    public void setOnSwitchClickListener(final OnClickListener listener) {
        this.switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs after this flip, so reading isChecked inside it sees the new
                // state.
                switchView.setChecked(!switchView.isChecked());
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public boolean isSwitchChecked() {
        // Reads the switch itself, so user toggles show here even though switchChecked is updated
        // only by setChecked.
        return this.switchView.isChecked();
    }

    public void setDividerType(int type) {
        this.dividerType = type;
        // Every divider is hidden first so that changing type leaves no stale line; for example,
        // type 2 then shows the top divider and the short bottom one.
        this.dividerTop.setVisibility(GONE);
        this.dividerBottom.setVisibility(GONE);
        this.dividerBottomFull.setVisibility(GONE);
        switch (type) {
            case DIVIDER_TOP_BOTTOM_FULL:
                this.dividerTop.setVisibility(VISIBLE);
                this.dividerBottomFull.setVisibility(VISIBLE);
                break;
            case DIVIDER_TOP_BOTTOM:
                this.dividerTop.setVisibility(VISIBLE);
                this.dividerBottom.setVisibility(VISIBLE);
                break;
            case DIVIDER_BOTTOM_FULL:
                this.dividerBottomFull.setVisibility(VISIBLE);
                break;
            // With no break this falls into default, which only breaks, so only the short bottom
            // divider shows.
            case DIVIDER_BOTTOM:
                this.dividerBottom.setVisibility(VISIBLE);
            default:
                break;
        }
    }
}
