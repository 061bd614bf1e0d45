/*
 * Shows a game-pad key as an inflated layout: a background image and a scaled text container
 * holding a name and an optional description. It reports touches on the key as key events. bind
 * reads a BtnParams and a numeric type string to choose text sizes, which texts show, and either
 * an image background loaded from URLs or a built-in drawable for that type. While dragging is
 * enabled, touches go to the drag helper; otherwise down, up/cancel and move go to KeyBtnListener
 * with the code of the BtnParams stored as the view's tag. Pressed and checked state drive the
 * text container's scale and the text colors, starting from the scale that bind derives from the
 * layout width.
 */
package com.renlaro.handle.widget;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.DragListener;
import com.renlaro.app.libraries.channel.Draggable;
import com.renlaro.app.libraries.channel.DraggableViewHelper;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.KeyDrawableHelper;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PadWidget;
import com.renlaro.app.libraries.channel.ScaleListener;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.handle.PadSettings;
import com.renlaro.handle.model.BtnParams;

/**
 * Checked state lives in the checked field. setCheck refreshes the colors by calling
 * drawableStateChanged directly.
 */
public class KeyBtn extends LinearLayout implements Checkable, Draggable, PadWidget {

    private static final String TAG = "KeyBtn";

    private View textContainer;
    private ImageView bgImage;
    private TextView nameText;
    private TextView descText;

    private boolean checked = false;

    private DraggableViewHelper dragHelper;

    private KeyBtnListener listener;
    private String text;
    private String description = "";
    /**
     * When true, onTouchEvent claims every event itself and MOVE is reported. When false, events
     * not taken by dragging go on to LinearLayout handling after the listener is notified, and
     * MOVE is not reported.
     */
    private boolean consumeTouch = true;
    /**
     * Set from PadSettings in init. bind shows a description only when this is true and the params
     * carry a non-empty one.
     */
    private boolean descEnabled = true;
    /**
     * Layout width divided by baseSize. It is applied to the text container, and
     * drawableStateChanged takes 80% of it while the key is pressed.
     */
    private float scale = 1.0f;

    public KeyBtn(Context context) {
        super(context);
        init();
    }

    public KeyBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates with attach set to true, so the looked-up children sit inside this view. baseSize
     * starts at 60dp, and isLargeType may raise it.
     */
    public void init() {
        LayoutInflater.from(getContext())
            .inflate(R.layout.cloudgame_btn_layout, this, true);
        nameText = findViewById(R.id.btnicon);
        descText = findViewById(R.id.btn_desc);
        bgImage = findViewById(R.id.iv_btn_bg);
        textContainer = findViewById(R.id.view_text_container);
        setClickable(true);
        dragHelper = new DraggableViewHelper(this);
        descEnabled = PadSettings.getUseBtnDesc();
        baseSize = DensityUtil.dpToPx(getContext(), 60.0f);
    }

    public void setListener(KeyBtnListener l) {
        this.listener = l;
    }

    /**
     * Besides answering whether the type is one of 102 to 105, this sets baseSize to 70dp for
     * those types and recomputes scale from the current layout width. Example: with baseSize 180px
     * and a layout width of 270px, scale becomes 1.5. With no layout params or a non-positive
     * width, scale keeps its previous value. baseSize is not set back to 60dp here for other
     * types.
     */
    private boolean isLargeType(String type) {
        boolean largeSize = TextUtils.equals(type, "102")
            ||  TextUtils.equals(type, "103")  ||  TextUtils.equals(type, "104") ||
            TextUtils.equals(type, "105");
        if (largeSize) {
            baseSize = DensityUtil.dpToPx(getContext(), 70.0f);
        }
        int width = getLayoutParams() != null ? getLayoutParams().width : 0;
        if (width > 0) {
            scale = (width * 1.0f) / baseSize;
        }
        return largeSize;
    }

