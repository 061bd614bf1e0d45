/*
 * Carries the login SDK's settings: the callbacks the app hands over, the product id, client key
 * and channel strings, display and behaviour flags, and an ordered list of login entries. Values
 * go in through the nested Builder. Its constructor creates the config and stores the Context, and
 * each with… or add… call writes straight into that same instance and returns the Builder for
 * chaining. build() hands back that instance, so Builder calls made afterwards still change it.
 * Other code reads the settings through the getters. Only autoFinish, closeCallback and
 * exitCallback also have setters on the config itself.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

import cn.gardero.accountsdk.app.callback.AccessTokenProvider;
import cn.gardero.accountsdk.app.callback.AccountStateListener;
import cn.gardero.accountsdk.app.callback.AccountVerifier;
import cn.gardero.accountsdk.app.callback.ChangeCallback;
import cn.gardero.accountsdk.app.callback.ChannelSupplier;
import cn.gardero.accountsdk.app.callback.CloseCallback;
import cn.gardero.accountsdk.app.callback.AgreementLinkListener;
import cn.gardero.accountsdk.app.callback.DnsResolver;
import cn.gardero.accountsdk.app.callback.ExitCallback;
import cn.gardero.accountsdk.app.callback.FragmentPicker;
import cn.gardero.accountsdk.app.callback.ImageLoader;
import cn.gardero.accountsdk.app.callback.LoginEventReporter;
import cn.gardero.accountsdk.app.callback.PayCallback;
import cn.gardero.accountsdk.app.callback.RealNameCallback;
import cn.gardero.accountsdk.app.callback.ShareCallback;

public class LoginConfig {

    private Context context;

    private LoginCallback loginCallback;

    private LoginEventReporter statCallback;

    private AccountStateListener sessionCallback;

    private ShareCallback shareCallback;

    private PayCallback payCallback;

    private CloseCallback closeCallback;

    private ExitCallback exitCallback;

    private MockProvider mockProvider;

    private DnsResolver dnsResolver;

    private ChannelSupplier channelSupplier;

    private RealNameCallback realNameCallback;

    /**
     * productId, clientKey and channel start as empty strings, so their getters return "" rather
     * than null until a Builder call sets them; passing null to the Builder stores null.
     */
    private String productId = "";

    private String clientKey = "";

    private String channel = "";

    /**
     * Has no default and stays null unless withUserAgent is called.
     */
    private String userAgent;

    /**
     * Defaults to false and can still be changed after build() through setAutoFinish.
     */
    private boolean autoFinish;

    /**
     * Set only through withForceLogin; there is no setter on the config itself.
     */
    private boolean forceLogin = false;

    private boolean debugMode;

    /**
     * addLoginEntry appends in call order and accepts duplicates and nulls as given.
     * getLoginEntries returns this same list, so a caller that adds to it changes the config.
     */
    private List<LoginEntry> loginEntries = new ArrayList<>();

    /**
     * Stays 0 when withThemeRes is never called.
     */
    @LayoutRes
    private int themeRes;

    /**
     * Null unless withExtraParam is called; stored as given without parsing.
     */
    private String extraParam;

    // The app's own settings for the SDK; the pages read the agreement link listener.
    private AgreementLinkListener agreementLinkListener;
    private AccountVerifier accountVerifier;
    private ImageLoader imageLoader;
    private FragmentPicker fragmentPicker;
    private AccessTokenProvider accessTokenProvider;
    private String serviceUrl;
    private String privacyUrl;
    private boolean thirdPartyLoginEnabled;
    private boolean mobileAuthEnabled;

    public AgreementLinkListener getAgreementLinkListener() {
        return agreementLinkListener;
    }

    public AccountVerifier getAccountVerifier() {
        return accountVerifier;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    /**
     * Returns the Context from the Builder constructor, unless a later withContext call replaced
     * it.
     */
    public Context getContext() {
        return context;
    }

    public AccountStateListener getSessionCallback() {
        return sessionCallback;
    }

    public ShareCallback getShareCallback() {
        return shareCallback;
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    public CloseCallback getCloseCallback() {
        return closeCallback;
    }

    /**
     * Lets the close callback be swapped after build(); withCloseCallback writes the same field.
     */
    public void setCloseCallback(CloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    public String getProductId() {
        return productId;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isAutoFinish() {
        return autoFinish;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public List<LoginEntry> getLoginEntries() {
        return loginEntries;
    }

    public DnsResolver getDnsResolver() {
        return dnsResolver;
    }

    public LoginEventReporter getStatCallback() {
        return statCallback;
    }

    public ExitCallback getExitCallback() {
        return exitCallback;
    }

    /**
     * Lets the exit callback be swapped after build(); withExitCallback writes the same field.
     */
    public void setExitCallback(ExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    public RealNameCallback getRealNameCallback() {
        return realNameCallback;
    }

    public ChannelSupplier getChannelSupplier() {
        return channelSupplier;
    }

    public MockProvider getMockProvider() {
        return mockProvider;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public ChangeCallback getChangeCallback() {
        return changeCallback;
    }

    /**
     * Declared here rather than with the other fields; written only by withChangeCallback and null
     * otherwise.
     */
    private ChangeCallback changeCallback;

    public int getThemeRes() {
        return themeRes;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getExtraParam() {
        return extraParam;
    }

    /**
     * Holds one LoginConfig from construction on and mutates it in place. build() does not reset
     * the Builder, so reusing it for a second config would also change the first.
     */
    public static final class Builder {
        private LoginConfig config;

        private boolean built;

        private boolean validated;

        public Builder(@NonNull Context ctx) {
            this.config = new LoginConfig();
            this.config.context = ctx;
        }

        public Builder withDnsResolver(DnsResolver dnsResolver) {
            this.config.dnsResolver = dnsResolver;
            return this;
        }

        public Builder withMockProvider(MockProvider mockProvider) {
            config.mockProvider = mockProvider;
            return this;
        }

        public Builder withExitCallback(ExitCallback exitCallback) {
            config.exitCallback = exitCallback;
            return this;
        }

        public Builder withDebugMode(boolean debugMode) {
            config.debugMode = debugMode;
            return this;
        }

        @NonNull
        public Builder withLoginCallback(@NonNull LoginCallback loginCallback) {
            this.config.loginCallback = loginCallback;
            return this;
        }

        /**
         * Overwrites the Context set by the constructor; a null passed here replaces it as well.
         */
        @NonNull
        public Builder withContext(Context context) {
            this.config.context = context;
            return this;
        }

        @NonNull
        public Builder withSessionCallback(AccountStateListener sessionCallback) {
            this.config.sessionCallback = sessionCallback;
            return this;
        }

        @NonNull
        public Builder withShareCallback(ShareCallback shareCallback) {
            this.config.shareCallback = shareCallback;
            return this;
        }

        @NonNull
        public Builder withPayCallback(PayCallback payCallback) {
            this.config.payCallback = payCallback;
            return this;
        }

        @NonNull
        public Builder withCloseCallback(CloseCallback closeCallback) {
            this.config.closeCallback = closeCallback;
            return this;
        }

        @NonNull
        public Builder withChannelSupplier(ChannelSupplier channelSupplier) {
            config.channelSupplier = channelSupplier;
            return this;
        }

        @NonNull
        public Builder withProductId(String productId) {
            this.config.productId = productId;
            return this;
        }

        @NonNull
        public Builder withClientKey(String clientKey) {
            this.config.clientKey = clientKey;
            return this;
        }

        @NonNull
        public Builder withChannel(String channel) {
            this.config.channel = channel;
            return this;
        }

        /**
         * Returns the Builder's own instance without copying or checking anything, so missing
         * callbacks or empty ids pass through unnoticed here.
         */
        public LoginConfig build() {
            return this.config;
        }

        public Builder withAutoFinish(boolean autoFinish) {
            this.config.autoFinish = autoFinish;
            return this;
        }

        public Builder withForceLogin(boolean forceLogin) {
            this.config.forceLogin = forceLogin;
            return this;
        }

        /**
         * Each call adds one entry. The order of calls is the order getLoginEntries reports.
         */
        public Builder addLoginEntry(LoginEntry entry) {
            this.config.loginEntries.add(entry);
            return this;
        }

        public Builder withThemeRes(@LayoutRes int theme) {
            this.config.themeRes = theme;
            return this;
        }

        public Builder withStatCallback(LoginEventReporter stat) {
            config.statCallback = stat;
            return this;
        }

        public Builder withRealNameCallback(RealNameCallback realNameCallback) {
            config.realNameCallback = realNameCallback;
            return this;
        }

        public Builder withChangeCallback(ChangeCallback changeCallback) {
            config.changeCallback = changeCallback;
            return this;
        }

        public boolean isBuilt() {
            return built;
        }

        public Builder withExtraParam(String extraParam) {
            config.extraParam = extraParam;
            return this;
        }

        public Builder withAgreementLinkListener(AgreementLinkListener listener) {
            config.agreementLinkListener = listener;
            return this;
        }

        public Builder withAccountVerifier(AccountVerifier verifier) {
            config.accountVerifier = verifier;
            return this;
        }

        public Builder withImageLoader(ImageLoader imageLoader) {
            config.imageLoader = imageLoader;
            return this;
        }

        public Builder withFragmentPicker(FragmentPicker picker) {
            config.fragmentPicker = picker;
            return this;
        }

        public Builder withAccessTokenProvider(AccessTokenProvider provider) {
            config.accessTokenProvider = provider;
            return this;
        }

        public Builder withServiceUrl(String url) {
            config.serviceUrl = url;
            return this;
        }

        public Builder withPrivacyUrl(String url) {
            config.privacyUrl = url;
            return this;
        }

        public Builder withThirdPartyLoginEnabled(boolean enabled) {
            config.thirdPartyLoginEnabled = enabled;
            return this;
        }

        public Builder withMobileAuthEnabled(boolean enabled) {
            config.mobileAuthEnabled = enabled;
            return this;
        }

        public Builder withUserAgent(String ua) {
            config.userAgent = ua;
            return this;
        }
    }

}
