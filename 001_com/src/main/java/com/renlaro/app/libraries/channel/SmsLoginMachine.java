/*
 * Drives SMS-code login as a message-based state machine. Public calls only enqueue messages, and
 * the current state decides what each message means. The flow runs idle → code sent after
 * requestSmsCode succeeds, then verify after submitSmsCode. It ends in completed on success, or
 * returns to the submitting state on failure. CANCEL in the code-sent state moves to the request
 * state, where a new code can be requested. SmsApi does the remote work and answers by enqueuing
 * CODE_SENT, ERROR, LOGIN_SUCCESS or LOGIN_FAILED. UI callbacks are posted through
 * ChannelExecutor, while LoginListener hears the final success and API failures.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginParam;

public class SmsLoginMachine extends MessageStateMachine {

    /**
     * Message codes. The same code can mean different things in different states, and a state that
     * does not list a code does nothing with it.
     */
    public static final int SMS_REQUEST = 1;
    public static final int SMS_SUBMIT = 2;
    public static final int LOGIN_SUCCESS = 3;
    public static final int LOGIN_FAILED = 4;
    public static final int CODE_SENT = 5;
    public static final int ERROR = 6;
    public static final int CANCEL = 7;
    /**
     * The field initializers create one instance per state before the constructor body runs, so
     * setInitialState(idleState) receives a built object.
     */
    private IdleState idleState = new IdleState();
    private RequestState requestState = new RequestState();
    private CodeSentState codeSentState = new CodeSentState();
    private CompletedState completedState = new CompletedState();
    private VerifyState verifyState = new VerifyState();
    private SmsLoginCallback callbacks;
    private SmsApi smsApi;
    private LoginListener loginListener;

    /**
     * Any of the three arguments may be null: getCallbacks and getSmsApi substitute no-op
     * implementations, and notifyError/notifyLogin skip a null listener.
     */
    public SmsLoginMachine(SmsLoginCallback callbacks, SmsApi smsApi, LoginListener loginListener) {
        super("sm-sms-login");

        this.callbacks = callbacks;
        this.smsApi = smsApi;
        this.loginListener = loginListener;


        setInitialState(idleState);
    }

    /**
     * Lazily substitutes an object whose methods do nothing, so posted runnables still have a
     * target after reset nulls callbacks. The substitute is kept and reused until the next reset.
     */
    private SmsLoginCallback getCallbacks() {
        if (callbacks == null) {
            callbacks = new SmsLoginCallback() {
                @Override
                public void onLoginCompleted() {
                }

                @Override
                public void onSmsSending() {
                }

                @Override
                public void onCodeSent() {
                }

                @Override
                public void onCodeResent() {
                }

                @Override
                public void onVerifying() {
                }

                @Override
                public void onRequestCode() {
                }

                @Override
                public void onVerifyFailed() {
                }

                @Override
                public void onError(String errorMessage, int errorCode, Bundle data) {
                }

                @Override
                public void login(LoginParam param, LoginListener listener) {

                }

                @Override
                public void onIdle() {

                }
            };
        }

        return callbacks;
    }

    /**
     * The substitute never invokes its Listener. After reset, a request or submit therefore
     * enqueues no follow-up message, and the machine stays where it is.
     */
    private SmsApi getSmsApi() {
        if (smsApi == null) {
            smsApi = new SmsApi() {
                @Override
                public void requestSms(String mobile, Listener listener) {

                }

                @Override
                public void verifySms(String mobile, String smsCode, Listener listener) {

                }
            };
        }

        return smsApi;
    }

    /**
     * 发送短信请求
     */
    public void requestSmsCode(String mobile) {
        // 提交到消息队列。
        Message msg = obtainMessage(SMS_REQUEST);
        // The number travels under "mobile". sendSmsRequest reads it back and does nothing if it
        // is null or empty.
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        msg.setData(bundle);
        sendMessage(msg);
    }

    /**
     * 提交短信验证码
     */
    public void submitSmsCode(String mobile, String smsCode) {
        // 提交到消息队列。
        Bundle bundle = new Bundle();
        // These keys are the ones VerifyState reads back when it calls verifySms.
        bundle.putString("mobile", mobile);
        bundle.putString("sms_code", smsCode);
        Message msg = obtainMessage(SMS_SUBMIT);
        msg.setData(bundle);
        // obj carries the state that is current at send time. RequestState and CodeSentState
        // replace it with themselves before deferring, and VerifyState keeps whatever arrives as
        // the state to return to on failure. IdleState ignores the message.
        msg.obj = getCurrentState();
        sendMessage(msg);
    }

    /**
     * 取消短信登录。
     */
    public void cancelLogin() {
        // Only CodeSentState acts on CANCEL, by moving to RequestState, which consumes it. Idle,
        // verify and completed states ignore it.
        sendMessage(CANCEL);
    }

    /**
     * 重置 SmsLoginMachine。
     */
    public void reset() {
        // stop() runs before the fields are cleared. Afterwards getCallbacks and getSmsApi hand
        // out no-ops and listener notifications are skipped, so runnables already posted reach the
        // no-op callbacks.
        stop();
        callbacks = null;
        smsApi = null;
        loginListener = null;
    }

    /**
     * Shared by IdleState and RequestState. An empty or missing number returns silently with no
     * callback or message. Otherwise onSmsSending is posted before the API call. The API's answer
     * re-enters the machine as CODE_SENT with obj true, or as ERROR carrying accountType,
     * errorMessage, errorCode and the API's Bundle as errorData.
     */
    private void sendSmsRequest(Bundle bundle) {
        String mobile = null;
        if (bundle != null) {
            mobile = bundle.getString("mobile");
        }

        if (TextUtils.isEmpty(mobile)) {
            return;
        }

        ChannelExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                getCallbacks().onSmsSending();
            }
        });
        // 请求短信验证码。
        getSmsApi().requestSms(mobile, new SmsApi.Listener() {
            @Override
            public void onSuccess(Bundle bundle) {
                sendMessage(CODE_SENT, true);
            }

            @Override
            public void onFailure(String accountType, String errorMessage, int errorCode, Bundle bundle) {
                Message msg = obtainMessage(ERROR);
                Bundle data = new Bundle();
                data.putString("accountType", accountType);
                data.putString("errorMessage", errorMessage);
                data.putInt("errorCode", errorCode);
                data.putBundle("errorData", bundle);
                msg.setData(data);
                sendMessage(msg);
                // The listener is told directly from the API callback, besides the ERROR message
                // that the current state turns into onError.
                notifyError(accountType, errorMessage, errorCode);
            }
        });
    }

    /**
     * The null check matters because reset and CompletedState.onExit both clear loginListener.
     */
    private void notifyError(String accountType, String errorMessage, int errorCode) {
        if (loginListener != null) {
            loginListener.onLoginFailed(accountType, errorMessage, errorCode);
        }
    }

    private void notifyLogin(LoginInfo info) {
        if (loginListener != null) {
            loginListener.onLoginSuccess(info);
        }
    }


    public class IdleState extends MessageState {
        @Override
        public void onEnter() {
            ChannelExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    getCallbacks().onIdle();
                }
            });

        }

        @Override
        public void onExit() {

        }

        @Override
        public boolean processMessage(Message msg) {
            // Handles a code request, its result and its errors while idle. A submit before any
            // code was sent is dropped.
            switch (msg.what) {
                case SMS_REQUEST: {
                    Bundle bundle = msg.getData();
                    sendSmsRequest(bundle);
                    break;
                }
                case CODE_SENT: {
                    // The message is not deferred: the code-sent callback fires on enter, and
                    // CodeSentState takes only a later CODE_SENT as a resend.
                    transitionTo(codeSentState);
                    break;
                }
                case ERROR: {
                    Bundle bundle = msg.getData();
                    final String errorMsg = bundle.getString("errorMessage");
                    // errorCode falls back to -9999 when the Bundle has none; RequestState
                    // extracts the error the same way.
                    final int errorCode = bundle.getInt("errorCode", -9999);
                    final Bundle errorDetailBundle = bundle.getBundle("errorData");
                    ChannelExecutor.postTask(new Runnable() {
                        @Override
                        public void run() {
                            getCallbacks().onError(errorMsg, errorCode, errorDetailBundle);
                        }
                    });
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Reached from CodeSentState through CANCEL. A new SMS_REQUEST here sends another code, and
     * its CODE_SENT returns to CodeSentState, whose onEnter posts onCodeSent rather than
     * onCodeResent.
     */
    public class RequestState extends MessageState {

        @Override
        public void onEnter() {
            ChannelExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    getCallbacks().onRequestCode();
                }
            });
        }

        @Override
        public void onExit() {

        }

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                case CODE_SENT: {
                    transitionTo(codeSentState);
                    return true;
                }
                case SMS_SUBMIT: {
                    // Marking the message with this state makes a failed verification come back
                    // here.
                    msg.obj = requestState;
                    deferMessage(msg);
                    transitionTo(verifyState);
                    break;
                }
                case LOGIN_SUCCESS: {
                    deferMessage(msg);
                    transitionTo(completedState);
                    return true;
                }
                case LOGIN_FAILED: {
                    final int errCode = msg.arg1;
                    ChannelExecutor.postTask(new Runnable() {
                        @Override
                        public void run() {
                            getCallbacks().onVerifyFailed();
                        }
                    });
                    break;
                }
                case ERROR: {
                    Bundle bundle = msg.getData();
                    final String errorMsg = bundle.getString("errorMessage");
                    final int errorCode = bundle.getInt("errorCode", -9999);
                    final Bundle errorDetailBundle = bundle.getBundle("errorData");
                    ChannelExecutor.postTask(new Runnable() {
                        @Override
                        public void run() {
                            getCallbacks().onError(errorMsg, errorCode, errorDetailBundle);
                        }
                    });
                    return true;
                }
                case CANCEL: {

                    // Consumes the CANCEL that CodeSentState deferred while moving here, so it has
                    // no further effect.
                    return true;
                }
                case SMS_REQUEST: {
                    Bundle bundle = msg.getData();
                    sendSmsRequest(bundle);
                    return true;
                }
                default:
                    break;
            }
            return false;
        }
    }

    public class CodeSentState extends MessageState {

        @Override
        public void onEnter() {
            ChannelExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    getCallbacks().onCodeSent();
                }
            });
        }

        @Override
        public void onExit() {

        }

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                // submit sms code
                case SMS_SUBMIT: {
                    // Set to this state so that, after a failure, VerifyState returns here,
                    // onVerifyFailed is posted and the user can submit again.
                    msg.obj = codeSentState;
                    deferMessage(msg);
                    transitionTo(verifyState);
                    break;
                }
                case LOGIN_FAILED: {
                    // 验证失败。
                    if (msg.obj != null && msg.obj instanceof Integer) {
                        ((Integer) msg.obj).intValue();
                    }
                    ChannelExecutor.postTask(new Runnable() {
                        @Override
                        public void run() {
                            getCallbacks().onVerifyFailed();
                        }
                    });
                    break;
                }
                case LOGIN_SUCCESS: {
                    deferMessage(msg);
                    transitionTo(completedState);
                    return true;
                }
                case CANCEL: {
                    deferMessage(msg);
                    transitionTo(requestState);
                    return true;
                }
                case CODE_SENT: {
                    // A CODE_SENT that arrives after this state was entered, such as the answer to
                    // a second request sent while idle, posts onCodeResent and keeps the state.
                    ChannelExecutor.postTask(new Runnable() {
                        @Override
                        public void run() {
                            getCallbacks().onCodeResent();
                        }
                    });

                    return true;
                }
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * 验证验证码。
     */
    public class VerifyState extends MessageState {

        /**
         * Set from msg.obj by each SMS_SUBMIT and read by LOGIN_FAILED, so a failure goes back to
         * the state that made the latest submit.
         */
        private MessageState returnState;

        @Override
        public void onEnter() {
            ChannelExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    getCallbacks().onVerifying();
                }
            });
        }

        @Override
        public void onExit() {

        }

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                case SMS_SUBMIT: {
                    returnState = (MessageState) msg.obj;
                    Bundle bundle = msg.getData();
                    String mobile = null;
                    if (bundle != null) {
                        mobile = bundle.getString("mobile");
                    }

                    if (TextUtils.isEmpty(mobile)) {
                        // A missing number fails at once with code -104, without calling the API
                        // or notifying the listener.
                        sendMessage(LOGIN_FAILED, -104);
                    } else {
                        String smsCode = bundle.getString("sms_code");
                        getSmsApi().verifySms(mobile, smsCode, new SmsApi.Listener() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                                // The API's Bundle becomes msg.obj, and CompletedState reads
                                // loginInfo from it.
                                sendMessage(LOGIN_SUCCESS, bundle);
                            }

                            @Override
                            public void onFailure(String accountType, String errorMessage, int errorCode, Bundle bundle) {
                                sendMessage(LOGIN_FAILED, errorCode);
                                notifyError(accountType, errorMessage, errorCode);
                            }
                        });
                    }

                    // Returns as soon as the API call starts; its answer arrives later as a new
                    // message handled below.
                    return true;
                }
                case LOGIN_SUCCESS: {
                    deferMessage(msg);
                    transitionTo(completedState);
                    return true;
                }
                case LOGIN_FAILED: {
                    // Deferred so that returnState, not this state, handles the failure and posts
                    // onVerifyFailed.
                    deferMessage(msg);
                    transitionTo(returnState);
                    return true;
                }
                default:
                    break;
            }
            return false;
        }
    }

    public class CompletedState extends MessageState {
        @Override
        public void onEnter() {
            ChannelExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    getCallbacks().onLoginCompleted();
                }
            });
        }

        @Override
        public void onExit() {
            // Because this clears the listener, CompletedState must notify the listener before it
            // stops.
            loginListener = null;
        }

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCCESS: {
                    if (msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        notifyLogin((LoginInfo) bundle.getParcelable("loginInfo"));
                    }

                    // Runs after notifyLogin, so the success report reaches the listener before
                    // onExit clears it. A LOGIN_SUCCESS without a Bundle still stops the machine
                    // but notifies no one, and a Bundle lacking loginInfo passes null to the
                    // listener.
                    SmsLoginMachine.this.stop();
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    }
}
