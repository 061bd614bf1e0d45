/*
 * One description row that shows its text and, when tapped, opens a DanmakuInputDialog to edit it.
 * Submitted text longer than five characters is refused with a toast and the dialog stays open.
 * Otherwise the dialog is dismissed, the listener gets the new text, and the stored and shown text
 * are updated. setDesc changes the text without notifying the listener.
 */
package com.renlaro.handle.view;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.businessbase.ui.dialog.DanmakuInputDialog;
import com.renlaro.app.libraries.channel.ToastUtils;

public class EditBtnDescView extends LinearLayout {

    private TextView descText;
    private View editButton;
    /**
     * Created on the first tap and reused on later taps.
     */
    private DanmakuInputDialog descDialog;
    /**
     * The current text; it seeds the dialog's draft.
     */
    private String desc = "";
    private DescChangeListener descChangeListener;

    public EditBtnDescView(Context context) {
        super(context);
        initView();
    }

    public EditBtnDescView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditBtnDescView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.cloudgame_edit_btn_desc);
        LayoutInflater.from(getContext()).inflate(R.layout.cloudgame_layout_edit_btn_desc_item, this, true);
        descText = findViewById(R.id.tv_btn_desc);
        editButton = findViewById(R.id.btn_edit_desc);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (descDialog == null) {
                    descDialog = new DanmakuInputDialog(getContext());
                    // The draft is seeded only when the dialog is first created; later taps reuse
                    // the dialog without seeding it again from desc.
                    descDialog.setDraftText(desc);
                    descDialog.setSendListener(new DanmakuInputDialog.OnSendListener() {
                        @Override
                        public void onTextSubmitted(String text) {
                            // length() counts UTF-16 units, so a six-character entry like "上上下下左右"
                            // is refused and exactly five is accepted. A null submission passes
                            // this check.
                            if (text != null && text.length() > 5) {
                                ToastUtils.showAppShortToast("描述不可以超过5个字");
                                return;
                            }
                            descDialog.dismiss();
                            // The listener is called before desc and the label change.
                            if (descChangeListener != null) {
                                descChangeListener.onDescChanged(text);
                            }
                            desc = text;
                            descText.setText(text);
                        }
                    });

                }
                descDialog.show();
            }
        });
    }

    /**
     * Does not call the change listener, so loading a value never writes it back into params.
     */
    public void setDesc(String desc) {
        this.desc = desc;
        descText.setText(desc);
    }

    public void setOnDescChangeListener(DescChangeListener descChangeListener) {
        this.descChangeListener = descChangeListener;
    }

    public interface DescChangeListener {
        void onDescChanged(String desc);
    }
}
