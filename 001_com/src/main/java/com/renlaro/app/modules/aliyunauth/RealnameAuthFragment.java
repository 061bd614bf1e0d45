/*
 * Shows the real-name auth screen. On creation it loads the current auth info; it then either
 * shows masked, read-only details or enables the name and ID fields. Submitting first checks the
 * input locally: the name must not be empty, and the ID must have 18 characters with a birth date
 * at least 18 years back. It then runs RealNameAuthService.startAuth and reports the outcome in a
 * dialog. Leaving by the back button, or by confirming success, goes through scheduleExit, which
 * stores RESULT_BACK or RESULT_DONE in the result bundle before navigating back.
 */
package com.renlaro.app.modules.aliyunauth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.R;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.modules.aliyunauth.iface.Callback;
import com.renlaro.app.modules.aliyunauth.pojo.AuthInfo;
import com.renlaro.app.modules.aliyunauth.pojo.FirstAuthInfo;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 实名认证页面
 */
public class RealnameAuthFragment extends BaseBizRootViewFragment implements RealNameConstants {
    private StateView stateView;

    private EditText nameInput;
    private EditText idNumInput;
    private View commitButton;
    private View under18Tips;
    private View authedTips;
    private View backButton;

    /**
     * Set once in scheduleExit and never cleared, so only the first exit request runs even if back
     * or confirm is tapped twice.
     */
    private boolean submitting = false;

    private RealNameAuthService authService;

