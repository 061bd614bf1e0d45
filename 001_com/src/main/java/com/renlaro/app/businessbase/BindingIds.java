/*
 * Integer ids for data-binding variables; DataBinderMapperImpl gives names only to ALL, PRESENTER
 * and VM.
 */
package com.renlaro.app.businessbase;

public class BindingIds {
    public static final int ALL = 0;
    public static final int PRESENTER = 1;
    public static final int VM = 2;
    public static final int BINDING_ID_3 = 3;
    public static final int BINDING_ID_4 = 4;
    public static final int BINDING_ID_5 = 5;
}