    /**
     * Width in pixels that corresponds to a scale of 1.
     */
    private int baseSize;

    /**
     * The name and a bgPath array with at least one element must be present, because both are
     * dereferenced directly.
     */
    public void bind(BtnParams btnParams, String btnType) {
        boolean largeSize = isLargeType(btnType);
        setRotation(btnParams.getIconRotation());
        boolean useDesc = descEnabled && !TextUtils.isEmpty(btnParams.getDescription());
        // The name shows when it is non-blank and there is no first background path, or whenever
        // name splicing is on. Otherwise it is hidden, and only certain built-in types below make
        // it visible again.
        if ((!TextUtils.isEmpty(btnParams.getName().trim())
            && (btnParams.getBgPath()[0] == null || TextUtils.isEmpty(
            btnParams.getBgPath()[0].trim())))
            || btnParams.isUseNameSplicing()) {
            setText(btnParams.getName());
            int length = btnParams.getName().length();
            if (useDesc) {
                // One sp unit per step. Large types take 2 off after the clamp: a 4-character name
                // with a description gets 16 - 6 = 10, or 8 for a large type.
                nameText.setTextSize(getNameTextSizeWithDesc(length) - (largeSize ? 2 : 0));
            } else {
                nameText.setTextSize(getNameTextSize(length) - (largeSize ? 2 : 0));
            }
        } else {
            nameText.setVisibility(View.GONE);
        }
        if (useDesc) {
            setDescription(btnParams.getDescription());
            descText.setVisibility(View.VISIBLE);
            // Descriptions under 3 characters get 10sp, and longer ones get 8sp.
            descText.setTextSize(getDescTextSize(btnParams.getDescription().length()));
        } else {
            descText.setVisibility(View.GONE);
        }
        // drawableStateChanged later rescales from the same scale value when the pressed state
        // changes.
        textContainer.setScaleX(scale);
        textContainer.setScaleY(scale);
        // A non-blank first background path means the images are loaded from URLs. Otherwise a
        // built-in drawable chosen by the type is used.
        if (btnParams.getBgPath()[0] != null && !TextUtils.isEmpty(
            btnParams.getBgPath()[0].trim())) {
            setImageUrls(btnParams.getBgPath());
        } else {
            int type;
            try {
                // A non-numeric type ends bind here, leaving the background unset, unless the
                // params mark a mixed button, which continues as type 0.
                type = Integer.valueOf(btnType);
            } catch (NumberFormatException e) {
                if (!btnParams.isMixBtn()) {
                    return;
                }
                type = 0;
            }
            // These types show the name text even if it was hidden above.
            if (type == 19 || type == 20 || type == 21 || type == 22 || type == Integer
                .valueOf("304")
                || type == Integer.valueOf("305") || type == Integer.valueOf("306")
                || type == Integer.valueOf("307") || type == Integer.valueOf("303")) {
                nameText.setVisibility(View.VISIBLE);
            }
            // The drawable choice depends on both the type string and whether a description is
            // shown.
            bgImage.setBackgroundResource(KeyDrawableHelper.getKeyDrawable(btnType, useDesc));
        }
    }

