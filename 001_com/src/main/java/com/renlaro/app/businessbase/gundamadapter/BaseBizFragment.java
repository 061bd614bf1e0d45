/*
 * Base fragment that tracks whether the page is in the foreground and reports each change to
 * FragmentStatusManager, ModuleStatusManager and a page message. Resume, pause, hide, suspend and
 * user-visible-hint changes all end in updateForeground. That method recomputes the flag from this
 * fragment and its BaseBizFragment ancestors and fires onForeground or onBackground only when the
 * flag flips. When dispatch is enabled, the result is pushed down to BaseBizFragment children.
 * Creation and destruction are reported to both managers, and the extras bundle doubles as saved
 * state.
 */
package com.renlaro.app.businessbase.gundamadapter;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.belrador.genericframework.ui.BaseFragment;
import cn.belrador.genericframework.ui.HostActivity;

import com.renlaro.app.businessbase.activity.MainActivity;
import com.renlaro.app.businessbase.appstat.PageStatProvider;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.FragmentStatusManager;
import com.renlaro.app.libraries.channel.ModuleStatusManager;

import java.util.List;

public class BaseBizFragment extends BaseFragment implements PageStatProvider, ModuleStatusManager.ModuleNameProvider {

    /**
     * Changed through setSuspended; a suspended page counts as not visible whatever its resume
     * state.
     */
    private boolean suspended;
    private boolean resumed;
    /**
     * When true, the user-visible hint joins resumed as a visibility condition; when false the
     * hint is ignored.
     */
    private boolean trackUserVisible;
    /**
     * Result of the last updateForeground; isPageVisible returns it.
     */
    private boolean foreground;

    public BaseBizFragment() {
    }

    @Override
    public Class getFragmentClass() {
        return MainActivity.class;
    }

