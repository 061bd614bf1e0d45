package cn.gardero.accountsdk.app.fragment.model;

/**
 * The view model of a third-party login page; the authorisation runs in the page itself.
 */
public class ThirdPartyLoginViewModel extends BaseViewModel {
}
