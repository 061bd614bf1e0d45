/*
 * Loads a game's tool list from the network and exposes it, together with a content state, for a
 * state view. loadTools sets the state to LOADING and sends an async request carrying the game id.
 * The callback then sets EMPTY, CONTENT with the list, or ERROR. Both LiveData fields are written
 * with setValue, so the constructor, loadTools and the callbacks must all run on the main thread.
 */
package com.renlaro.app.cloudgame.floatview.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.renlaro.app.businessbase.basemvvm.BaseViewModel;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.cloudgame.floatview.pojo.LauncherInfo;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.model.game.GameToolInfo;

import java.util.List;

public class ThirdPartyEntranceVM extends BaseViewModel implements EntranceDataSource {

    private MutableLiveData<Boolean> loadingFlag = new MutableLiveData<>();
    private MutableLiveData<StateView.ContentState> contentState = new MutableLiveData<>();
    private MutableLiveData<List<GameToolInfo>> toolList = new MutableLiveData<>();
    /**
     * Starts in LOADING, so an observer sees the loading view even before loadTools is called.
     */
    public ThirdPartyEntranceVM() {
        loadingFlag.setValue(true);
        contentState.setValue(StateView.ContentState.LOADING);
    }

    @Override
    public LiveData<StateView.ContentState> getContentState() {
        return contentState;
    }

    @Override
    public LiveData<List<GameToolInfo>> getToolList() {
        return toolList;
    }

    public void loadTools(int gameId) {
        contentState.setValue(StateView.ContentState.LOADING);
        NetClient.getInstance().requestAsync(
                new HttpClient("/client/1/tool.queryConfig")
                        .setHost(ChannelHost.NON_CORE)
                        .putInteger("gameId", gameId),
                new DataResultCallback<LauncherInfo>() {
                    @Override
                    public void onSuccess(LauncherInfo data) {
                        // A null body, a null list and an empty list all count as EMPTY, and in
                        // each of these cases toolList keeps whatever value it held before.
                        if (data == null || data.list == null || data.list.size() == 0) {
                            contentState.setValue(StateView.ContentState.EMPTY);
                            return;
                        }

                        // The state is set before the list, so an observer of contentState sees
                        // CONTENT briefly while toolList still holds the older value.
                        contentState.setValue(StateView.ContentState.CONTENT);
                        toolList.setValue(data.list);
                    }

                    @Override
                    public void onFailure(String err, String msg) {
                        contentState.setValue(StateView.ContentState.ERROR);
                        ToastUtils.ignoreMessage(err+ ":"+msg);
                    }
                }
        );
    }

}
