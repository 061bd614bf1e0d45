package com.renlaro.app.libraries.channelsdk;

public final class R {
    private R() {

    }
}