    /**
     * Changes only the flag and the description's visibility. Text and sizes follow the flag on
     * the next bind.
     */
    public void setDescriptionEnabled(boolean enable) {
        this.descEnabled = enable;
        descText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private String[] imageUrls;


    /**
     * Builds one StateListDrawable, sets it as the background at once, and fills it as images
     * load. The first URL becomes the not-pressed look; the second, if present, becomes the
     * pressed and selected look. Loads are asynchronous, so states are added in whatever order the
     * callbacks finish, and a failed load leaves its state out.
     */
    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
        if (this.imageUrls != null && this.imageUrls.length > 0) {
            final StateListDrawable stateDrawable = new StateListDrawable();
            ImageLoadHelper.preloadImage(this.imageUrls[0], new ImageLoader.LoadCallback() {
                @Override
                public void onSuccess(String s, Drawable drawable) {
                    if (drawable == null) {
                        return;
                    }
                    stateDrawable.addState(new int[]{-pressedState}, drawable);
                    // Resizes the width to keep the drawable's width-to-height ratio at the
                    // current height. Example: a 200x100 image at height 90 gives width 180.
                    // Layout params must already be set.
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.width =
                        (int) (((float) stateDrawable.getIntrinsicWidth() / stateDrawable
                            .getIntrinsicHeight() * getLayoutParams().height));
                    setLayoutParams(params);
                    bgImage.setBackground(stateDrawable);
                }

                @Override
                public void onFailure(String s, Exception e) {

                }
            });
            if (this.imageUrls.length > 1) {
                ImageLoadHelper.preloadImage(this.imageUrls[1], new ImageLoader.LoadCallback() {
                    @Override
                    public void onSuccess(String s, Drawable drawable) {
                        if (drawable == null) {
                            return;
                        }
                        stateDrawable.addState(new int[]{pressedState}, drawable);
                        stateDrawable.addState(new int[]{selectedState}, drawable);
                        bgImage.setBackground(stateDrawable);
                    }

                    @Override
                    public void onFailure(String s, Exception e) {

                    }
                });
            }
            bgImage.setBackground(stateDrawable);
        }
    }

    @Override
    public boolean isDragEnabled() {
        return dragHelper.isEnabled();
    }

    @Override
    public void setDragable(boolean enabled) {
        dragHelper.setEnabled(enabled);
    }

    @Override
    public void setDragListener(DragListener listener) {
        dragHelper.setDragCallback(listener);
    }

    @Override
    public void setScaleListener(ScaleListener listener) {
        dragHelper.setPinchCallback(listener);
    }

    @Override
    public void setClickListener(OnClickListener listener) {
        dragHelper.setClickListener(listener);
    }

    @Override
    public void setRangeMove(int width, int height) {
        dragHelper.setBounds(0, 0, width, height);
    }

    /**
     * Claiming every event keeps the children from receiving touches, so the whole key is handled
     * in onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While dragging is enabled, touches only move or resize the view and no key events are
        // sent.
        if (isDragEnabled()) {
            dragHelper.onTouchEvent(event);
            return true;
        }
        // Without a listener or a tag there is no code to report. When present, the tag must be a
        // BtnParams for the casts below.
        if (listener == null || getTag() == null) {
            return consumeTouch ? true : super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Passes a copy of the event, so the listener can keep it after this event is reused.
            listener.onKeyEvent(this, MotionEvent.ACTION_DOWN,
                ((BtnParams) getTag()).getCode(), MotionEvent.obtain(event));
            setPressed(true);
            postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
            event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cancel is reported as ACTION_UP, so the receiver sees the key released either way. A
            // checked key keeps its pressed look.
            listener.onKeyEvent(this, MotionEvent.ACTION_UP,
                ((BtnParams) getTag()).getCode(), MotionEvent.obtain(event));
            if (!isCheckedState()) {
                setPressed(false);
                postInvalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (consumeTouch) {
                listener.onKeyEvent(this, MotionEvent.ACTION_MOVE,
                    ((BtnParams) getTag()).getCode(), MotionEvent.obtain(event));
            }
        }
        return consumeTouch ? true : super.onTouchEvent(event);
    }


    /**
     * The updates are posted, so they run on a later pass of the message loop and read isPressed
     * and isChecked at that time. Pressed text shrinks to 80% of scale. Checked text is blue,
     * whether pressed or not; otherwise pressed text is white, and the rest uses the accent color.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        textContainer.post(new Runnable() {
            @Override
            public void run() {
                if (isPressed()) {
                    textContainer.setScaleX(scale * 0.8f);
                    textContainer.setScaleY(scale * 0.8f);
                } else {
                    textContainer.setScaleX(scale * 1.0f);
                    textContainer.setScaleY(scale * 1.0f);
                }
            }
        });
        nameText.post(new Runnable() {
            @Override
            public void run() {
                if (isChecked()) {
                    nameText.setTextColor(getContext().getColor(R.color.color_main_blue));
                    descText.setTextColor(getContext().getColor(R.color.color_main_blue));
                } else {
                    if (isPressed()) {
                        nameText.setTextColor(Color.WHITE);
                        descText.setTextColor(Color.WHITE);
                    } else {
                        nameText.setTextColor(getContext().getColor(R.color.account_color_accent_alpha_1));
                        descText.setTextColor(getContext().getColor(R.color.account_color_accent_alpha_1));
                    }
                }
            }
        });
    }

    /**
     * State attributes used as keys in setImageUrls. A negated value in a state set means that
     * state must be absent.
     */
    int pressedState = android.R.attr.state_pressed;
    int selectedState = android.R.attr.state_selected;

