/*
 * Fragment base that builds its view once through the subclass's createContentView. It keeps that
 * view in rootView for reuse across onCreateView calls and tags it with the fragment under
 * R.id.tag_fragment. It also offers typed lookups by id or tag inside that view.
 */
package com.renlaro.app.businessbase.gundamadapter;

import com.renlaro.app.businessbase.R;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


public abstract class BaseBizRootViewFragment extends BaseBizFragment {
    protected View rootView;
    protected LayoutInflater layoutInflater;
    private boolean rootCreated;

    public BaseBizRootViewFragment() {
    }

    /**
     * Requires rootView: before a view exists this throws NullPointerException, while findViewById
     * returns null.
     */
    public <T extends View> T findView(int id) {
        View view = this.rootView.findViewById(id);

        return view == null ? null : (T) view;
    }

    public <T extends View> T findViewById(@IdRes int id) {
        // The casts are unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result.
        return (T) (this.rootView != null?this.rootView.findViewById(id):null);
    }

    public <T extends View> T findViewByTag(String label) {
        return (T) (this.rootView != null?this.rootView.findViewWithTag(label):null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept root view is returned as is, so createContentView and onContentViewCreated run
        // only once per instance.
        if (this.rootView == null) {
            this.layoutInflater = inflater;
            this.rootView = this.createContentView(inflater, container, savedInstanceState);
            // If createContentView returns null, rootView stays null and the next onCreateView
            // call tries again.
            if (this.rootView != null) {
                // Lets code that holds only the view find the fragment that owns it.
                this.rootView.setTag(R.id.tag_fragment, this);
                this.onContentViewCreated();
                return this.rootView;
            }
        }

        return this.rootView;
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void onContentViewCreated();
}
