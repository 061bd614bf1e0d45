/*
 * Panel for editing one on-screen control, driven by three parameter sets: originParams is the
 * default used by restore, workingParams is the live copy the sub-views edit, and editedParams is
 * the state on entry that receives the saved result. initView builds and sizes the preview key,
 * and bindData hands workingParams to the press-mode, description and size sub-views. onClick
 * sends each button to the restore, save, delete or close flow, and the restore, delete and
 * changed-close flows ask first through a MessageDialog. Results leave only through
 * EditBtnListener, so save, delete and close do nothing until setEditListener has been called.
 */
package com.renlaro.handle.view;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.handle.model.BtnParams;
import com.renlaro.handle.widget.DirectionKey;
import com.renlaro.handle.widget.JoyStick;
import com.renlaro.handle.widget.KeyBtn;

public class EditBtnView extends LinearLayout implements View.OnClickListener {

    private EditBtnListener editListener;

    private FrameLayout                previewContainer;
    private EditBtnPressModeView       pressModeView;
    private View                       sizeContainer;
    private EditBtnSizeView            sizeView;
    private EditBtnDescGroupView       descGroupView;
    private View                       recoveryButton;
    private View                       saveButton;
    private View                       deleteButton;
    private View                       closeButton;
    private View                       rootView;
    /**
     * Slot index passed to getRealCode when binding a KeyBtn; slot 0 also hides the delete button.
     */
    private int                        slot;
    /**
     * Preview size params, created once in initView and then changed in place by the size
     * listener, so later initView calls keep the latest size.
     */
    private FrameLayout.LayoutParams   layoutParams;
    private View                       keyView;
    private BtnParams                  editedParams;
    private BtnParams                  workingParams;
    private BtnParams                  originParams;

    public EditBtnView(@NonNull Context context, BtnParams preParams, BtnParams event, int slot) {
        super(context);

        // With a null event the constructor returns before inflating, leaving every view field
        // null and no click listener registered.
        if (event == null) {
            return;
        }

        originParams = preParams;
        this.slot = slot;

        // 最终结果
        editedParams = new BtnParams();
        // editedParams starts equal to event, so hasChanges measures edits against the state on
        // entry, not against the default.
        editedParams.copyFrom(event);
        // 中间结果，编辑过程中使用
        workingParams = event.clone();

        LayoutInflater.from(context).inflate(R.layout.clouggame_layout_edit_btn_container, this, true);
        rootView = findViewById(R.id.edit_view_root);
        rootView.setOnClickListener(this);
        previewContainer = (FrameLayout) findViewById(R.id.preview_container);

        // 恢复默认
        recoveryButton = findViewById(R.id.btn_recovery_default);
        recoveryButton.setOnClickListener(this);
        // Restore is offered only when a default exists, because resetParams copies from
        // originParams.
        recoveryButton.setVisibility(originParams == null ? View.GONE : View.VISIBLE);
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.btn_del);
        deleteButton.setOnClickListener(this);
        closeButton = findViewById(R.id.btn_close_edit_dialog);
        closeButton.setOnClickListener(this);

        // 映射功能和按键，一开始就存在的，不允许删掉
        deleteButton.setVisibility(slot == 0 ? View.GONE : View.VISIBLE);

        pressModeView = (EditBtnPressModeView) findViewById(R.id.edit_press_mode_view);
        sizeContainer = findViewById(R.id.edit_size_container);

        // 宏按键不允许编辑按键大小
        sizeView = (EditBtnSizeView) findViewById(R.id.edit_btn_size_view);
        // Mix buttons (isMixBtn) hide the whole size section.
        sizeContainer.setVisibility(workingParams.isMixBtn() ? GONE : VISIBLE);

        // 名字和图标替换
        descGroupView = (EditBtnDescGroupView) findViewById(R.id.edit_btn_desc_view);