    @Override
    public void setChecked(boolean checked) {
        setCheck(checked);
    }

    @Override
    public boolean isChecked() {
        return isCheckedState();
    }

    @Override
    public void toggle() {

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /**
     * Calls drawableStateChanged directly so the text colors follow the new checked value.
     */
    public void setCheck(boolean checked) {
        this.checked = checked;
        drawableStateChanged();
    }

    public boolean isCheckedState() {
        return checked;
    }

    private void setDescription(String description) {
        this.description = description;
        descText.setText(description);
    }

    private void setText(String text) {
        this.text = text;
        nameText.setText(text);
    }

    /**
     * action is ACTION_DOWN, ACTION_UP or ACTION_MOVE, and code comes from the BtnParams tag.
     */
    public interface KeyBtnListener {

        void onKeyEvent(KeyBtn view, int action, String code, MotionEvent event);
    }


    /**
     * Holds the isDarkTheme value last applied, so repeated calls for the same theme are skipped.
     * It starts false, so light-theme calls do nothing until a dark one has been applied.
     */
    private boolean colorApplied = false;

    @Override
    public void onColorsChanged(int colorPrimary, int colorPrimaryDark, boolean isDarkTheme) {
        if (isDarkTheme == colorApplied) {
            return;
        }
        // Only the name text's background is recolored, and only for state-list or bitmap
        // drawables. If replacing state-list colors throws, the error is logged and colorApplied
        // stays unchanged, so the next call tries again.
        if (nameText.getBackground() instanceof StateListDrawable) {
            StateListDrawable drawable = (StateListDrawable) nameText.getBackground();
            try {
                KeyDrawableHelper
                    .replaceStateListColors(getContext(), drawable, colorPrimary, colorPrimaryDark,
                        isDarkTheme);
                colorApplied = isDarkTheme;
            } catch (Throwable throwable) {
                LogFacade.warnObject(throwable);
            }
        } else if (nameText.getBackground() instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) nameText.getBackground();
            KeyDrawableHelper
                .replaceDrawableColors(getContext(), drawable, colorPrimary, colorPrimaryDark,
                    isDarkTheme);
            colorApplied = isDarkTheme;
        }
    }

    /**
     * 18 for one character and 2 less per extra character, floored at 10: 4 characters give 12,
     * and 6 characters give 8, raised to 10.
     */
    private int getNameTextSize(int length) {
        int size = 18 - 2 * (length - 1);
        return size < 10 ? 10 : size;
    }

    /**
     * Same rule starting at 16 and floored at 8: 4 characters give 10, and 6 characters give 6,
     * raised to 8.
     */
    private int getNameTextSizeWithDesc(int length) {
        int size = 16 - 2 * (length - 1);
        return size < 8 ? 8 : size;
    }

    private int getDescTextSize(int length) {
        if (length < 3) {
            return 10;
        } else {
            return 8;
        }
    }
}
