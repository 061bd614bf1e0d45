/*
 * Builds and runs the account-and-password login screen. The constructor inflates the layout, and
 * initViews wires one shared text watcher, a delete-key listener and the click handlers. The
 * watcher keeps the divider colours and the login button's enabled state in step with both fields.
 * A login click must pass validateInput; submitLogin then builds a parameter through
 * LoginParamFactory and hands it to the LoginViewListener from setListener, so without a listener
 * the click does nothing. restoreState may prefill and mask the account, and the first focus on
 * the password field plays a one-time animation that shrinks and lifts the upper views.
 */
package cn.gardero.accountsdk.app.fragment.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import cn.gardero.accountsdk.app.R;
import cn.gardero.accountsdk.app.fragment.AccountPageLauncher;
import cn.gardero.accountsdk.app.fragment.model.LoginParamFactory;
import cn.gardero.accountsdk.app.fragment.model.PwdLoginViewModel;
import cn.gardero.accountsdk.app.fragment.view.widget.DataMasker;
import cn.gardero.accountsdk.app.uikit.image.ARoundImageView;
import cn.gardero.accountsdk.base.util.ViewUtils;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.library.network.stat.Page;

import com.renlaro.app.libraries.channel.AccountValidator;
import com.renlaro.app.libraries.channel.ChannelInfo;
import com.renlaro.app.libraries.channel.ToastUtil;
import com.renlaro.app.libraries.channel.LoginStatReporter;

import java.util.ArrayList;
import java.util.List;

public class PasswordLoginView implements View.OnClickListener, LoginView<PwdLoginViewModel> {

    private static final String TAG = "PwdLoginView";

    /**
     * Inclusive minimums, checked against trimmed input in validateInput: a 3-character account or
     * a 5-character password is rejected with a toast.
     */
    public static final int MIN_ACCOUNT_LENGTH = 4;
    public static final int MIN_PASSWORD_LENGTH = 6;

    private View rootView;
    private EditText accountEdit, passwordEdit;
    private TextView loginButton;
    private View forgetPasswordView;
    private View accountDivider, passwordDivider, passwordLayout;
    private Context context;
    private LoginViewListener flowListener;
    private PwdLoginViewModel viewModel;
    private ARoundImageView avatarView;

    public PasswordLoginView(Context context) {
        this.context = context;
        // Inflated with no parent; getView returns this root so the caller can place it.
        View view = LayoutInflater.from(context).inflate(R.layout.account_password_login_layout, null, false);
        this.initViews(view);
    }

