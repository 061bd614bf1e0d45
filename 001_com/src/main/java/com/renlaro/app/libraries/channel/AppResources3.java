/*
 * Holds one fixed integer resource ID for the app name string, inside holders that cannot be
 * instantiated.
 */
package com.renlaro.app.libraries.channel;

public final class AppResources3 {

    private AppResources3(){}

    public static final class StringResources{

        private StringResources(){}

        public static final int app_name = 2131624004;
    }

}
