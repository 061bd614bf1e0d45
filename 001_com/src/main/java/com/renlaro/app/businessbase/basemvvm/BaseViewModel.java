/*
 * Empty common base for the view models that the binding classes accept.
 */
package com.renlaro.app.businessbase.basemvvm;

import android.arch.lifecycle.ViewModel;

public abstract class BaseViewModel extends ViewModel {
}
