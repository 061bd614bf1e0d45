/*
 * Runs SMS-code login in two phases within one root: a phone input layout first, then an
 * SmsLoginView for the code. The phone watcher enables the get-code button only at exactly 11
 * trimmed characters. A click hands the number to SmsLoginView and, through showMessage, to
 * PhoneLoginViewModel.sendSmsCode. setViewModel must come first, since it binds this view to the
 * view model and the send and submit helpers do nothing while viewModel is null. A completed code
 * is submitted by editCompleteListener; onLoginParam keeps the LoginListener and forwards the
 * parameter to the flow listener, and showError or showLoginResult later pass the outcome to that
 * stored listener.
 */
package cn.gardero.accountsdk.app.fragment.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.gardero.accountsdk.app.AccountContext;
import cn.gardero.accountsdk.app.R;
import cn.gardero.accountsdk.app.callback.LoginEventReporter;
import cn.gardero.accountsdk.app.callback.AgreementLinkListener;
import cn.gardero.accountsdk.app.fragment.model.PhoneLoginViewModel;
import cn.gardero.accountsdk.app.fragment.view.subview.SmsLoginView;
import cn.gardero.accountsdk.app.fragment.view.widget.DataMasker;
import cn.gardero.accountsdk.app.fragment.view.widget.MultiEditLayout;
import cn.gardero.accountsdk.app.uikit.image.ARoundImageView;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginParam;
import cn.gardero.accountsdk.core.model.LoginType;
import cn.gardero.accountsdk.library.network.stat.Page;

import com.renlaro.app.libraries.channel.AccountValidator;
import com.renlaro.app.libraries.channel.ToastUtil;
import com.renlaro.app.libraries.channel.LoginCallback;
import com.renlaro.app.libraries.channel.LoginListener;
import com.renlaro.app.libraries.channel.LoginStatReporter;

/**
 * SMS login view.
 */
public class PhoneLoginView implements View.OnClickListener, LoginView<PhoneLoginViewModel>, MessageCallback, LoginCallback {

    private static final String SMS_LOGIN_TAG = "SMSCodeLoginView";
    private static final int SMS_CODE_LENGTH = 4;
    /**
     * An exact length, not a minimum: both the get-code button and code submission require exactly
     * this many trimmed characters.
     */
    private static final int PHONE_LENGTH = 11;

    private View rootView;
    private EditText phoneEdit;
    private TextView getSmsCodeButton;
    private Context context;
    private LoginViewListener flowListener;
    private PhoneLoginViewModel viewModel;
    private LoginListener loginResultHandler;
    private View clearPhoneView;
    private TextView serviceAgreeView;
    private TextView privacyView;

    /**
     * Passed on to SmsLoginView in initViews.
     */
    private Refreshable switchBackListener;
    /**
     * Fixed at construction and sent once with the "phone" event in initViews.
     */
    private final String loginSource;

    //region SMS view

    private ViewGroup phoneInputLayout;
    private SmsLoginView smsLoginView;

    private ARoundImageView avatarView;
    private TextView appNameView;

    private MultiEditLayout.OnEditCompleteListener editCompleteListener = new MultiEditLayout.OnEditCompleteListener() {

        // A per-listener flag, so the resend statistic is reported at most once for the life of
        // this view, however many codes are completed.
        boolean reported;

        @Override
        public void onEditComplete(String content) {
            // 只上报一次
            if (!reported) {
                LoginStatReporter.reportCodeResend();
                reported = true;
            }

            String phoneNum = phoneEdit.getText().toString().trim();
            // The code is submitted only while the phone field still holds exactly 11 characters;
            // otherwise the completed code is dropped silently.
            if (phoneNum.length() != PHONE_LENGTH) {
                return;
            }
            loginWithSms(phoneNum, content);
        }
    };

