package cn.gardero.accountsdk.app.fragment.model;

import android.arch.lifecycle.LifecycleObserver;

/**
 * Base of the account pages' view models: BaseAccountFragment builds one from its generic type and
 * binds it to the page's lifecycle.
 */
public class BaseViewModel implements LifecycleObserver {
}
