/*
 * A picker panel for adding a mouse button or a direction pad as a new on-screen control. Clicking
 * a choice builds a BtnParams with a fixed code and name and places it just above the mouse
 * container. It then calls ButtonBinder.bindParams followed by bindView(this). Clicking close or
 * the backdrop only calls bindView(this), so bindView runs on every way out of the panel, while
 * bindParams runs only when something is added.
 */
package com.renlaro.handle.view;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.app.libraries.channel.ButtonBinder;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.handle.model.BtnParams;
import com.renlaro.handle.widget.DirectionKey;

public class AddBtnMouseKeyView extends LinearLayout implements View.OnClickListener {

    /**
     * Receives the new control's params and also this panel. The panel is handed back on every
     * close or add.
     */
    private final ButtonBinder listener;
    private View rootView;
    private View btnClose;
    private View btnMouseLeft;
    private View btnMouseRight;
    private View btnMouseMid;
    private View btnMouseScrollUp;
    private View btnMouseScrollDown;
    private View btnDirection;
    private View mouseContainer; // 鼠标按键的父布局，计算新添加按键位置需要用。

    public AddBtnMouseKeyView(Context context, @NonNull ButtonBinder listener) {
        super(context);
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cloudgame_layout_add_mouse_key, this, true);
        mouseContainer = findViewById(R.id.mouse_container);
        rootView = findViewById(R.id.root_view);
        btnClose = findViewById(R.id.btn_close);
        btnMouseLeft = findViewById(R.id.btn_mouse_left);
        btnMouseRight = findViewById(R.id.btn_mouse_right);
        btnMouseMid = findViewById(R.id.btn_mouse_mid);
        btnMouseScrollUp = findViewById(R.id.btn_mouse_scroll_up);
        btnMouseScrollDown = findViewById(R.id.btn_mouse_scroll_down);
        btnDirection = findViewById(R.id.btn_direction);
        // The preview direction pad is drawn with m set to 1, the same mode that addMouseButton
        // gives code "300".
        BtnParams params = new BtnParams();
        params.setM(1);
        DirectionKey directionKey = findViewById(R.id.v_direction);
        directionKey.setParams(params);
        rootView.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnMouseLeft.setOnClickListener(this);
        btnMouseRight.setOnClickListener(this);
        btnMouseMid.setOnClickListener(this);
        btnMouseScrollUp.setOnClickListener(this);
        btnMouseScrollDown.setOnClickListener(this);
        btnDirection.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Close and backdrop both hand the panel back without binding any params.
        if (btnClose == view || rootView == view) {
            listener.bindView(this);
        } else if (btnMouseLeft == view) {
            addMouseButton("304", "MOUSE_LEFT");
        } else if (btnMouseRight == view) {
            addMouseButton("305", "MOUSE_RIGHT");
        } else if (btnMouseMid == view) {
            addMouseButton("303", "MOUSE_WHEEL");
        } else if (btnMouseScrollUp == view) {
            addMouseButton("306", "MOUSE_WHEEL_UP");
        } else if (btnMouseScrollDown == view) {
            addMouseButton("307", "MOUSE_WHEEL_DOWN");
        } else if (btnDirection == view) {
            // Code "300" adds the direction pad, with an empty name.
            addMouseButton("300", "");
        }
    }

    /**
     * 添加鼠标按键
     *
     * @param mouseCode 鼠标按键码
     */
    private void addMouseButton(String mouseCode, String name) {
        // Code "300" gets m 1 and radius 45, and every other code gets m 0 and radius 30. All of
        // them use relative placement with left 70.
        BtnParams params = new BtnParams();
        params.setCode(mouseCode);
        params.setName(name);
        params.setM(TextUtils.equals("300", mouseCode) ? 1 : 0);
        params.setR(TextUtils.equals("300", mouseCode) ? 45 : 30);
        params.setLeft(70);
        params.setUseRelative(true);
        // The top is the container's top in px minus 30 dp converted to px, then turned back into
        // dp. For example, at density 2 a container top of 400 px gives 400 − 60 = 340 px, which
        // is 170 dp. This needs a laid-out container, because before layout getTop() is 0 and the
        // px difference is negative.
        params.setTop(DensityUtil.pxToDp(getContext(), mouseContainer.getTop() - DensityUtil.dpToPx(getContext(), 30)));
        // The params are bound before the panel is handed back.
        listener.bindParams(params);
        listener.bindView(this);
    }
}
