/*
 * A picker panel that hosts AcgPCKeyboardView so the user can choose a keyboard key to add as an
 * on-screen button. Releasing a key builds a BtnParams from the released code and that key's
 * label, places it just above the keyboard container, then calls ButtonBinder.bindParams followed
 * by bindView(this). Close and backdrop clicks only call bindView(this).
 */
package com.renlaro.handle.view;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.app.libraries.channel.ButtonBinder;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.handle.model.BtnParams;

public class AddBtnPcKeyView extends LinearLayout {

    private final ButtonBinder listener;
    private View closeButton;
    private View rootView;
    private AcgPCKeyboardView keyboardView;

    public AddBtnPcKeyView(Context context, @NonNull ButtonBinder listener) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cloudgame_layout_add_pc_key, this, true);
        // Declared final so the release callback can read its top when a key is released.
        final View keyboardContainer = findViewById(R.id.keyboard__container);
        this.listener = listener;
        keyboardView = findViewById(R.id.acg_keyboard);
        closeButton = findViewById(R.id.btn_close);
        rootView = findViewById(R.id.root_view);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AddBtnPcKeyView.this.listener.bindView(AddBtnPcKeyView.this);
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AddBtnPcKeyView.this.listener.bindView(AddBtnPcKeyView.this);
            }
        });
        // Replaces the self-listener that AcgPCKeyboardView registers in its own init, so key
        // events reach this panel instead.
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onPress(int primaryCode) {

            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {

            }

            // The key is added on release, not on press or onKey. The argument is the primary code
            // that KeyboardView reports.
            @Override
            public void onRelease(int keyCode) {


                BtnParams params = new BtnParams();
                params.setIntCode(keyCode);
                // Gets the label from the keyboard's own key list by code; the name is "" when no
                // key carries that code.
                params.setName(keyboardView.getKeyLabel(keyCode));
                params.setR(30);
                params.setUseRelative(true);
                params.setLeft(70);
                // Same placement as the mouse panel: the container's top minus 30 dp, expressed in
                // dp.
                params.setTop(DensityUtil.pxToDp(getContext(), keyboardContainer.getTop() - DensityUtil.dpToPx(getContext(), 30)));
                AddBtnPcKeyView.this.listener.bindParams(params);
                AddBtnPcKeyView.this.listener.bindView(AddBtnPcKeyView.this);
            }

            @Override
            public void onText(CharSequence text) {

            }

            @Override
            public void swipeLeft() {

            }

            @Override
            public void swipeRight() {

            }

            @Override
            public void swipeDown() {

            }

            @Override
            public void swipeUp() {

            }
        });
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
