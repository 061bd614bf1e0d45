/*
 * Edits a button's description text for the BtnParams passed to setData, clearing and re-inflating
 * its children on each call. An azimuth stick gets four editors for 上, 下, 左 and 右 backed by one
 * comma-split array; every edit writes into that array and rejoins it into the params. Any other
 * button gets a single editor whose text is stored in the params unchanged.
 */
package com.renlaro.handle.view;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.handle.model.BtnParams;

public class EditBtnDescGroupView extends LinearLayout {

    /**
     * The params from the last non-null setData call; the edit callbacks write into this object.
     */
    private BtnParams btnParams;

    public EditBtnDescGroupView(Context context) {
        super(context);
        initView();
    }

    public EditBtnDescGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditBtnDescGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Does nothing, because the layout is chosen later in setData.
     */
    private void initView() {

    }

    /**
     * Joins the entries with commas, e.g. {"a","b",null,""} gives "a,b,,". A null array gives
     * "", and a single entry is returned as is.
     */
    private String joinDescriptions(String[] descriptions) {
        if (descriptions == null) {
            return "";
        }
        // A single-element array returns that element itself, so a lone null comes back as null
        // rather than "".
        if (descriptions.length == 1) {
            return descriptions[0];
        }
        StringBuilder sb = new StringBuilder();
        int count = 0;
        int length = descriptions.length;
        for (String s: descriptions) {
            sb.append(s == null ? "" : s);
            // A comma follows every entry except the last, so n entries give n − 1 commas.
            if (count < length-1) {
                sb.append(",");
            }
            count++;
        }
        return sb.toString();
    }

    public void setData(BtnParams params) {
        if (params == null) {
            return;
        }
        btnParams = params;
        // The key editor binds again on 恢复默认: the earlier editor goes before one is inflated.
        removeAllViews();
        String description = btnParams.getDescription();
        String[] descriptions;
        if (btnParams.isAzimuthStick()) {
            LayoutInflater.from(getContext()).inflate(R.layout.cloudgame_layout_edit_btn_desc_group, this, true);

            if (description != null) {
                // split drops trailing empty strings, so "a,,," becomes ["a"] and is padded below.
                // More than four parts are kept: with "a,b,c,d,e", only four are shown, but "e" is
                // still rejoined on every edit.
                descriptions = description.split(",");
            } else {
                // With no description, all four slots start as null and display as "".
                descriptions = new String[4];
            }
            final int size = descriptions.length;
            // Pads with nulls so indices 0 to 3 always exist; an empty description splits to [""]
            // of length 1 and is padded to four.
            if (size < 4) {
                String[] temp = new String[4];
                System.arraycopy(descriptions, 0, temp, 0, descriptions.length);
                descriptions = temp;
            }

            for (int i = 0; i < 4; i++) {
                String desc = TextUtils.isEmpty(descriptions[i]) ? "" : descriptions[i];
                switch (i) {
                    case 0:
                        // Slot index equals position in the comma string: 0 is 上, 1 is 下, 2 is 左,
                        // 3 is 右.
                        bindDescItem((EditBtnDescView) findViewById(R.id.btn_desc_view_1), desc, (TextView) findViewById(R.id.tv_desc_1), "上", i, descriptions);
                        break;
                    case 1:
                        bindDescItem((EditBtnDescView) findViewById(R.id.btn_desc_view_2), desc, (TextView) findViewById(R.id.tv_desc_2), "下", i, descriptions);
                        break;
                    case 2:
                        bindDescItem((EditBtnDescView) findViewById(R.id.btn_desc_view_3), desc, (TextView) findViewById(R.id.tv_desc_3), "左", i, descriptions);
                        break;
                    case 3:
                        bindDescItem((EditBtnDescView) findViewById(R.id.btn_desc_view_4), desc, (TextView) findViewById(R.id.tv_desc_4), "右", i, descriptions);
                        break;
                    default:
                        break;
                }
            }
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.cloudgame_layout_edit_btn_desc_simple, this, true);
            EditBtnDescView btnDescView = findViewById(R.id.btn_desc_view_1);
            btnDescView.setDesc(description);
            // The single-editor case stores the text as typed, commas included.
            btnDescView.setOnDescChangeListener(new EditBtnDescView.DescChangeListener() {
                @Override
                public void onDescChanged(String desc) {
                    btnParams.setDescription(desc);
                }
            });
        }
    }

    /**
     * All four item callbacks share the same descriptions array, so each edit rejoins the current
     * values of every slot.
     */
    private void bindDescItem(EditBtnDescView item, String desc, TextView textView, String label, final int index, final String[] descriptions) {
        item.setDesc(desc);
        item.setOnDescChangeListener(new EditBtnDescView.DescChangeListener() {
            @Override
            public void onDescChanged(String desc) {
                if (index > descriptions.length) {
                    return;
                }
                descriptions[index] = desc;
                // For example, {"W","S",null,null} with slot 2 edited to "A" stores "W,S,A,".
                btnParams.setDescription(joinDescriptions(descriptions));
            }
        });
        textView.setText(label);
    }
}
