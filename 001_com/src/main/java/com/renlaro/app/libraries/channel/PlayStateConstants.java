/*
 * Groups one string key constant for played-game state under a nested interface.
 */
package com.renlaro.app.libraries.channel;

public interface PlayStateConstants {

    interface PlayedGameKeys {

        String PLAYED_GAME_KEY = "has_played_game";
    }

}
