/*
 * A four-digit SMS code entry panel: one input field takes the typing and draws digits as spaces,
 * and on each change its text is split one character per box across four TextViews that show the
 * code. When the text is exactly four characters long, the completion listener gets the whole
 * string. The resend button passes the phone number stored by setPhoneNum to a MessageCallback,
 * and the switch-back view triggers a Refreshable. Both are ignored until their setters are
 * called. Countdown text, enabled state and switch-back visibility are all set by the caller.
 */
package cn.gardero.accountsdk.app.fragment.view.subview;

import cn.gardero.accountsdk.app.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ReplacementTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.gardero.accountsdk.app.fragment.view.MessageCallback;
import cn.gardero.accountsdk.app.fragment.view.Refreshable;
import cn.gardero.accountsdk.app.fragment.view.widget.MultiEditLayout;

public class SmsLoginView extends FrameLayout implements View.OnClickListener {

    /**
     * Display boxes, one per digit; their count of four is the code length at which displayCode
     * reports completion.
     */
    private TextView[] codeViews;
    private EditText codeEditText;

    private TextView resendSmsView;
    private TextView phoneNumView;
    private MultiEditLayout.OnEditCompleteListener onEditCompleteListener;
    private MessageCallback smsCodeGetListener;
    private Refreshable switchBackListener;
    /**
     * Kept only so that a resend click can hand it to smsCodeGetListener; null until setPhoneNum
     * is called.
     */
    private String phoneNum;
    private View switchBackView;

    public SmsLoginView(@NonNull Context context) {
        this(context, null);
    }

    public SmsLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmsLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated views become children of this FrameLayout and the
        // findViewById calls below can resolve them.
        LayoutInflater.from(context).inflate(R.layout.account_view_sms_code_input, this, true);

        codeEditText = (EditText)findViewById(R.id.container_sms_code);
        phoneNumView = (TextView)findViewById(R.id.tv_phone_num);
        resendSmsView = (TextView)findViewById(R.id.btn_resend_sms);
        resendSmsView.setOnClickListener(this);

        switchBackView = findViewById(R.id.switch_back);
        switchBackView.setOnClickListener(this);

        codeViews = new TextView[4];
        codeViews[0] = (TextView)findViewById(R.id.et_account_sms_code_0);
        codeViews[1] = (TextView)findViewById(R.id.et_account_sms_code_1);
        codeViews[2] = (TextView)findViewById(R.id.et_account_sms_code_2);
        codeViews[3] = (TextView)findViewById(R.id.et_account_sms_code_3);

        // Focus goes to the single input field so that keystrokes feed it, not the display boxes.
        codeEditText.requestFocus();
        // Each digit 0-9 is drawn as a space, so the input field shows nothing readable while the
        // boxes show the real digits; any other character is drawn as it is.
        codeEditText.setTransformationMethod(new ReplacementTransformationMethod() {
            @Override
            protected char[] getOriginal() {
                return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
            }

            @Override
            protected char[] getReplacement() {
                return new char[]{' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // A null sequence is treated as empty, which blanks all four boxes.
                if (sequence == null) {
                    displayCode("");
                } else {
                    displayCode(sequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Writes character i into box i and blanks the boxes past the end of the string. For example,
     * "42" puts "4" and "2" in boxes 0 and 1 and empties boxes 2 and 3. Characters after the
     * fourth are never shown.
     */
    private void displayCode(String codeStr) {
        int len = codeStr.length();
        for (int i = 0; i < codeViews.length; ++i) {
            if (i < len) {
                setBoxText(codeViews[i], codeStr.substring(i, i + 1));
            } else {
                setBoxText(codeViews[i], "");
            }
        }

        // Only a length of exactly four notifies the listener. Five or more characters fill the
        // boxes but do not fire completion.
        if (len == codeViews.length && onEditCompleteListener != null) {
            onEditCompleteListener.onEditComplete(codeStr);
        }
    }

    private void setBoxText(TextView view, String text) {
        view.setText(text);
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        // The %phonenum% placeholder in the resource string is replaced literally. A null phoneNum
        // makes String.replace throw a NullPointerException.
        String notice = getResources().getString(R.string.account_sms_code_to_phone_num).replace("%phonenum%", phoneNum);
        phoneNumView.setText(notice);
    }

    public void setResendCountdown(long seconds) {
        // Zero or a negative value shows the re-get label. A positive value, such as 30, is passed
        // as the string "30" to the wait format.
        if (seconds <= 0) {
            resendSmsView.setText(getResources().getString(R.string.ac_login_phone_re_get_sms_code));
        } else {
            String textFormat = getResources().getString(R.string.ac_login_phone_wait_sms_code, "" + seconds);
            resendSmsView.setText(textFormat);
        }
    }

    public void setResendEnabled(boolean enabled) {
        resendSmsView.setEnabled(enabled);
    }

    public void setOnEditCompleteListener(MultiEditLayout.OnEditCompleteListener onEditCompleteListener) {
        this.onEditCompleteListener = onEditCompleteListener;
    }

    public void clearCode() {
        // Emptying the input fires the text watcher, which blanks every box.
        codeEditText.setText("");
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, and each listener is null-checked, so clicks made before
        // the listeners are set do nothing.
        if (v == resendSmsView) {
            if (smsCodeGetListener != null) {
                smsCodeGetListener.showMessage(phoneNum);
            }
        } else if (v == switchBackView) {
            if (switchBackListener != null) {
                switchBackListener.refresh();
            }
        }
    }

    public void setSmsCodeGetListener(MessageCallback smsCodeGetListener) {
        this.smsCodeGetListener = smsCodeGetListener;
    }

    public void setSwitchBackListener(Refreshable switchBackListener) {
        this.switchBackListener = switchBackListener;
    }

    public void setShowOneKeyBtn(boolean show) {
        // GONE rather than INVISIBLE, so the hidden view takes up no layout space.
        switchBackView.setVisibility(show ? VISIBLE : GONE);
    }
}
