/*
 * Shows a URL card message as an embedded web page, with a send bar and a reply panel that opens
 * over it. Panel visibility lives in the view model: the send bar's release, the registered
 * notification and onRefresh all change it. An observer then builds or tears down the ReplyPanel
 * and switches the send bar's loading state. Further reply pages are requested through
 * setActionListener, which reports each outcome to the given listener. Back presses go to the web
 * history first, and scroll checks look at the web view unless the panel is open.
 */
package com.renlaro.app.im.detailvm.mainpage;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;
import cn.gardero.accountsdk.base.util.UrlUtils;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;

import com.renlaro.app.businessbase.webview.WebViewFragment;
import com.renlaro.app.im.R;
import com.renlaro.app.im.databinding.DialogImUrlCardMessageDetailBinding;
import com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarView;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ClickActionListener;
import com.renlaro.app.libraries.channel.MessageSender;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.ListEventListener;
import com.renlaro.app.libraries.channel.ReplyPanel;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

import java.net.URLEncoder;
import java.util.List;

@PageRegistration(value = "imDetailPageOpenReplyPanel")
public class MessageDetailUrlMainPage extends BaseDetailMainPage<IMUrlMsgDetailMainViewModel> implements MessageSender, ListEventListener {

    private DialogImUrlCardMessageDetailBinding binding;

    private WebView webView;

    private ReplyPanel replyPanel;

    private WebViewFragment webViewFragment;

    /**
     * Page 1 is part of the initial detail, so the first request asks for page 2.
     */
    private int pageIndex = 1;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_im_url_card_message_detail, container, false);
        viewModel = ViewModelProviders.of(this).get(IMUrlMsgDetailMainViewModel.class);
        // The send bar's release is redirected to toggling the reply panel.
        sendBar = new IMReplyDetailSendBarView(this, binding.mSendBarContainer, true, this, this) {
            @Override
            public void release() {
                MessageDetailUrlMainPage.this.viewModel.togglePanel();
            }
        };
        // LiveData delivers the initial false once the page is active, so the send bar starts in
        // its loading state with no panel.
        viewModel.getPanelOpenData().observe(this, this::onPanelOpenChanged);
        sendBar.showSending();

        return binding.getRoot();
    }

    private void onPanelOpenChanged(Boolean panelOpen) {
        if (panelOpen != null && panelOpen) {
            // A new panel is built each time the flag turns true. Closing releases it and drops
            // the reference, so the scroll checks fall back to the web view.
            replyPanel = new ReplyPanel(getContext(), adapter, viewModel.getTopicMessage(), attributes, getStatBundle(), this);
            binding.mPopArea.addView(replyPanel.getView());
            sendBar.setLoading(false);
        } else {
            if (replyPanel != null) {
                replyPanel.release();
                replyPanel = null;
            }
            sendBar.setLoading(true);
        }
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        super.onNotify(notification);
        // This name matches the page's registration, and it toggles the panel by going through the
        // send bar's release.
        if ("imDetailPageOpenReplyPanel".equals(notification.name)) {
            sendBar.release();
        }
    }

    @Override
    public boolean interceptBackPress() {
        if (webViewFragment != null) {
            // The web view is re-read from the fragment because it may still have been null when
            // onContentViewCreated ran.
            webView = webViewFragment.getWebView();
        }
        // The web history is used first; only when it can't go back does the base page handle the
        // press.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.interceptBackPress();
    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
        IMUrlMsgDetailMainViewModel viewModel = this.viewModel;

        binding.setViewModel(viewModel);
        binding.setMainPage(this);
        binding.setLifecycleOwner(this);

        webViewFragment = new WebViewFragment();
        webViewFragment.setExtras(new BundleBuilder()
                .putString("url", buildUrl())
                .putInt("mode", 1)
                .putBoolean("dark_style", false)
                .putBoolean("fullscreen", true)
                .getBundle());

        getChildFragmentManager().beginTransaction().replace(R.id.web_view_container, webViewFragment).commit();

        // The send bar starts from the reply count known so far, and each later page updates it
        // with that page's total.
        sendBar.setMode(this.viewModel.getReplyCount());
        viewModel.setOriginInfo(host.getContentOrigin());
        webView = webViewFragment.getWebView();
    }

    public String buildUrl() {
        UrlParseResultMessage data = JsonUtils.parseObject(viewModel.getTopicMessage().getData(), UrlParseResultMessage.class);
        // Parses the message's JSON data as a URL parse result and appends its URL-encoded title
        // as a query parameter.
        return UrlUtils.appendQueryParam(data.getUrl(), "22g_page_title", URLEncoder.encode(data.getTitle()));
    }

    public void closeIfNotHandled() {
        // The page unregisters its tags only when the web fragment does not consume the back
        // action.
        if (!webViewFragment.interceptBackPress()) {
            super.unregisterTags();
        }
    }

    @Override
    public void onRefresh() {
        viewModel.closePanel();
    }

    @Override
    public void setActionListener(ClickActionListener listener) {
        // Each request moves to the next page; a failed request steps back to retry it.
        pageIndex++;
        host.queryDetail(viewModel.getTopicMessage().getMessageId(), pageIndex, 10, new DataResultCallback<TopicMessageDetail>() {
            @Override
            public void onSuccess(TopicMessageDetail detail) {
                // Outcomes map to the listener: onPrimaryAction when more pages remain,
                // onSecondaryAction for an empty or final page, and onDismissAction on failure.
                List<MessageInfo> messages = detail.getList();
                if (messages == null || messages.isEmpty()) {
                    listener.onSecondaryAction();
                    return;
                }
                listUpdater.appendMessages(messages);
                sendBar.setMode(detail.getPage().total);
                if (detail.getPage().hasNext()) {
                    listener.onPrimaryAction();
                } else {
                    listener.onSecondaryAction();
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                pageIndex--;
                listener.onDismissAction();
            }
        });
    }

    @Override
    public boolean canScrollUp() {
        // While the panel is open, both directions report scrollable, so callers treat the content
        // as scrollable whatever the web page's position.
        if (replyPanel != null) {
            return true;
        }
        return webViewFragment.getWebView() != null && webViewFragment.getWebView().canScrollVertically(-1);
    }

    @Override
    public boolean canScrollDown() {
        if (replyPanel != null) {
            return true;
        }
        return webViewFragment.getWebView() != null && webViewFragment.getWebView().canScrollVertically(1);
    }
}
