/*
 * Inflates a title, content and tips row into this frame layout and gives a setter for each text.
 */
package com.renlaro.app.mine.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.R;

public class OptionEditLayout extends FrameLayout {

    TextView titleView;
    TextView contentView;
    TextView tipsView;

    public OptionEditLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated with attachToRoot true, so its views become children here and the
        // findViewById calls below can find them; the title lives in the view with id nickname.
        LayoutInflater.from(getContext()).inflate(R.layout.cg_mine_option_edit_layout, this, true);
        titleView = findViewById(R.id.nickname);
        contentView = findViewById(R.id.content);
        tipsView = findViewById(R.id.tips);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
    }

    public void setContent(String content) {
        // A null content keeps whatever text was there before instead of clearing it.
        if (content == null) {
            return;
        }
        contentView.setText(content);
    }
}