    private TextWatcher phoneTextWatcher = new TextWatcher() {

        boolean reported;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phoneNum = phoneEdit.getText().toString().trim();

            // Stays 0 for empty or all-space input, which hides the clear button and keeps the
            // get-code button disabled.
            int phoneNumLength = 0;
            if (TextUtils.isEmpty(phoneNum)) {
                if (phoneEdit.getTransformationMethod() != null) {
                    phoneEdit.setTransformationMethod(null);
                }
            } else {
                phoneNumLength = phoneNum.length();
            }

            clearPhoneView.setVisibility(phoneNumLength > 0 ? View.VISIBLE : View.GONE);
            // Only exactly 11 enables the button: 10 characters leave it disabled, and a 12th
            // disables it again.
            boolean enable = phoneNumLength == PHONE_LENGTH;
            getSmsCodeButton.setEnabled(enable);
            // Fires once per view, on the first text change of any kind, including the
            // programmatic setText in restoreState and the clear button.
            if (!reported) {
                LoginStatReporter.reportCodeRequest();
                reported = true;
            }
        }
    };

    //endregion

    public PhoneLoginView(Context context, String loginSource, Refreshable switchBackListener) {
        this.context = context;
        this.loginSource = loginSource;
        this.switchBackListener = switchBackListener;
        View view = LayoutInflater.from(context).inflate(R.layout.account_phone_login_layout, null, false);
        this.initViews(view);
    }

    @Override
    public void setListener(LoginViewListener listener) {
        this.flowListener = listener;
    }

    private void initViews(View view) {
        rootView = view;

        clearPhoneView = rootView.findViewById(R.id.clear_phone);
        serviceAgreeView = (TextView) rootView.findViewById(R.id.tv_service_agree);
        privacyView = (TextView) rootView.findViewById(R.id.tv_privacy);
        phoneInputLayout = (ViewGroup) rootView.findViewById(R.id.layout_phone_input);
        smsLoginView = (SmsLoginView) rootView.findViewById(R.id.layout_sms_code_input);
        smsLoginView.setOnEditCompleteListener(editCompleteListener);
        avatarView = (ARoundImageView) rootView.findViewById(R.id.ac_ic_avatar);
        appNameView = (TextView) rootView.findViewById(R.id.tv_app_name);

        phoneEdit = (EditText) rootView.findViewById(R.id.ac_phone_num_input);
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        getSmsCodeButton = (TextView) rootView.findViewById(R.id.ac_btn_get_sms_code);

        getSmsCodeButton.setEnabled(false);
        getSmsCodeButton.setOnClickListener(this);

        // The screen starts in the phone phase; showSmsCodeInput or showSmsInputOnly later swap
        // the two layouts.
        phoneInputLayout.setVisibility(View.VISIBLE);
        smsLoginView.setVisibility(View.GONE);

        //验证码页面 删除一键登录
        smsLoginView.setShowOneKeyBtn(false);

        smsLoginView.setSmsCodeGetListener(this);
        smsLoginView.setSwitchBackListener(switchBackListener);


        serviceAgreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement link reports onServiceLinkClick and the privacy link below reports
                // onPrivacyLinkClick, each only when AccountContext has a listener set.
                AgreementLinkListener linkListener = AccountContext.getInstance().getAgreementLinkListener();
                if (linkListener != null) {
                    linkListener.onServiceLinkClick(serviceAgreeView.getContext());
                }
            }
        });
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementLinkListener linkListener = AccountContext.getInstance().getAgreementLinkListener();
                if (linkListener != null) {
                    linkListener.onPrivacyLinkClick(privacyView.getContext());
                }
            }
        });
        LoginEventReporter reporter;
        // The "phone" event is reported once per construction, and only when AccountContext has a
        // LoginEventReporter.
        if ((reporter = AccountContext.getInstance().getLoginEventReporter()) != null) {
            reporter.reportEventWithValue("phone", loginSource);
        }
        clearPhoneView.setOnClickListener(this);
    }

    /**
     * 显示验证码入口
     */
    @Override
    public void showSmsCodeInput() {
        // Switches to code entry with resend disabled and reports a "code" event with an empty
        // value. showSmsInputOnly makes the same switch with resend enabled and reports nothing.
        smsLoginView.setVisibility(View.VISIBLE);
        phoneInputLayout.setVisibility(View.GONE);
        smsLoginView.setResendEnabled(false);
        LoginEventReporter reporter;
        if ((reporter = AccountContext.getInstance().getLoginEventReporter()) != null) {
            reporter.reportEventWithValue("code", "");
        }
    }


    @Override
    public void bindViewModel() {
        // viewModel is dereferenced without a check, so setViewModel must have run first. Each
        // countdown value goes straight to SmsLoginView's resend display.
        viewModel.setCountdownListener(new PhoneLoginViewModel.CountdownListener() {
            @Override
            public void onCountdown(long countdown) {
                smsLoginView.setResendCountdown(countdown);
            }
        });
    }

    /**
     * 显示验证码输入框
     */
    @Override
    public void showSmsInputOnly() {
        smsLoginView.setVisibility(View.VISIBLE);
        phoneInputLayout.setVisibility(View.GONE);
        smsLoginView.setResendEnabled(true);
    }


    @Override
    public void onSendCodeFailed(String errorMsg, int errorCode, Bundle bundle) {
        ToastUtil.showToast(errorMsg);
        // Re-enables the button that onClick disabled, so the user can request a code again after
        // a failed send.
        getSmsCodeButton.setEnabled(true);
    }

    @Override
    public void onVerifyError() {
        ToastUtil.showToastRes(R.string.ac_login_sms_code_verify_error);
        // The entered code is cleared so a new one can be typed; the phone number is left as it
        // is.
        smsLoginView.clearCode();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ac_btn_get_sms_code) {
            String phoneNum = phoneEdit.getText().toString().trim();
            //验证码页面复用的时候 要设置下手机号
            smsLoginView.setPhoneNum(phoneNum);
            // Disabled before sending so repeated taps do not request several codes. It stays
            // disabled until onSendCodeFailed re-enables it or a phone text change recomputes it.
            getSmsCodeButton.setEnabled(false);
            showMessage(phoneNum);
            LoginStatReporter.reportCodeVerify();
        } else if (id == R.id.clear_phone) {
            // Setting empty text runs phoneTextWatcher, which hides the clear button and disables
            // the get-code button.
            phoneEdit.setText("");
        }
    }

    @Override
    public void setViewModel(PhoneLoginViewModel viewModel) {
        this.viewModel = viewModel;
        // A null model is stored without binding, which leaves sending and submitting inert.
        if (this.viewModel != null) {
            this.viewModel.bindView(this);
        }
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
        // Reports the page entry on every call; arguments must be non-null.
        LoginStatReporter.reportPageEntry(Page.SMS_LOGIN);
        // 初始化手机号
        if (arguments.containsKey("mobile")) {
            String mobileNum = arguments.getString("mobile");
            // Only a value AccountValidator accepts as a mobile number is filled in and masked.
            // Any other value is discarded, and the field is left with no transformation.
            if (AccountValidator.isMobile(mobileNum)) {
                phoneEdit.setText(mobileNum);
                phoneEdit.setTransformationMethod(DataMasker.MaskTransformation.getInstance());
            } else {
                phoneEdit.setTransformationMethod(null);
            }
        }
    }

    //region Login logic

    @Override
    public void showMessage(String message) {
        if (null != viewModel) {
            // The argument is the phone number passed from onClick, handed on to sendSmsCode.
            viewModel.sendSmsCode(message);
        }
    }

    private void loginWithSms(String phoneNum, String content) {
        if (null != viewModel) {
            viewModel.submitSmsCode(phoneNum, content);
        }
    }

    @Override
    public void onLoginParam(LoginParam param, LoginListener listener) {
        // Keeps the listener so later showError or showLoginResult calls can reach it; each call
        // replaces the previous one.
        this.loginResultHandler = listener;
        if (null != this.flowListener) {
            this.flowListener.submitLogin(param);
        }
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        if (loginResultHandler != null) {
            // Failures are reported under LoginType.PHONE's type name. Before any onLoginParam
            // call there is no listener, and the error is dropped.
            loginResultHandler.onLoginFailed(LoginType.PHONE.typeName(), errorMsg, errorCode);
        }
    }

    @Override
    public void showLoginResult(LoginInfo loginInfo) {
        if (loginResultHandler != null) {
            // Success goes to the same stored listener; unlike the password view, this view does
            // not pop itself here.
            loginResultHandler.onLoginSuccess(loginInfo);
        }
    }

    //endregion

    @Override
    public void onBackRequested() {
        // Back navigation closes this page through the flow listener, if one is set.
        if (null != flowListener) {
            flowListener.popCurrentFragment();
        }
    }

    /**
     * The loading, release and lifecycle callbacks from here on have empty bodies, so none of them
     * changes this view.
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

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }


}
