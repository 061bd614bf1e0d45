/*
 * Edits a button's radius with a 0 to 100 seek bar and ±5 step buttons. The bar maps linearly onto
 * radius 15 to 45, or 30 to 90 for azimuth and joysticks. Every change goes through applyRadius,
 * which stores the new radius and shifts the button's position by the size difference, then
 * notifies the SizeChangeListener. setData must run first, because it sets the range, clamps the
 * stored radius, positions the bar and attaches the seek listener.
 */
package com.renlaro.handle.view;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.renlaro.handle.model.BtnParams;

public class EditBtnSizeView extends LinearLayout {

    /**
     * Seek position from 0 to 100, kept in step with the bar.
     */
    private int progress;
    private BtnParams btnParams;
    private SeekBar seekBar;
    private SizeChangeListener sizeChangeListener;
    /**
     * Target radius in the same units as BtnParams r, held between minSize and maxSize.
     */
    private int radius;
    private int maxSize;
    private int minSize;

    public EditBtnSizeView(Context context) {
        super(context);
        initView();
    }

    public EditBtnSizeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditBtnSizeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.cloudgame_layout_edit_btn_size, this, true);
        View sizeSmall = findViewById(R.id.btn_size_small);
        View sizeBig = findViewById(R.id.btn_size_big);
        seekBar = findViewById(R.id.size_seek);
        seekBar.setFocusable(false);
        sizeSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the bar actually moves, setProgress fires the seek listener, which applies
                // the radius and notifies once. Then applyRadius runs again here with delta 0 and
                // notifies a second time.
                progress -= 5;
                if (progress < 0) {
                    progress = 0;
                }
                seekBar.setProgress(progress);
                radius = radiusFromProgress();
                applyRadius();
                if (sizeChangeListener != null) {
                    sizeChangeListener.onSizeChanged(btnParams);
                }
            }
        });
        sizeBig.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progress += 5;
                if (progress > 100) {
                    progress = 100;
                }
                seekBar.setProgress(progress);
                radius = radiusFromProgress();
                applyRadius();
                if (sizeChangeListener != null) {
                    sizeChangeListener.onSizeChanged(btnParams);
                }
            }
        });
    }

    public void setData(BtnParams params) {
        btnParams = params;
        radius = btnParams.getR();
        if (params.isAzimuthStick() || params.isJoyStickLeft() || params.isJoyStickRight()) {
            minSize = 30;
            maxSize = 90;
        } else {
            minSize = 15;
            maxSize = 45;
        }
        // Writes the clamped value back, so an ordinary button with r 10 becomes 15.
        clampRadius();
        // For example, radius 30 in the 15 to 45 range gives (15 / 30) × 100 = 50.
        progress = progressFromRadius();
        // The listener is detached so that setting the starting position neither moves the button
        // nor notifies.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean formUser) {
                progress = i;
                radius = radiusFromProgress();
                applyRadius();
                if (sizeChangeListener != null) {
                    sizeChangeListener.onSizeChanged(btnParams);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void setOnSizeChangeListener(SizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    private int progressFromRadius() {
        // The result is truncated. Radius 40 in the 15 to 45 range gives 83, and 83 maps back to
        // 15 + 30 × 0.83 = 39.9, which truncates to 39, so a round trip can lose 1.
        return (int) ((radius - minSize) * 1f / (maxSize - minSize) * 100);
    }

    private int radiusFromProgress() {
        return (int) (minSize + (maxSize - minSize) * 1f * progress / 100);
    }

    public interface SizeChangeListener {
        void onSizeChanged(BtnParams params);
    }

    private void clampRadius() {
        if (radius > maxSize) {
            radius = maxSize;
        } else if (radius < minSize) {
            radius = minSize;
        }
        if (btnParams != null) {
            btnParams.setR(radius);
        }
    }

    private void applyRadius() {
        // Delta is the new radius minus the stored one. Relative positions are shifted through
        // shiftPosition; absolute ones move raw_x by −delta and raw_y by +delta, so 30 to 35 takes
        // raw_x from 100 to 95 and raw_y from 200 to 205.
        int btnSize = btnParams.getR();
        int delta = radius - btnSize;
        btnParams.setR(radius);
        if (btnParams.isUseRelative()) {
            int top = btnParams.getTop();
            int left = btnParams.getLeft();
            btnParams.setTop(shiftPosition(top, delta));
            btnParams.setLeft(shiftPosition(left, delta));
        } else {
            btnParams.setRaw_x(btnParams.getRaw_x() - delta);
            btnParams.setRaw_y(btnParams.getRaw_y() + delta);
        }
    }
    // 按尺寸变化调整相对位置：非负值减去变化量（不小于0），负值加上变化量（不大于-1）
    private int shiftPosition(int old, int delta) {
        // For example, old 10 with delta 15 gives −5, which is clamped to 0. Old −3 with delta 5
        // gives 2, which becomes −1.
        int position = -1;
        if (old >= 0) {
            position = old - delta;
            if (position < 0) {
                position = 0;
            }
        } else {
            position = old + delta;
            if (position >= 0) {
                position = -1;
            }
        }
        return position;
    }
}
