/*
 * Base type for a frame processor bound to one GameSceneManager: subclasses handle captured
 * bitmaps in onFrame and report an interval and a frame size. They can register or unregister
 * themselves through addSelf and removeSelf.
 */
package com.renlaro.app.cloudgame.gamescene;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.renlaro.app.libraries.channel.LogFacade;

public abstract class SceneProcessor {

    private final GameSceneManager manager;

    public SceneProcessor(GameSceneManager manager) {
        this.manager = manager;
    }

    protected final void removeSelf() {
        LogFacade.warnObject("GameSceneProcessor remove self, " + this);
        manager.removeProcessor(this);
    }

    protected final void addSelf() {
        manager.addProcessor(this);
    }

    public abstract void onFrame(@NonNull Bitmap bitmap);

    public abstract int getIntervalMillis();

    public abstract int[] getSceneSize(int bitmapWidth, int bitmapHeight);

    /**
     * Defaults to busy, and the pixel matcher overrides it.
     */
    public boolean isIdle() {
        return false;
    }
}