        // initView must run before bindData, because the size listener set in bindData writes into
        // the layoutParams that initView creates.
        initView();
        bindData();
    }

    private void initView() {
        // The key view is built once, by type: azimuth stick, left or right joystick, or a plain
        // KeyBtn otherwise; resetParams reuses the same instance.
        if (keyView == null) {
            if (workingParams.isAzimuthStick()) {
                DirectionKey directionKey = new DirectionKey(getContext());
                keyView = directionKey;
                directionKey.setDescriptionState(false);
                directionKey.setParams(workingParams);
            } else if (workingParams.isJoyStickLeft() || workingParams.isJoyStickRight()) {
                keyView = new JoyStick(getContext());
            } else {
                keyView = new KeyBtn(getContext());
                ((KeyBtn) keyView).bind(workingParams, workingParams.getRealCode(slot));
            }
        }
        // Detach first, because addView throws IllegalStateException for a child that still has a
        // parent, which is the case when resetParams calls this again.
        ViewGroup old = (ViewGroup) keyView.getParent();
        if (old != null) {
            old.removeView(keyView);
        }

        if (layoutParams == null) {
            // Side length is twice the radius in dp, e.g. R = 30 gives a 60dp square centered in
            // the preview.
            int btnSize = 2 * workingParams.getR();
            int w = DensityUtil.dpToPx(getContext(), btnSize);
            layoutParams = new FrameLayout.LayoutParams(w, w);
            layoutParams.gravity = Gravity.CENTER;
        }
        keyView.setLayoutParams(layoutParams);
        previewContainer.addView(keyView);
    }

    private void bindData() {
        pressModeView.setData(workingParams);
        descGroupView.setData(workingParams);

        sizeView.setData(workingParams);
        sizeView.setOnSizeChangeListener(new EditBtnSizeView.SizeChangeListener() {
            @Override
            public void onSizeChanged(BtnParams params) {
                // The radius is converted to px first and then doubled, e.g. R = 30 becomes
                // dpToPx(30) times 2 for both width and height.
                int w = DensityUtil.dpToPx(getContext(), params.getR());
                int wh = 2 * w;
                layoutParams.width = wh;
                layoutParams.height = wh;
                // The mutated params only take effect after a new layout pass of the container.
                previewContainer.requestLayout();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == recoveryButton) {
            showRecoverDialog();
        } else if (v == saveButton) {
            onSave();
        } else if (v == deleteButton) {
            showDeleteDialog();
        } else if (v == closeButton || v == rootView) {
            confirmClose();
        }
    }

    private void showRecoverDialog() {
        // The dialog is skipped when working values already match the default; with no
        // originParams isDefault is false, but the button is hidden then.
        if (!isDefault()) {
            new MessageDialog(getContext()).setSubContent("确定要恢复默认状态么", true).setConfirmText("确定").setCancelText("取消").setConfirmListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetParams();
                }
            }).show();
        }
    }

    private void resetParams() {
        // Values are copied into the existing working object; initView then re-adds the same
        // keyView and layoutParams, and bindData pushes the restored values into the sub-views.
        workingParams.copyFrom(originParams);
        initView();
        bindData();
    }

    private void onSave() {
        if (editListener != null) {
            // onSave fires only when something changed, but onClosed fires after every save.
            if (hasChanges()) {
                editedParams.copyFrom(workingParams);
                editListener.onSave(editedParams);
            }
            editListener.onClosed(EditBtnView.this);
        }
    }

    private void showDeleteDialog() {
        new MessageDialog(getContext()).setSubContent("确定要删除该按钮么").setConfirmText("确定").setCancelText("取消").setConfirmListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doDelete();
            }
        }).show();
    }

    private void doDelete() {
        if (editListener != null) {
            // Delete reports editedParams, the state on entry, not the working copy with unsaved
            // edits.
            editListener.onDelete(editedParams);
            editListener.onClosed(EditBtnView.this);
        }
    }

    private void confirmClose() {
        if (hasChanges()) {
            new MessageDialog(getContext()).setSubContent("设置已经修改，退出将不会保存本次按键的修改").setConfirmText("确定").setCancelText("取消").setConfirmListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeEditor();
                }
            }).show();
        } else {
            closeEditor();
        }
    }

    private void closeEditor() {
        if (editListener != null) {
            editListener.onClosed(EditBtnView.this);
        }
    }

    private boolean hasChanges() {
        // False when editedParams is null; otherwise changed means mildEquals finds the working
        // copy differs from the entry state.
        return editedParams != null && !editedParams.mildEquals(workingParams);
    }

    private boolean isDefault() {
        return originParams != null && originParams.mildEquals(workingParams);
    }

    public void setEditListener(EditBtnListener editListener) {
        this.editListener = editListener;
    }

    /**
     * In save and delete, onClosed is called after onSave or onDelete, and it receives this view.
     */
    public interface EditBtnListener {
        void onClosed(View view);

        void onSave(BtnParams params);

        void onDelete(BtnParams params);
    }
}
