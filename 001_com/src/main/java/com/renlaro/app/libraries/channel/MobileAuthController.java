package com.renlaro.app.libraries.channel;

/**
 * Carrier one-tap login (stand-in): the carrier's auth SDK is not part of this build, so no
 * pre-login takes place and the one-tap page is never ready; the login page shows its SMS form.
 */
public class MobileAuthController {

    private static final MobileAuthController INSTANCE = new MobileAuthController();

    public static MobileAuthController getInstance() {
        return INSTANCE;
    }

    public void preLogin() {
    }

    public boolean isLoginReady() {
        return false;
    }
}
