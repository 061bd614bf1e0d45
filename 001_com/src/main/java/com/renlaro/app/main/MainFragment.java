package com.renlaro.app.main;

import android.os.Bundle;
import android.support.annotation.RawRes;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;
import cn.belrador.genericframework.ui.BaseFragment;
import cn.belrador.genericframework.ui.PageListener;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.main.view.bottomnavigation.BottomNavigationBar;
import com.renlaro.app.main.view.bottomnavigation.BottomNavigationItem;
import com.renlaro.app.main.view.bottomnavigation.ShapeBadgeItem;
import com.renlaro.app.main.view.bottomnavigation.TextBadgeItem;
import com.renlaro.messageapi.MessageCenter;

/**
 * 主页容器 Fragment
 */
@PageRegistration(
    value = {"notification_message_unread_count_changed", "notify_account_state_changed_logout"}
)
public class MainFragment extends BaseBizRootViewFragment
    implements BottomNavigationBar.OnTabSelectedListener {

    /**
     * Order must match the bottom bar items added in initBottomBar; position indexes this array.
     */
    private final Navigation.PageRoute[] tabRoutes = new Navigation.PageRoute[]{
        PageType.indexPage,
        PageType.gameLibraryPage,
        PageType.imHomePage,
        PageType.userPage
    };
    private BaseFragment currentFragment;
    private SparseArray<BaseFragment> fragmentCache = new SparseArray<>();
    private BottomNavigationBar bottomBar;
    private TextBadgeItem countBadge;
    private ShapeBadgeItem dotBadge;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cg_fragment_layout_mainpage, container, false);
    }

    @Override
    public void onContentViewCreated() {
        // initBottomBar builds the bottom bar and refreshes the badge.
        initBottomBar();
    }

    @Override
    public void onTabSelected(int position) {
        // 打开对应的tab页面
        openRoute(tabRoutes[position], null);
        updateUnread();

        // Runs on every selection, including the initial one, so it counts toward the sequence.
        advanceCycle(position);
    }

    /**
     * Tab sequence that, when selected in exactly this order, sends a completion notification.
     */
    private static final int[] TAB_CYCLE = new int[]{
        0, 1, 2, 1, 0, 1, 2, 0, 2
    };

    private int cycleIndex;

    // 0,1,2,1,0,1,2,0,2
    private void advanceCycle(int position) {
        // Guards an out-of-range index, resetting to the start.
        int index = cycleIndex;
        if (index >= TAB_CYCLE.length) {
            index = 0;
        }

        int newIndex;
        // A matching tab moves one step along; any mismatch restarts from zero, even when that tab
        // is the sequence's first.
        if (TAB_CYCLE[index] == position) {
            newIndex = index + 1;
        } else {
            newIndex = 0;
        }

        // Full sequence matched: reset and notify, so the sequence can be completed again.
        if (newIndex == TAB_CYCLE.length) {
            newIndex = 0;
            FrameworkNotification notification = FrameworkNotification.create("notification_im_home_top_event_complete", null);
            getConfig().postNotification(notification);
        }

        cycleIndex = newIndex;
    }

    @Override
    public void onTabReselected(int position) {
        if (position == 0) {
            sendMessage("INDEX_FRAGMENT_TAB_RECLICK", null);
        }
    }

    @Override
    public boolean onInterceptTabSelected(final int position) {
        // Message (2) and mine (3) tabs need login; the tap is blocked and re-selected after a
        // successful login.
        if (position == 3 || position == 2) {
            if (!ServiceLocator.getAccountService().isLogin()) {

                ServiceLocator.getAccountService().login(LoginOptions.create("mine_tab"), new BindPhoneCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String errorCode, int errorNo, String errorMessage) {

                    }

                    @Override
                    public void onSuccess() {
                        bottomBar.selectTab(position);
                    }
                });
                // True blocks the selection until login completes.
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    private void initBottomBar() {
        bottomBar = (BottomNavigationBar) findView(R.id.bottom_navigation_bar);

        // listen for tab select event
        bottomBar.setTabSelectedListener(this);

        // config and items
        bottomBar.setMode(2);
        bottomBar.setBackgroundStyle(1);
        bottomBar.setBarBackgroundColor(R.color.color_primary_dark);
        bottomBar.setAutoHideEnabled(false);

        // Dot badge marks unread of unknown count; the count badge shows a number. Both go on the
        // message tab.
        dotBadge = (ShapeBadgeItem)
            new ShapeBadgeItem()
                .setSizeDp(getContext(), 8, 8)
                .setMarginDp(getContext(), 8)
                .setShape(0)
                .setColorRes(R.color.color_accent_pink)
                .setGravity(Gravity.TOP | Gravity.END);

        countBadge = new TextBadgeItem()
            .setBackgroundRes(R.color.color_accent_pink);

        BottomNavigationItem tabIndex = new BottomNavigationItem(loadLottieDrawable(R.raw.home), R.string.bnb_index)
            .setInactiveIconResource(R.drawable.cg_bar_home_icon_nor)
            .setActiveColorResource(R.color.color_main_blue);

        BottomNavigationItem tabGame = new BottomNavigationItem(loadLottieDrawable(R.raw.game), R.string.bnb_gamelib)
            .setInactiveIconResource(R.drawable.cg_bar_game_icon_nor)
            .setActiveColorResource(R.color.color_main_blue);

        BottomNavigationItem tabMessage = new BottomNavigationItem(loadLottieDrawable(R.raw.message), R.string.bnb_message)
            .setInactiveIconResource(R.drawable.cg_bar_message_icon_nor)
            .setActiveColorResource(R.color.color_main_blue)
            .setBadgeItem(countBadge);

        BottomNavigationItem tabMine = new BottomNavigationItem(loadLottieDrawable(R.raw.mine), R.string.bnb_mine)
            .setInactiveIconResource(R.drawable.cg_bar_mine_icon_nor)
            .setActiveColorResource(R.color.color_main_blue);

        bottomBar.addItem(tabIndex)
            .addItem(tabGame)
            .addItem(tabMessage)
            .addItem(tabMine)
            .setFirstSelectedPosition(0)
            .initialise();

        // Badges now exist, so the unread refresh can run.
        updateUnread();
    }

    private LottieDrawable loadLottieDrawable(@RawRes int id) {
        LottieDrawable composition = new LottieDrawable();
        // Loading is asynchronous; the drawable is returned empty and filled when the composition
        // arrives.
        LottieCompositionFactory.fromRawRes(getContext(), id)
            .addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition result) {
                    composition.setComposition(result);
                }
            });

        return composition;
    }

    private void openRoute(final Navigation.PageRoute route, final Bundle bundle) {
        // Fragments are cached per route hash, so each tab is created once and later just shown.
        BaseFragment fragment = fragmentCache.get(route.hashCode());

        if (fragment == null) {
            final String name = route.targetClassName;
            Framework.getInstance().getNavigator().addPageListener(route.targetClassName, new PageListener() {
                @Override
                public void onLoadFragment(final BaseFragment fragment) {
                    // The load may finish after this fragment is detached; then the result is
                    // dropped and not cached.
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }

                    Bundle defBundle = route.getDefaultParams();
                    if (defBundle == null) {
                        defBundle = new Bundle();
                    }

                    // 添加默认参数
                    Bundle builder = new BundleBuilder()
                        .putString("route", "community_home")
                        .putBoolean("main_page", true)
                        .putLong("userId", ServiceLocator.getAccountService().getUserId())
                        .putBundle("extra_bundle", bundle)
                        .getBundle();

                    // Fixed values overwrite route defaults with the same keys.
                    defBundle.putAll(builder);

                    fragment.setExtras(defBundle);

                    fragmentCache.put(route.hashCode(), fragment);
                    // Added to the container rather than shown, since it was just created.
                    swapFragment(false, fragment, name, bundle);
                }
            });
        } else {
            swapFragment(true, fragment, route.targetClassName, bundle);
        }
    }

    private void swapFragment(boolean shown, BaseFragment fragment, String route, Bundle extras) {

        FragmentTransaction transaction = getChildFragmentManager()
            .beginTransaction();

        if (currentFragment != null) {
            // Hide rather than remove, keeping each tab's state.
            transaction.hide(currentFragment);
        }

        if (!shown) {
            transaction.add(R.id.home_container, fragment, route);
        } else {
            // A cached fragment gets the new extras under the same key used on first load.
            fragment.getExtras()
                .putBundle("extra_bundle", extras);
            transaction.show(fragment);
        }
        // Allows commit after state save, at the cost of losing it on restore.
        transaction.commitAllowingStateLoss();

        currentFragment = fragment;
    }

    @Override
    public void onNotify(FrameworkNotification notify) {
        super.onNotify(notify);

        if ("notification_message_unread_count_changed".equals(notify.name)) {
            updateUnread();
        } else if ("notify_account_state_changed_logout".equals(notify.name)) {
            // 我的 needs login: signed out, the home tab shows in its place and the signed-in user's page is dropped
            if (bottomBar.getCurrentSelectedPosition() == 3) {
                bottomBar.selectTab(0);
            }
            BaseFragment mine = fragmentCache.get(tabRoutes[3].hashCode());
            if (mine != null) {
                fragmentCache.remove(tabRoutes[3].hashCode());
                getChildFragmentManager().beginTransaction().remove(mine).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean interceptBackPress() {
        // Compares a class name with a PageRoute object.
        if (currentFragment != null
            && currentFragment.getClassName()
            .equals(tabRoutes[0])) {
            return currentFragment.interceptBackPress();
        } else {
            return super.interceptBackPress();
        }
    }

    private void updateUnread() {
        if (countBadge == null || dotBadge == null) {
            return;
        }

        int count = MessageCenter.getInstance()
            .getTotalUnreadCount();

        LogFacade.infoObject("MainFragment updateUnread: " + count);

        // Integer.MIN_VALUE from the message center shows the dot badge instead of a number.
        if (count == Integer.MIN_VALUE) {
            bottomBar.setTabBadge(2, dotBadge);
            dotBadge.show(false);
        } else if (count > 0) {
            bottomBar.setTabBadge(2, countBadge);
            countBadge.setCount(count);
            countBadge.show(false);
        } else {
            // Zero or other negative counts hide both badges.
            dotBadge.hide();
            countBadge.setText((CharSequence) null);
            countBadge.hide();
        }
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    protected boolean shouldDispatchToChildren() {
        return true;
    }

}
