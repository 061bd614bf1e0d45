/*
 * Read-only view of an entrance's loading state and tool list, given as LiveData so observers
 * follow each change.
 */
package com.renlaro.app.cloudgame.floatview.viewmodel;

import android.arch.lifecycle.LiveData;

import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.model.game.GameToolInfo;

import java.util.List;

public interface EntranceDataSource {

    LiveData<StateView.ContentState> getContentState();
    LiveData<List<GameToolInfo>> getToolList();

}
