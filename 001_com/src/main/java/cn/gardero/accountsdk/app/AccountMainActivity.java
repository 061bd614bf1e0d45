package cn.gardero.accountsdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gardero.accountsdk.app.uikit.fragment.BaseFragment;
import cn.gardero.accountsdk.app.uikit.fragment.FragmentLauncher;
import cn.gardero.accountsdk.app.uikit.fragment.FragmentResultListener.ResultCallback;

/**
 * The screen that hosts the account pages. A page opened from outside comes with its class and
 * arguments (its result callback waits in the launcher); pages opened from a page arrive through
 * the launcher's own intents. Back pops the top page and closes the screen after the last one.
 */
public class AccountMainActivity extends FragmentActivity {

    private static final String EXTRA_PAGE = "account_page";
    private static final String EXTRA_PAGE_ARGS = "account_page_args";

    private FragmentLauncher launcher;

    public static void launchFragmentWithCallback(Context context, Class<? extends BaseFragment> page, Bundle args,
                                                  ResultCallback callback) {
        Intent intent = pageIntent(context, page, args, callback);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchFragmentForResult(Activity activity, Class<? extends BaseFragment> page, Bundle args,
                                               ResultCallback callback) {
        activity.startActivity(pageIntent(activity, page, args, callback));
    }

    private static Intent pageIntent(Context context, Class<? extends BaseFragment> page, Bundle args,
                                     ResultCallback callback) {
        FragmentLauncher.putResultCallback(page.getName(), callback);
        return new Intent(context, AccountMainActivity.class)
                .putExtra(EXTRA_PAGE, page.getName())
                .putExtra(EXTRA_PAGE_ARGS, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launcher = new FragmentLauncher(this);
        launcher.registerBackStackListener(savedInstanceState);
        if (savedInstanceState == null) {
            open(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        open(intent);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        if (launcher.handleIntent(intent)) {
            return;
        }
        String page = intent.getStringExtra(EXTRA_PAGE);
        try {
            Class<? extends BaseFragment> pageClass = (Class<? extends BaseFragment>) Class.forName(page);
            FragmentLauncher.addFragmentToActivity(this, pageClass, intent.getBundleExtra(EXTRA_PAGE_ARGS),
                    FragmentLauncher.takeResultCallback(page));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        launcher.handleBackPressed();
    }

    @Override
    protected void onDestroy() {
        launcher.unregisterBackStackListener();
        super.onDestroy();
    }

    public void popFragment() {
        launcher.popCurrentFragment();
    }
}
