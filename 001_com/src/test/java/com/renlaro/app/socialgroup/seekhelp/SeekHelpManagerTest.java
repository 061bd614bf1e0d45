package com.renlaro.app.socialgroup.seekhelp;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.SeekHelpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Seek-help: a game's open help is answered from the cache, the first stored help wins,
 * and solving or deleting that help (removeByHelpId) clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeekHelpManagerTest {

    @Test
    public void openHelpIsCachedPerGameUntilRemoved() {
        SeekHelpManager manager = SeekHelpManager.getInstance();
        final List<Object> answers = new ArrayList<>();
        DataResultCallback<Object> record = new DataResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                answers.add(data);
            }

            @Override
            public void onFailure(String code, String message) {
                answers.add(code);
            }
        };

        manager.putHelpId(5L, 9L);
        manager.putHelpId(5L, 10L);
        manager.hasSeekHelp(5L, (DataResultCallback) record);
        manager.getHelpId(5L, (DataResultCallback) record);
        assertEquals(true, answers.get(0));
        assertEquals(9L, answers.get(1));

        manager.removeByHelpId(9L);
        manager.putHelpId(5L, 11L);
        manager.getHelpId(5L, (DataResultCallback) record);
        assertEquals(11L, answers.get(2));
    }
}
