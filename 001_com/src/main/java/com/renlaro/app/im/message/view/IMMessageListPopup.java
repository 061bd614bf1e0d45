/*
 * Builds the long-press popup for a message: a row of menu items sorted by sortOrder, plus an
 * emotion panel. Each row is inflated from a layout, tagged with its index, and routed through
 * onClick to PopupListener.onItemClick. Emotion picks are forwarded to onEmotionSelected.
 */
package com.renlaro.app.im.message.view;

import com.renlaro.app.im.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.im.message.model.MessageMenuItem;
import com.renlaro.app.libraries.emoticon.emotion.Emotion;
import com.renlaro.messageapi.widget.EmotionPanelView;

import java.util.List;

public class IMMessageListPopup extends FrameLayout implements View.OnClickListener {

    private PopupListener listener;

    private final EmotionPanelView emotionPanel;

    public IMMessageListPopup(Context context, List<MessageMenuItem> menuItems) {
        super(context);

        // Sorts the caller's list in place, so after construction the index reported on click
        // matches the caller's list; custom items with a non-negative order land after the
        // built-ins.
        menuItems.sort(IMMessageListPopup::compareByOrder);

        LayoutInflater.from(context).inflate(R.layout.im_layout_message_popup, this);

        ViewGroup container = (ViewGroup) findViewById(R.id.container);

        for (int i = 0; i < menuItems.size(); i++) {
            MessageMenuItem item = menuItems.get(i);
            View v = LayoutInflater.from(context).inflate(R.layout.im_layout_message_popup_item, container, false);
            // The tag stores the row's position in the sorted list, and onClick parses it back
            // into that index.
            v.setTag(i);

            ImageView imageView = v.findViewById(R.id.im_icon);
            imageView.setImageResource(item.iconRes);

            TextView textView = v.findViewById(R.id.tv_item_3);
            textView.setText(item.title);

            v.setOnClickListener(this);
            container.addView(v);
        }

        this.emotionPanel = findViewById(R.id.emotion_panel_view);
        this.emotionPanel.setup(new EmotionPanelView.EmotionSelectListener() {

            @Override
            public void onEmotionSelected(Emotion emotion) {
                if (listener != null) {
                    listener.onEmotionSelected(emotion);
                }
            }

            // Delete clicks from the emotion panel are ignored.
            @Override
            public void onDeleteClick() {
            }
        }, 3);
    }

    private static int compareByOrder(MessageMenuItem a, MessageMenuItem b) {
        return a.sortOrder - b.sortOrder;
    }

    public void setExpandListener(EmotionPanelView.ExpandListener expandListener) {
        this.emotionPanel.setExpandListener(expandListener);
    }

    /**
     * Overloads View.setOnClickListener with a PopupListener parameter and replaces any earlier
     * listener; while it is null, clicks and emotion picks are dropped.
     */
    public void setOnClickListener(PopupListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onItemClick(Integer.parseInt(v.getTag().toString()));
        }
    }

    public interface PopupListener {
        void onItemClick(int index);


        void onEmotionSelected(Emotion emotion);
    }

}
