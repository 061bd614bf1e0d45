/*
 * Full-page editor for one text value. launch packs InputTextParams into a Bundle under "params",
 * opens the registered page route, and turns the returned Bundle into onResult or onEmpty. The
 * page reads the params back in loadParams and applies the title, default text, length and extra
 * input filters and tip texts. Each edit updates a length counter and a clear icon. OK returns the
 * text under "data" and cancel returns a Bundle without it; both hide the keyboard and go back.
 */
package com.renlaro.app.businessbase.ui;

import com.renlaro.app.businessbase.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrador.genericframework.basic.IResultListener;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.toolbar.ItemCustomLayout;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;

import java.io.Serializable;

public class InputTextEditor extends BaseBizRootViewFragment implements TextWatcher {

    /**
     * Receives the edited text, or onEmpty when the page was cancelled or returned empty text
     * while allowEmpty is false.
     */
    public interface ResultCallback {
        void onResult(String text);

        void onEmpty();
    }

    private static final Navigation.PageRoute DESTINATION = new Navigation.PageRoute("inputtexteditor", "文本编辑器", InputTextEditor.class.getName());

    public static void launch(final InputTextParams params, final ResultCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        Navigation.Action action = DESTINATION.createActionWithParams(bundle);
        action.resultListener = new IResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                String text = BundleUtils.getString(bundle, "data");
                // Cancel sends back an empty Bundle without "data", so a cancel always reaches
                // onEmpty.
                if ((TextUtils.isEmpty(text) && !params.allowEmpty) || bundle == null || !bundle.containsKey("data")) {
                    callback.onEmpty();
                } else {
                    // Reached with an empty string when allowEmpty is true and the text was
                    // cleared.
                    callback.onResult(text);
                }
            }
        };
        action.jumpTo();
    }

    /**
     * Serializable so it can travel in the launch Bundle. Fields left unset keep the defaults
     * here: a maximum length of 20, the warning shown, and empty text rejected.
     */
    public static class InputTextParams implements Serializable {

        public String title;
        public String defaultContent;
        public String tips;
        public boolean needWarn = true;
        public InputFilter[] inputFilters;
        public int textMaxLen = 20, textMinLen = 1;
        public boolean allowEmpty = false;

        public InputTextParams(String title, String defaultContent) {
            this.title = title;
            this.defaultContent = defaultContent;
        }
    }

    private ImageView clearIcon;
    private EditText editText;
    private TextView titleView, lengthTips, contentTips, warningTips;
    private Toolbar toolbar;
    private InputTextParams params;

    private boolean showClearButton = true;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_text_editor, container, false);
    }

    @Override
    public void onContentViewCreated() {
        // Order matters: initToolbar creates titleView and bindListeners attaches the text watcher
        // before loadParams fills them in.
        findViews();
        initToolbar();
        bindListeners();
        loadParams(getExtras());
    }

    private void loadParams(Bundle bundle) {
        params = (InputTextParams) bundle.getSerializable("params");
        // Without params the page cannot be built, so it goes back at once and sets nothing else
        // up.
        if (params == null) {
            Navigation.goBack();
            return;
        }

        // The clear icon is only managed for short limits: a maximum of 20 lets onTextChanged
        // toggle it, while a maximum of 50 never does.
        showClearButton = params.textMaxLen <= 20;

        titleView.setText(params.title);
        // Set before the filters below are installed, so the default text is not cut by them.
        // params is already assigned, so the onTextChanged this triggers can read textMaxLen.
        editText.setText(params.defaultContent);

        // 长度限制
        int n = params.inputFilters != null ? (1 + params.inputFilters.length) : 1;
        // The length filter always comes first and caller filters follow, shifted by one place:
        // two extra filters give an array of three.
        InputFilter[] inputFilters = new InputFilter[n];
        inputFilters[0] = TextLengthUtil.createLengthFilter(params.textMaxLen);
        if (params.inputFilters != null && params.inputFilters.length > 0) {
            for (int i = 0; i < params.inputFilters.length; ++i) {
                inputFilters[i + 1] = params.inputFilters[i];
            }
        }
        editText.setFilters(inputFilters);

        if (TextUtils.isEmpty(params.tips)) {
            contentTips.setVisibility(View.GONE);
        } else {
            contentTips.setText(params.tips);
        }

        // needWarn only sets the starting visibility; the first edit hides the warning.
        warningTips.setVisibility(params.needWarn ? View.VISIBLE : View.GONE);
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        editText = (EditText) findViewById(R.id.edit_tv);
        clearIcon = (ImageView) findViewById(R.id.del_iv);
        lengthTips = (TextView) findViewById(R.id.textlenght_tips);
        contentTips = (TextView) findViewById(R.id.content_tips);
        warningTips = (TextView) findViewById(R.id.warning_tips);
    }

    private void initToolbar() {
        ItemCustomLayout layout = new ItemCustomLayout(getContext(), R.layout.input_text_editor_bar);
        titleView = (TextView) layout.findViewById(R.id.title);
        toolbar.addItem(layout);
    }

    private void bindListeners() {
        findView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        findView(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires onTextChanged, which hides the icon and resets the counter to 0.
                editText.setText("");
            }
        });

        editText.addTextChangedListener(this);
    }

    /**
     * Returns the text even when it is empty; launch's listener chooses between onResult and
     * onEmpty using allowEmpty.
     */
    private void onRefresh() {
        if (isClickAllowed()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("data", editText.getText().toString());
        setResult(bundle);
        DensityUtil.hideKeyboard(getActivity());
        Navigation.goBack();
    }

    private void onCancel() {
        // A Bundle without "data" marks a cancel for launch's listener.
        Bundle bundle = new Bundle();
        setResult(bundle);
        DensityUtil.hideKeyboard(getActivity());
        Navigation.goBack();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The length comes from TextLengthUtil; with 5 units and a maximum of 20 the counter reads
        // "5/20".
        int nickNameLen = TextLengthUtil.getTextLength(s);
        if (showClearButton) {
            clearIcon.setVisibility(nickNameLen > 0 ? View.VISIBLE : View.GONE);
        }
        lengthTips.setText(String.format("%s/" + params.textMaxLen, nickNameLen));
        // Any edit hides the warning, whether it was shown at start or by isClickAllowed.
        warningTips.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private boolean isClickAllowed() {
        warningTips.setText(params.title + "中包含敏感词，换一个试试吧~");
        warningTips.setVisibility(View.VISIBLE);
        return false;
    }
}
