/*
 * Shows a page from a URL inside a dialog under a given title, with a back control that closes it.
 * All setup happens in the constructor, so the page starts loading as soon as the dialog is built.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlaro.app.businessbase.R;
import com.renlaro.app.businessbase.ui.dialog.BaseDialog;

public class AccountAgreementDialog extends BaseDialog {

    private final WebView webView;
    private final TextView titleView;
    private final View backButton;

    public AccountAgreementDialog(@NonNull Context context, String url, String title) {
        super(context);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.account_agreement_dialog);
        titleView = (TextView) findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        webView = (WebView) findViewById(R.id.web_view);
        // Both the background color and the background alpha are cleared, so the dialog's own
        // background shows through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);

        titleView.setText(title);
        webView.loadUrl(url);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses cancel rather than dismiss, so any cancel listener set on the dialog also
                // runs.
                AccountAgreementDialog.this.cancel();
            }
        });
    }
}
