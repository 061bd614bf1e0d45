package com.renlaro.app.cloudgame.floatball;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球展开后的功能项：每项一个图标和标题（36x44dp，排满一行换行），可带红点，点击回调所点的项
 */
public class GameFloatBallItemLayout extends FlexboxLayout {

    public interface OnItemClickListener {
        void onItemClick(ItemData data);
    }

    public static class ItemData {
        public String title;
        public int iconRes;
        public String iconUrl;

        public ItemData() {
        }

        public ItemData(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    private final List<ItemData> items = new ArrayList<>();
    private OnItemClickListener listener;

    public GameFloatBallItemLayout(Context context) {
        this(context, null);
    }

    public GameFloatBallItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ItemData> data) {
        items.clear();
        removeAllViews();
        if (data == null) {
            return;
        }
        for (ItemData item : data) {
            items.add(item);
            addView(createItemView(item), new MarginLayoutParams(DensityUtil.dpToPx(getContext(), 36), DensityUtil.dpToPx(getContext(), 44)));
        }
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * 重新绑定同一个项（标题或头像变化后）
     */
    public void updateItem(ItemData data) {
        int index = items.indexOf(data);
        if (index >= 0) {
            bindItemView(getChildAt(index), data);
        }
    }

    public void setRedDotVisible(String title, boolean visible) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).title, title)) {
                getChildAt(i).findViewWithTag("dot").setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    private View createItemView(final ItemData data) {
        Context context = getContext();
        int size = DensityUtil.dpToPx(context, 24);
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DensityUtil.dpToPx(context, 2);
        itemView.setPadding(padding, padding, padding, padding);

        FrameLayout iconContainer = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        icon.setTag("icon");
        iconContainer.addView(icon, new FrameLayout.LayoutParams(size, size));
        View dot = new View(context);
        dot.setTag("dot");
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(Color.RED);
        dot.setBackground(dotShape);
        dot.setVisibility(GONE);
        int dotSize = DensityUtil.dpToPx(context, 8);
        iconContainer.addView(dot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END));
        itemView.addView(iconContainer);

        TextView title = new TextView(context);
        title.setTag("title");
        title.setTextColor(Color.WHITE);
        title.setTextSize(11);
        itemView.addView(title);

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(data);
                }
            }
        });
        bindItemView(itemView, data);
        return itemView;
    }

    private void bindItemView(View itemView, ItemData data) {
        ImageView icon = itemView.findViewWithTag("icon");
        if (!TextUtils.isEmpty(data.iconUrl)) {
            ImageLoadHelper.loadImage(icon, data.iconUrl);
        } else if (data.iconRes != 0) {
            icon.setImageResource(data.iconRes);
        }
        ((TextView) itemView.findViewWithTag("title")).setText(data.title);
    }
}