    private static final Pattern NAME_PATTERN = Pattern.compile("");
    private static final int ID_NUMBER_LENGTH = 18;
    /**
     * These are the possible results of checkIdNumber.
     */
    private static final int CHECK_OK = 0;
    private static final int CHECK_UNDER_AGE = 1;
    private static final int CHECK_INVALID = 2;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_realname_auth, container, false);
    }

    @Override
    public void onContentViewCreated() {
        // Created before loadAuthStatus, which needs it straight away.
        authService = new RealNameAuthService();

        backButton = rootView.findViewById(R.id.back);
        nameInput = (EditText) rootView.findViewById(R.id.et_name_input);
        idNumInput = (EditText) rootView.findViewById(R.id.et_idnum_input);
        commitButton = rootView.findViewById(R.id.btn_commit);
        under18Tips = rootView.findViewById(R.id.tips_need18);
        authedTips = rootView.findViewById(R.id.tips_authed);
        stateView = (StateView) rootView.findViewById(R.id.state_view);

        stateView.setOnErrorToRetryClickListener(this::onRetryClick);
        backButton.setOnClickListener(this::onBackClick);
        commitButton.setOnClickListener(this::onCommitClick);
        nameInput.setOnEditorActionListener(RealnameAuthFragment::isNameEnterKey);
        idNumInput.setOnEditorActionListener(RealnameAuthFragment::isIdEnterKey);

        loadAuthStatus();
    }

    private void onRetryClick(View view) {
        loadAuthStatus();
    }

    private void onBackClick(View view) {
        scheduleExit(RESULT_BACK);
    }

    private void onCommitClick(View view) {
        submit();
    }

    /**
     * Consumes only key events whose code is Enter; IME actions arrive with a null event, return
     * false and keep their default handling. Neither listener submits the form.
     */
    private static boolean isNameEnterKey(TextView v, int actionId, KeyEvent event) {
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    private static boolean isIdEnterKey(TextView v, int actionId, KeyEvent event) {
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    private void scheduleExit(int result) {
        if (!submitting) {
            submitting = true;
            // The exit is posted through AppTaskExecutor instead of running inline.
            AppTaskExecutor.execute(() -> exitWithResult(result));
        }
    }

    private void exitWithResult(int result) {
        Bundle data = new Bundle();
        data.putInt("result", result);
        // The result is set before goBack; RealNameAuthProvider.openRealNameAuth reads it under
        // the same key.
        setResult(data);
        Navigation.goBack();
    }

    /**
     * Checks run in order: name, then ID format, then age. Any failed check returns before a
     * request is sent.
     */
    private void submit() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showAppShortToast("");
            return;
        }
        String idNumber = idNumInput.getText().toString();
        int checkResult = checkIdNumber(idNumber);
        if (CHECK_INVALID == checkResult) {
            ToastUtils.showAppShortToast("");
            return;
        } else if (CHECK_UNDER_AGE == checkResult) {
            // Once shown, this tip is hidden again only by showAuthInfo.
            under18Tips.setVisibility(View.VISIBLE);
            return;
        }

        // The loading state covers the form until onAuthResult brings back the content.
        stateView.setState(StateView.ContentState.LOADING);
        DensityUtil.hideKeyboard(getActivity());

        authService.startAuth(getActivity(), name, idNumber, this::onAuthResult);
    }

    /**
     * Every outcome restores the content and shows a dialog with a single button. Only on success
     * does that button exit with RESULT_DONE; otherwise closing the dialog leaves the form open
     * for another try.
     */
    private void onAuthResult(Callback.Result result, FirstAuthInfo info) {
        LogFacade.infoObject("");
        stateView.setState(StateView.ContentState.CONTENT);
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setConfirmText("");
        dialog.setCancelVisible(false);
        if (result == Callback.Result.SUCCESS) {
            dialog.setContent("认证成功，开始你的主播之旅吧！");
            dialog.setConfirmListener(this::onSuccessConfirm);
        } else if (result == Callback.Result.INPUT_ERROR) {
            dialog.setContent("");
        } else {
            BizLogBuilder.map("").putValue("ac_column", "authentication_suc").commitAsync();
            dialog.setContent("");
        }
        dialog.show();
    }

    private void onSuccessConfirm(View view) {
        scheduleExit(RESULT_DONE);
    }

    /**
     * substring(6, 14) takes characters 6 to 13, eight digits read as yyyymmdd. The threshold is
     * (year - 18) * 10000 + (month + 1) * 100 + day; the +1 is needed because Calendar.MONTH
     * starts at 0. A birth date on this same day 18 years back equals the threshold and gives
     * CHECK_OK, while one day later exceeds it and gives CHECK_UNDER_AGE. Non-digit characters
     * make parseInt throw, and that case ends as CHECK_INVALID.
     */
    private int checkIdNumber(String idNumber) {
        if (TextUtils.isEmpty(idNumber) || idNumber.length() != ID_NUMBER_LENGTH) {
            return CHECK_INVALID;
        }
        String yearMonthDay = idNumber.substring(6, 14);
        try {
            int result = Integer.parseInt(yearMonthDay) > (Calendar.getInstance().get(Calendar.YEAR) - 18) * 10000 +
                    (Calendar.getInstance().get(Calendar.MONTH) + 1) * 100 + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) ? CHECK_UNDER_AGE : CHECK_OK;
            return result;
        } catch (Exception e) {
            LogFacade.errorObject(e);
        }
        return CHECK_INVALID;
    }

    /**
     * Shows loading, then either the info or the error state; retrying from the error state calls
     * this method again.
     */
    private void loadAuthStatus() {
        stateView.setState(StateView.ContentState.LOADING);

        authService.fetchAuthInfo(new DataResultCallback<AuthInfo>() {
            @Override
            public void onSuccess(AuthInfo result) {
                showAuthInfo(result);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                showErrorState();
            }
        });
    }

    private void showErrorState() {
        stateView.setState(StateView.ContentState.ERROR);
    }

    /**
     * Both branches hide the under-18 tip, and the verified branch requires both flags, as
     * checkRealNameStatus does.
     */
    private void showAuthInfo(AuthInfo info) {
        stateView.setState(StateView.ContentState.CONTENT);

        if (info.isRealperson && info.isAdult) {

            idNumInput.setEnabled(false);
            nameInput.setEnabled(false);
            // The fields show the server's masked ID and name and stay read-only.
            idNumInput.setText(info.maskCertNo);
            nameInput.setText(info.maskCertName);
            under18Tips.setVisibility(View.GONE);
            authedTips.setVisibility(View.VISIBLE);
            commitButton.setEnabled(false);
            commitButton.setVisibility(View.GONE);

        } else {

            idNumInput.setEnabled(true);
            nameInput.setEnabled(true);
            under18Tips.setVisibility(View.GONE);
            authedTips.setVisibility(View.GONE);
            commitButton.setEnabled(true);
            commitButton.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public String getPageName() {
        return "authentication";
    }
}
