/*
 * Pairs a game pad config with an integer forceKeyboard value.
 */
package com.renlaro.handle.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class GamePadConfigEx implements Serializable {
    public GamePadConfig gamePadConfig;
    public int forceKeyboard;
}
