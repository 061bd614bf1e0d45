/*
 * Framework module that AppInitializer registers; it declares no controller ids.
 */
package com.renlaro.app;

import cn.belrador.genericframework.module.AnnotationModule;

/**
 * App模块
 */
public class AppModule extends AnnotationModule {

    @Override
    public String[] getControllerIds() {
        return new String[0];
    }
}
