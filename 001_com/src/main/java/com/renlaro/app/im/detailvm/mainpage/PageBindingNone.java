/*
 * Declares an empty public class with no fields, methods or explicit constructors.
 */
package com.renlaro.app.im.detailvm.mainpage;

public class PageBindingNone {
}
