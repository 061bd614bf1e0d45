/*
 * Feeds a ViewPager with placeholder LoaderFragments that create their real page fragment only
 * when first brought to the foreground. The adapter works on a parent fragment's child fragment
 * manager and creates one LoaderFragment per FragmentInfo, caching it by that info. FragmentInfo
 * carries the title, tag, fragment class name and arguments, and is parcelable so a recreated
 * LoaderFragment can restore it. On onForeground the LoaderFragment loads the named fragment and
 * passes it the params as extras. It then places the fragment in its own FrameLayout and notifies
 * an optional listener.
 */
package com.renlaro.app.businessbase.gundamadapter;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.belrador.genericframework.ui.BaseFragment;
import cn.belrador.genericframework.ui.PageListener;

import com.renlaro.app.libraries.channel.LogFacade;

import java.util.HashMap;
import java.util.List;

/**
 * ViewPager adapter that loads the page fragments lazily
 */
public class LazyLoadFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<FragmentInfo> fragmentInfos;
    private final BaseFragment fragment;
    /**
     * Keyed by FragmentInfo identity, since FragmentInfo does not override equals or hashCode. Two
     * infos with the same fields get separate loaders.
     */
    private final HashMap<FragmentInfo, LoaderFragment> loaderCache;

    public LazyLoadFragmentPagerAdapter(BaseFragment fragment, List<FragmentInfo> fragmentInfos) {
        super(fragment.getChildFragmentManager());
        this.fragment = fragment;
        this.fragmentInfos = fragmentInfos;
        loaderCache = new HashMap<>();

        LogFacade.debugObject("LazyLoadFragmentPagerAdapter new, fragment: " + fragment, new Object[0]);
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions get a fresh, empty BaseBizFragment instead of throwing.
        if (position < 0 || position >= fragmentInfos.size()) {
            return new BaseBizFragment();
        }
        FragmentInfo info = fragmentInfos.get(position);

        LoaderFragment loaderFragment = loaderCache.get(info);
        if (loaderFragment != null) {
            return loaderFragment;
        }

        final Class<? extends BaseFragment> fragmentClazz = LoaderFragment.class;
        String className = fragmentClazz.getName();
        // The loader is created by class name through the parent fragment's loadFragment; the cast
        // requires that call to return a LoaderFragment.
        loaderFragment = (LoaderFragment)fragment.loadFragment(className);
        loaderFragment.setFragmentInfo(info);

        //keep tracking visible state
        loaderFragment.setTrackUserVisible(true);

        loaderCache.put(info, loaderFragment);

        return loaderFragment;
    }

    @Override
    public long getItemId(int position) {
        // Adding this adapter's hashCode makes item ids, and with them FragmentPagerAdapter's
        // fragment tags, differ between adapter instances on the same manager. A new adapter
        // therefore does not reuse fragments left by an older one. Example: hashCode 12345 at
        // position 2 gives id 12347.
        return super.getItemId(position) + hashCode();
    }

    @Override
    public int getCount() {
        return fragmentInfos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException for an invalid position, unlike getItem.
        return fragmentInfos.get(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        return fragment;
    }

    public FragmentInfo getFragmentInfo(int position) {
        return fragmentInfos.get(position);
    }

    public static class FragmentInfo implements Parcelable {

        public final String title;
        public final String tag;
        public final String fragmentName;
        /**
         * Mutable so the arguments can be replaced later. The loader holding this info reads
         * params only when it loads, so a change made before then is picked up.
         */
        public Bundle params;

        public FragmentInfo(String title, String tag, String fragmentName, Bundle params) {
            this.title = title;
            this.tag = tag;
            this.fragmentName = fragmentName;
            this.params = params;
        }

        public void setParams(Bundle params) {
            this.params = params;
        }

        @Override
        public String toString() {
            return "FragmentInfo{" + "fragmentName='" + fragmentName + '\'' + ", params=" + params + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.tag);
            dest.writeString(this.fragmentName);
            dest.writeBundle(this.params);
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; the two must change
         * together.
         */
        protected FragmentInfo(Parcel in) {
            this.title = in.readString();
            this.tag = in.readString();
            this.fragmentName = in.readString();
            this.params = in.readBundle();
        }

        public static final Creator<FragmentInfo> CREATOR = new Creator<FragmentInfo>() {
            @Override
            public FragmentInfo createFromParcel(Parcel source) {
                return new FragmentInfo(source);
            }

            @Override
            public FragmentInfo[] newArray(int size) {
                return new FragmentInfo[size];
            }
        };
    }

    public static class LoaderFragment extends BaseBizFragment {

        private static final String KEY_FRAGMENT_INFO = "key_lazy_load_fragment_info";
        private FragmentInfo fragmentInfo;
        /**
         * Guards loadContent so the page fragment is created at most once per LoaderFragment
         * instance.
         */
        private boolean loaded;
        private BaseFragment loadedFragment;
        private PageListener loadListener;
        private FrameLayout container;

        /**
         * Visibility tracking is also switched on here, so loaders the system recreates through
         * this constructor track visibility without the adapter.
         */
        public LoaderFragment() {
            setTrackUserVisible(true);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The superclass receives null, so only the FragmentInfo is taken back from saved
            // state. Without it, a recreated loader has nothing to load.
            super.onCreate(null);
            if (savedInstanceState != null) {
                try {
                    fragmentInfo = savedInstanceState.getParcelable(KEY_FRAGMENT_INFO);
                } catch (Exception e) {
                    LogFacade.warnObject(e);
                }
            }
        }

        private void loadContent() {
            if (loaded || fragmentInfo == null) {
                return;
            }
            String fragmentName = fragmentInfo.fragmentName;
            Bundle params = fragmentInfo.params;
            // The content fragment is created by name, given the params as extras and added to
            // this loader's child manager under its name plus hash code. commitAllowingStateLoss
            // avoids an exception if this runs after state is saved. container's id is used, so
            // onCreateView must have run first.
            loadedFragment = this.loadFragment(fragmentName);
            loadedFragment.setExtras(params);
            getChildFragmentManager().beginTransaction()
                .replace(container.getId(),
                    loadedFragment,
                    fragmentName + loadedFragment.hashCode()
                )
                .commitAllowingStateLoss();
            loaded = true;

            if (loadListener != null) {
                loadListener.onLoadFragment(loadedFragment);
            }
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            if (outState != null && fragmentInfo != null) {
                outState.putParcelable(KEY_FRAGMENT_INFO, fragmentInfo);
            }
        }

        public void setFragmentInfo(FragmentInfo info) {
            this.fragmentInfo = info;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The FrameLayout is created once and returned again if the view is recreated. Its id
            // is android.R.id.content, which replace targets.
            if (this.container == null) {
                this.container = new FrameLayout(getContext());
                this.container.setId(android.R.id.content);
            }
            return this.container;
        }

        @Override
        protected void onForeground() {
            super.onForeground();
            loadContent();
        }

        @Override
        protected boolean isForegroundEnabled() {
            return true;
        }

        public <T extends BaseFragment> T getLoadedFragment() {
            // Unchecked cast whose type the caller picks; returns null until the content has
            // loaded.
            return (T)loadedFragment;
        }

        @Override
        protected boolean shouldDispatchToChildren() {
            return true;
        }
    }
}