    private void initViews(View view) {
        this.rootView = view;
        avatarView = (ARoundImageView) view.findViewById(R.id.ac_ic_avatar);
        avatarView.setShapeType(0);
        // The avatar shows the host application's icon, read from its ApplicationInfo.
        avatarView.setImageResource(view.getContext().getApplicationInfo().icon);

        accountEdit = (EditText) view.findViewById(R.id.ac_account_input);
        accountDivider = view.findViewById(R.id.view_account_divider);
        passwordLayout = view.findViewById(R.id.layout_pwd_input);
        passwordEdit = (EditText) view.findViewById(R.id.ac_pwd_input);
        passwordDivider = view.findViewById(R.id.view_pwd_divider);
        forgetPasswordView = view.findViewById(R.id.ac_iv_forget_passwd);
        forgetPasswordView.setOnClickListener(this);

        // The same watcher is added to both fields because its result depends on both values at
        // once.
        accountEdit.addTextChangedListener(textWatcher);
        accountEdit.setOnKeyListener(keyListener);
        loginButton = (TextView) view.findViewById(R.id.ac_btn_pwd_login);

        passwordEdit.addTextChangedListener(textWatcher);
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // animatorSet is assigned only in startAnimation and never cleared, so the layout
                // animates once per view instance, the first time the password field gains focus.
                if (hasFocus && null == animatorSet) {
                    startAnimation();
                }
            }
        });

        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ac_btn_pwd_login) {
            // A failed check has already shown a toast, so returning here sends no request.
            if (!validateInput()) {
                return;
            }
            submitLogin();
        } else if (id == R.id.ac_iv_forget_passwd) {
            // The forgot-password address is the string resource with the sub-channel from
            // ChannelInfo appended directly, with no separator added.
            String url = context.getString(R.string.ac_forget_passwd_url) + ChannelInfo.getSubChannel();
            AccountPageLauncher.openWebPage(context.getString(R.string.ac_title_forget_passwd), false, url);
        }
    }

    private boolean validateInput() {
        // After trim only interior spaces can remain, so "ab cd" hits the space check, while "
        // abcd " passes as "abcd".
        String account = accountEdit.getText().toString().trim();
        if (account.contains(" ")) {
            ToastUtil.showToastRes(R.string.ac_login_name_had_space);
            return false;
        } else if (account.length() < MIN_ACCOUNT_LENGTH) {
            ToastUtil.showToastRes(R.string.ac_login_name_too_shot);
            return false;
        }

        String password = passwordEdit.getText().toString().trim();
        if (password.length() < MIN_PASSWORD_LENGTH) {
            ToastUtil.showToastRes(R.string.ac_login_passwd_too_shot);
            return false;
        }

        return true;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields are re-read on every edit of either one. An empty account drops any mask
            // transformation, so the next typed text is shown as entered.
            String account = accountEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                if (accountEdit.getTransformationMethod() != null) {
                    accountEdit.setTransformationMethod(null);
                }

                accountDivider.setBackgroundColor(accountDivider.getResources().getColor(R.color.account_text_main));
            } else {
                accountDivider.setBackgroundColor(accountDivider.getResources().getColor(R.color.account_text_force));
            }

            String pwd = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                passwordDivider.setBackgroundColor(passwordDivider.getResources().getColor(R.color.account_text_main));
            } else {
                passwordDivider.setBackgroundColor(passwordDivider.getResources().getColor(R.color.account_text_force));
            }

            // The button is enabled once both trimmed fields are non-empty. The length rules are
            // enforced only on click, so "ab" with "x" enables the button but then fails
            // validation.
            boolean enable = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd);
            loginButton.setEnabled(enable);
        }
    };

    /**
     * 用户名清空
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            String account = accountEdit.getText().toString().trim();
            // Returning true consumes the delete key, so a masked valid account is emptied at once
            // instead of losing one character. Once the transformation is null, later deletes fall
            // through to normal editing.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                //按下的是删除键，同时已做过掩码处理，同时内容合法，则整体清空
                if (accountEdit.getTransformationMethod() != null && (AccountValidator.isMobile(account) || AccountValidator.isSensitiveName(account))) {
                    accountEdit.setTransformationMethod(null);
                    accountEdit.getText().clear();
                    return true;
                }
            }
            return false;
        }
    };

    private void submitLogin() {
        // Both values are trimmed again, matching what validateInput checked, so leading or
        // trailing spaces in the password are never sent.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (null != flowListener) {
            flowListener.submitLogin(LoginParamFactory.createPwdLoginParam(account, password));
        }
    }

    @Override
    public void setListener(LoginViewListener listener) {
        flowListener = listener;
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        // Only the password is cleared; this view does not display the error code or message.
        passwordEdit.getText().clear();
    }

    @Override
    public void showLoginResult(LoginInfo loginInfo) {
        if (null != flowListener) {
            // A successful login closes this page through the flow listener.
            flowListener.popCurrentFragment();
        }
    }

    @Override
    public void setViewModel(PwdLoginViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.ac_txt_login);
    }

    @Override
    public void restoreState(Bundle arguments) {
        // The page entry is reported on every call, whether or not a login name is supplied;
        // arguments must be non-null.
        LoginStatReporter.reportPageEntry(Page.PASSWD_LOGIN);

        if (arguments.containsKey("login_name")) {
            String loginName = arguments.getString("login_name");
            accountEdit.setText(loginName);
            // The text is set before the mask, so the watcher has already run. The mask is applied
            // only to names AccountValidator accepts as mobile or sensitive, which also enables
            // the one-press clear in keyListener.
            if (AccountValidator.isMobile(loginName) || AccountValidator.isSensitiveName(loginName)) {
                accountEdit.setTransformationMethod(DataMasker.MaskTransformation.getInstance());
            } else {
                accountEdit.setTransformationMethod(null);
            }
        }
    }

    private AnimatorSet animatorSet;

    private void startAnimation() {
        List<ObjectAnimator> items = new ArrayList<>();

        // The avatar scales to 0.68 and rises 30 dp. The account field and its divider scale to
        // 0.8 and rise 68 dp. The password row, its divider and the button only rise 68 dp, so the
        // lower block moves up together with the shrunken fields.
        final float avatarTranslation = ViewUtils.dpToPx(context, 30);
        addScaleAnimators(avatarView, 0.68f, avatarTranslation, items);

        final float inputTranslation = ViewUtils.dpToPx(context, 68);
        addScaleAnimators(accountEdit, 0.8f, inputTranslation, items);
        addScaleAnimators(accountDivider, 0.8f, inputTranslation, items);

        addTranslationAnimator(passwordLayout, inputTranslation, items);
        addTranslationAnimator(passwordDivider, inputTranslation, items);
        addTranslationAnimator(loginButton, inputTranslation, items);

        animatorSet = new AnimatorSet();
        // All animators run together for 600 ms with accelerate-decelerate timing.
        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(items.toArray(new ObjectAnimator[items.size()]));
        animatorSet.start();

    }

    /**
     * Adds three animators: scaleX and scaleY go from 1.0 to the target regardless of the view's
     * current scale, plus a translationY move.
     */
    private void addScaleAnimators(View view, float targetScale, final float translation, List<ObjectAnimator> items) {
        items.add(ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, targetScale}));
        items.add(ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, targetScale}));

        float originTranslateY = view.getTranslationY();
        // The end value is the negated sum of the current offset and the distance. With offset 0
        // and 68 dp it ends at -68 dp, that is upward; with offset 10 px and 90 px it goes from 10
        // to -100 px.
        items.add(ObjectAnimator.ofFloat(view, "translationY", new float[]{originTranslateY, -(originTranslateY + translation)}));
    }

    /**
     * Same upward move as in addScaleAnimators, without scaling.
     */
    private void addTranslationAnimator(View view, final float translation, List<ObjectAnimator> items) {
        float originTranslateY = view.getTranslationY();
        items.add(ObjectAnimator.ofFloat(view, "translationY", new float[]{originTranslateY, -(originTranslateY + translation)}));
    }

    /**
     * The loading callbacks and release have empty bodies, so none of them changes this view.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void release() {

    }
}