    /**
     * Does nothing when there is no activity or it is finishing; otherwise pops through
     * HostActivity's popFragment or the support back stack immediately.
     */
    public final void closePage() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof HostActivity) ((HostActivity) activity).popFragment();
            else activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public Bundle saveState() {
        // The extras bundle itself serves as saved state, and restoreState installs the given
        // bundle as the extras.
        return this.getExtras();
    }

    @Override
    public void restoreState(Bundle state) {
        setExtras(state);
    }

    @Override
    public boolean isPageVisible() {
        return this.foreground;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentStatusManager.getInstance().dispatchCreate(this);
        ModuleStatusManager.getInstance().addModuleUsage(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentStatusManager.getInstance().dispatchDestroy(this);
        ModuleStatusManager.getInstance().removeModuleUsage(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        // Uses refreshForeground, which does not push state to children.
        this.refreshForeground();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
        this.refreshForeground();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Propagates so child fragments recompute after this fragment is hidden or shown.
        this.updateForeground(false, false, true);
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    public void setSuspended(boolean suspended) {
        // Hooks fire only on a real change; setting the same value twice does nothing.
        boolean oldSuspended = this.suspended;
        this.suspended = suspended;
        if (oldSuspended != suspended) {
            if (suspended) {
                this.onSuspended();
            } else {
                this.onResumeFromSuspend();
            }
        }

    }

    @CallSuper
    public void onSuspended() {
        this.updateForeground(false, false, true);
    }

    @CallSuper
    public void onResumeFromSuspend() {
        this.updateForeground(false, false, true);
    }

    public void setTrackUserVisible(boolean trackUserVisible) {
        this.trackUserVisible = trackUserVisible;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Ignored unless tracking is on, since the hint plays no part in isSelfVisible otherwise.
        if (this.trackUserVisible) {
            this.updateForeground(false, false, true);
        }

    }

    private void refreshForeground() {
        this.updateForeground(false, false, false);
    }

    /**
     * commitProgress picks the source: false recomputes from this fragment and its ancestors,
     * while true, used when a parent dispatches, combines the parent's state
     * (introspectOnlyIfVisible) with isSelfVisible. Example: a parent going to the background
     * calls child.updateForeground(true, false, true), so the child's flag becomes false without
     * checking itself, and onBackground fires if it was true.
     */
    private void updateForeground(boolean commitProgress, boolean introspectOnlyIfVisible, boolean propagateIfVisible) {
        // When disabled, the flag keeps its last value and no callbacks or dispatch happen.
        if (this.isForegroundEnabled()) {
            boolean previousForeground = this.foreground;
            boolean foreground;
            if (commitProgress) {
                foreground = introspectOnlyIfVisible && this.isSelfVisible();
            } else {
                foreground = this.isVisibleInHierarchy();
            }

            this.foreground = foreground;
            // Callbacks fire only on a change, so repeated updates with the same outcome send
            // nothing.
            if (!previousForeground && foreground) {
                this.onForeground();
            } else if (previousForeground && !this.foreground) {
                this.onBackground();
            }

            // Children are told even when this fragment's own state did not change.
            if (propagateIfVisible) {
                this.dispatchForegroundToChildren();
            }

        }
    }

    private boolean isSelfVisible() {
        // With tracking on, both resumed and the hint are needed; with it off, resumed alone.
        // Being suspended or hidden makes the result false in either case.
        boolean visible = this.trackUserVisible ? this.resumed && this.getUserVisibleHint() : this.resumed;
        return visible && !this.suspended && !this.isHidden();
    }

    /**
     * Walks every ancestor; an ancestor that is not a BaseBizFragment is skipped rather than
     * treated as hidden. Example: a resumed child under a paused BaseBizFragment parent yields
     * false.
     */
    private boolean isVisibleInHierarchy() {
        if (this.isSelfVisible()) {
            Fragment fragment = this.getParentFragment();

            while (fragment != null) {
                if (fragment instanceof BaseBizFragment && !((BaseBizFragment) fragment).isSelfVisible()) {
                    return false;
                }

                fragment = fragment.getParentFragment();
            }

            return true;
        } else {
            return false;
        }
    }

    private void dispatchForegroundToChildren() {
        // Off by default via shouldDispatchToChildren; isAdded guards getChildFragmentManager,
        // which throws on an unattached fragment.
        if (this.shouldDispatchToChildren() && this.isAdded()) {
            List<Fragment> childFragments = this.getChildFragmentManager().getFragments();
            if (childFragments != null && childFragments.size() > 0) {
                for (Fragment fragment : childFragments) {
                    // Each child updates with propagation on, so state flows down each level whose
                    // shouldDispatchToChildren returns true.
                    if (fragment instanceof BaseBizFragment) {
                        ((BaseBizFragment) fragment).updateForeground(true, this.foreground, true);
                    }
                }
            }
        }

    }

    @CallSuper
    protected void onForeground() {
        FragmentStatusManager.getInstance().dispatchForeground(this);
        ModuleStatusManager.getInstance().resumeModuleUsage(this);
        // The key carries the class name and hashCode so listeners can tell apart instances of the
        // same page class.
        this.sendMessage("on_page_foreground_changed_" + this.getClass().getName() + "_" + this.hashCode(), (new BundleBuilder()).putBoolean("foreground", true).getBundle());
    }

    @CallSuper
    protected void onBackground() {
        FragmentStatusManager.getInstance().dispatchBackground(this);
        ModuleStatusManager.getInstance().pauseModuleUsage(this);
        this.sendMessage("on_page_foreground_changed_" + this.getClass().getName() + "_" + this.hashCode(), (new BundleBuilder()).putBoolean("foreground", false).getBundle());
    }

    @Override
    public boolean isLoggable() {
        return true;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public String getPageId() {
        return null;
    }

    /**
     * Override to return true to have foreground state pushed to child fragments.
     */
    protected boolean shouldDispatchToChildren() {
        return false;
    }

    /**
     * Override to return false to stop foreground tracking and its callbacks for this page.
     */
    protected boolean isForegroundEnabled() {
        return true;
    }
}
