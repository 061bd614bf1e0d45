package cn.gardero.accountsdk.app.fragment.model;

/**
 * The view model of its page; the page holds no state here.
 */
public class PullupLoadingViewModel extends BaseViewModel {
}
