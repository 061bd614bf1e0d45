/*
 * Shows a feedback dialog where the user types a report and a phone number, then submits both
 * through GameHelpApi. The static entry point builds and shows the dialog only for a live
 * activity. The dialog's onCreate inflates the layout and hides the soft keyboard on the Done
 * action of either field. The left button closes the dialog. The right button checks the trimmed
 * report length before an asynchronous submit, whose callback either thanks the user and closes
 * the dialog or shows an error toast and leaves it open.
 */
package com.renlaro.app.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renlaro.app.businessbase.ui.dialog.TranslucentDialog;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.GameHelpApi;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.DensityUtil;

public class FeedbackDialogs {

    private static boolean dialogShowing;

    /**
     * 试玩反馈弹窗
     *
     * @param context activity上下文
     */
    public static void showFeedbackDialog(Activity context) {
        // A null or finishing activity gets no dialog, because a window shown on a finishing
        // activity may fail to attach.
        if (context != null && !context.isFinishing()) {
            FeedbackDialog dialog = new FeedbackDialog(context);
            dialog.show();
        }
    }

    private static class FeedbackDialog extends TranslucentDialog {

        public FeedbackDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.cloudgame_dialog_tryplay_feedback);

            final EditText reportEdit = (EditText) findViewById(R.id.et_report);
            final EditText telEdit = (EditText) findViewById(R.id.et_tel);
            View btnLeft = findViewById(R.id.btn_left);
            View btnRight = findViewById(R.id.btn_right);

            reportEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning true consumes the Done action, so the default editor handling does
                    // not also run; other actions return false and keep their normal behaviour.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        DensityUtil.hideSoftInput(getContext(), reportEdit.getWindowToken());
                        return true;
                    }
                    return false;
                }
            });
            telEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        DensityUtil.hideSoftInput(getContext(), reportEdit.getWindowToken());
                        return true;
                    }
                    return false;
                }
            });

            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then hides the keyboard using the report field's window
                    // token.
                    dismiss();
                    DensityUtil.hideSoftInput(v.getContext(), reportEdit.getWindowToken());
                }
            });
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields are trimmed, so surrounding spaces neither count toward the
                    // length check nor get submitted.
                    final String content = reportEdit.getText().toString().trim();
                    String tel = telEdit.getText().toString().trim();
                    // More than two characters are needed after trimming: "ab" only shows the hint
                    // toast, while "abc" is submitted. The phone text is sent as typed and may be
                    // empty.
                    if (content.length() > 2) {
                        GameHelpApi.submitFeedback(content, tel, new DataResultCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                // Success hides the keyboard, thanks the user and closes the
                                // dialog.
                                DensityUtil.hideSoftInput(getContext(), reportEdit.getWindowToken());
                                ToastUtils.showAppShortToast("感谢您的反馈");
                                dismiss();
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                // On failure the dialog stays open with its text intact, so the
                                // user can press submit again. The toast appends
                                // ChannelKeyParser.rewriteKey of the failure code and message.
                                ToastUtils.showAppShortToast("网络异常，反馈失败:" + ChannelKeyParser.rewriteKey(code, message));
                            }
                        });
                    } else {
                        ToastUtils.showAppShortToast("请至少输入3个字");
                    }
                }
            });
        }
    }
}
