/*
 * Floating, draggable menu for layout editing, with cancel, save, set-default and an add button
 * that opens a sub-container with mouse and keyboard entries. Each click is forwarded to
 * EditConfigListener, and the sub-container's visibility and addBtn's selected state are then kept
 * in step. Touches on the menu body go to a DraggableViewHelper confined by setRangeMove. It also
 * holds a default VirtualPadConfig so findDefaultParams can look up a control's default by code.
 * setMenuClickListener is expected before the buttons are used.
 */
package com.renlaro.handle.view;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.DraggableViewHelper;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.handle.model.BtnParams;
import com.renlaro.handle.model.VirtualPadConfig;

public class EditConfigFloatView extends LinearLayout implements View.OnClickListener {

    private View              cancelBtnLayout;
    private DraggableViewHelper padHelper;
    private VirtualPadConfig  defaultConfig;

    public interface EditConfigListener {
        void onSave();

        void onDefault();

        void onAddMouse();

        void onAddKeyboard();

        void onCancel();
    }

    private View           saveBtn;
    private View           defaultBtn;
    private View           addBtn;
    private View           addMouseBtn;
    private View           addKeyboardBtn;
    private View           subContainer;
    private EditConfigListener menuListener;

    public EditConfigFloatView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);

        int dp15 = DensityUtil.dpToPx(getContext(), 15);
        int dp5 = DensityUtil.dpToPx(getContext(), 5);
        // 15dp horizontal and 5dp vertical padding around the inflated content.
        setPadding(dp15, dp5, dp15, dp5);

        LayoutInflater.from(getContext()).inflate(R.layout.cloudgame_view_edit_okpad_layout, this, true);
        padHelper = new DraggableViewHelper(this);
        // Dragging is on from creation, so onTouchEvent routes every touch to the helper.
        padHelper.setEnabled(true);
        cancelBtnLayout = findViewById(R.id.cloudgame_custompad_cancel_btn_layout);
        saveBtn = findViewById(R.id.cloudgame_custompad_save_btn);
        defaultBtn = findViewById(R.id.cloudgame_custompad_default_btn);
        addBtn = findViewById(R.id.cloudgame_custompad_add_btn);
        addMouseBtn = findViewById(R.id.btn_add_mouse);
        addKeyboardBtn = findViewById(R.id.btn_add_keyboard_key);
        subContainer = findViewById(R.id.sub_container);

        cancelBtnLayout.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        defaultBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        addMouseBtn.setOnClickListener(this);
        addKeyboardBtn.setOnClickListener(this);
        // No branch in onClick matches subContainer, so its clicks are consumed and do nothing.
        subContainer.setOnClickListener(this); // 避免穿透
    }

    public void setMenuClickListener(@NonNull EditConfigListener menuClickListener) {
        this.menuListener = menuClickListener;
    }

    /**
     * Only the add button's visibility changes; an open sub-container stays as it is.
     */
    public void setMouseKeyMode(boolean show) {
        addBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRangeMove(int width, int height) {
        // Drag bounds run from (0,0) to the given width and height.
        padHelper.setBounds(0, 0, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (padHelper.isEnabled()) {
            // Helper exceptions are logged and swallowed, and the event is still reported as
            // handled.
            try {
                padHelper.onTouchEvent(event);
            } catch (Exception e) {
                LogFacade.toLogString(e);
            }
            // Returning true for ACTION_DOWN keeps the following MOVE and UP events coming to this
            // view.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void onClick(View v) {
        if (cancelBtnLayout == v) {
            // 取消
            menuListener.onCancel();
            // Cancel collapses the sub-menu after notifying the listener.
            subContainer.setVisibility(GONE);
        } else if (saveBtn == v) {
            // 保存布局
            menuListener.onSave();
            // Saving both deselects the add button and collapses the sub-menu.
            addBtn.setSelected(false);
            subContainer.setVisibility(GONE);
        } else if (defaultBtn == v) {
            // 设为默认
            menuListener.onDefault();
        } else if (addBtn == v) {
            // 展开/收起子视图
            toggleSubContainer();
        } else if (addMouseBtn == v) {
            // 添加鼠标映射
            menuListener.onAddMouse();
            // Same toggle as the add button, so addBtn's selected state follows the sub-container.
            toggleSubContainer();
        } else if (addKeyboardBtn == v) {
            // 添加键盘键位映射
            menuListener.onAddKeyboard();
            toggleSubContainer();
        }
    }

    private void toggleSubContainer() {
        // GONE becomes VISIBLE with addBtn selected; any other state, VISIBLE or INVISIBLE,
        // becomes GONE with addBtn deselected.
        if (subContainer.getVisibility() == GONE) {
            subContainer.setVisibility(VISIBLE);
            addBtn.setSelected(true);
        } else {
            subContainer.setVisibility(GONE);
            addBtn.setSelected(false);
        }
    }

    public void setDefaultConfig(VirtualPadConfig defaultConfig) {
        this.defaultConfig = defaultConfig;
    }

    /**
     * Linear scan returning the first default entry whose code matches by TextUtils.equals, so two
     * null codes also match. It returns the list's own object, and null for null input, no config,
     * a null or empty list, or no match.
     */
    public BtnParams findDefaultParams(BtnParams params) {
        if (params == null) {
            return null;
        }

        String code = params.getCode();
        if (defaultConfig != null && defaultConfig.getBtnParamsList() != null && !defaultConfig.getBtnParamsList().isEmpty()) {
            for (BtnParams p : defaultConfig.getBtnParamsList()) {
                if (TextUtils.equals(p.getCode(), code)) {
                    return p;
                }
            }
        }
        return null;
    }
}
