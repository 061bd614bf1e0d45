package cn.gardero.accountsdk.app.fragment.model;

import cn.gardero.accountsdk.base.taskpool.TaskMode;
import cn.gardero.accountsdk.base.taskpool.TaskPool;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginParam;
import cn.gardero.accountsdk.core.model.LoginType;

import com.renlaro.app.libraries.channel.AccountApi;
import com.renlaro.app.libraries.channel.ChannelInfo;
import com.renlaro.app.libraries.channel.LoginCallback;
import com.renlaro.app.libraries.channel.LoginListener;
import com.renlaro.app.libraries.channel.PermitTypeResponse;
import com.renlaro.app.libraries.channel.AccountResultCallback;

/**
 * The SMS login form's model: sends the code (then counts down to the next send) and turns the
 * entered code into a phone LoginParam for the page to submit.
 */
public class PhoneLoginViewModel extends BaseViewModel {

    private static final int RESEND_SECONDS = 60;

    private LoginCallback view;
    private CountdownListener countdownListener;
    private long countdown;

    public interface CountdownListener {
        void onCountdown(long countdown);
    }

    public void bindView(LoginCallback view) {
        this.view = view;
        view.bindViewModel();
    }

    public void setCountdownListener(CountdownListener listener) {
        this.countdownListener = listener;
    }

    public void sendSmsCode(String mobile) {
        AccountApi.getInstance().sendSmsCode(mobile, ChannelInfo.getSubChannel(),
                new AccountResultCallback<PermitTypeResponse>() {
                    @Override
                    public void onResult(final boolean success, final int code, final String message, PermitTypeResponse data) {
                        // the request answers on its network thread; the page changes on the main one
                        TaskPool.execute(TaskMode.UI, new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    view.showSmsCodeInput();
                                    countdown = RESEND_SECONDS;
                                    tick();
                                } else {
                                    view.onSendCodeFailed(message, code, null);
                                }
                            }
                        });
                    }
                });
    }

    private void tick() {
        if (countdownListener != null) {
            countdownListener.onCountdown(countdown);
        }
        if (countdown <= 0) {
            view.showSmsInputOnly();
            return;
        }
        countdown--;
        TaskPool.postDelayed(TaskMode.UI, new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1000);
    }

    public void submitSmsCode(String mobile, String smsCode) {
        LoginParam param = new LoginParam(LoginType.PHONE);
        param.account = mobile;
        param.isUserManual = true;
        param.setExtraCode(smsCode);
        view.onLoginParam(param, new LoginListener() {
            @Override
            public void onLoginSuccess(LoginInfo info) {
                view.onBackRequested();
            }

            @Override
            public void onLoginFailed(String loginType, String message, int errorCode) {
                view.onVerifyError();
            }

            @Override
            public void onLoginCancelled(String accountType) {
            }
        });
    }
}
