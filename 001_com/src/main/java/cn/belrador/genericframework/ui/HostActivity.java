package cn.belrador.genericframework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.Navigator;

import java.util.List;

/**
 * Activity that hosts the framework's fragments: it takes the fragments FragmentRouter parks for
 * it (extras "ftag" and "launcherMode"), stacks them on its back stack, and keeps the navigator's
 * activity stack up to date.
 */
public class HostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Navigator navigator = Framework.getInstance().getNavigator();
        if (navigator != null) {
            navigator.pushActivity(this);
        }
        addPendingFragments(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        addPendingFragments(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Navigator navigator = Framework.getInstance().getNavigator();
        if (navigator != null) {
            navigator.moveActivityToTop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Navigator navigator = Framework.getInstance().getNavigator();
        if (navigator != null) {
            navigator.removeActivity(this);
        }
    }

    private void addPendingFragments(Intent intent) {
        if (intent == null) {
            return;
        }
        String[] tags = intent.getStringArrayExtra("ftag");
        int[] modes = intent.getIntArrayExtra("launcherMode");
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.length; i++) {
            BaseFragment fragment = FragmentRouter.removePendingFragment(tags[i]);
            if (fragment != null) {
                addFragment(fragment, modes != null && i < modes.length ? modes[i] : 0);
            }
        }
    }

    public boolean canHandleFragments() {
        return !isFinishing() && !getSupportFragmentManager().isStateSaved();
    }

    /**
     * Pushes the fragment on the back stack. With FLAG_SINGLE_TOP a fragment of the same class
     * already stacked is brought back to the top (the ones above it are popped) with the new extras.
     */
    public void addFragment(BaseFragment fragment, int launchMode) {
        FragmentManager manager = getSupportFragmentManager();
        String tag = fragment.getClassName();
        if ((launchMode & BaseFragment.FLAG_SINGLE_TOP) != 0) {
            Fragment existing = manager.findFragmentByTag(tag);
            if (existing instanceof BaseFragment) {
                manager.popBackStackImmediate(tag, 0);
                ((BaseFragment) existing).setExtras(fragment.getExtras());
                return;
            }
        }
        manager.beginTransaction()
                .add(fragment.getContainerId(), fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    public Fragment getCurrentFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment) {
                return fragment;
            }
        }
        return null;
    }

    public void popFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public void showDialog(BaseDialogFragment fragment) {
        fragment.show(getSupportFragmentManager(), fragment.getClass().getName());
    }

    /**
     * The last page closes the activity instead of leaving it empty. The pop is queued, so a page
     * that closes itself while it is being added (handleBackPress in onCreate) is popped after.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
