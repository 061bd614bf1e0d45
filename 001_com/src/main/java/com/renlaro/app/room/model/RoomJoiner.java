/*
 * Creates a room for a game and reports its details to the caller as a Bundle. enterRoom makes
 * sure a game id exists first, opening the game picker when it does not. openRoom then shows a
 * loading dialog, builds default settings through buildDefaultRoom, and asks RoomManager to create
 * the room. buildDefaultRoom lays the server's last-used room history over fixed defaults. On
 * success the callback gets the room's keys and the room page opens; on failure the user is sent
 * to the room config page with the prepared RoomBuild, and that page's result goes to the callback
 * instead.
 */
package com.renlaro.app.room.model;

import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.DataResultCallback;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.belrador.genericframework.basic.IResultListener;

import com.renlaro.app.businessbase.ui.dialog.LoadingDialog;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ToastUtil;
import com.renlaro.app.libraries.channel.ValueListener;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.pojo.RoomBuild;
import com.renlaro.app.room.pojo.RoomDetail;

public class RoomJoiner {



    /**
     * Seat count for every default room, set in buildDefaultRoom; the room history is never
     * allowed to override it.
     */
    public static final int DEFAULT_POSITION_COUNT = 4;
    /**
     * Live type used when the server returns no history; a non-null history record replaces it
     * with its own liveType.
     */
    public static final int DEFAULT_LIVE_TYPE = 2;

    /**
     * 创建房间，如果 gameId 不大于零则先跳转选择游戏
     */
    public void enterRoom(int gameId, String gameName, ServiceResultCallback<Bundle> callback) {
        // A non-positive id means no game has been chosen yet, so the game picker opens and its
        // result decides whether creation goes on.
        if (gameId <= 0) {
            Navigation.dispatch(PageType.roomGameSelectPage.createAction().setResultListener(new IResultListener() {
                @Override
                public void onResult(Bundle bundle) {
                    // The picker returns the chosen Game under the key "game"; a missing game or
                    // an id of 0 or less stops creation and reports onError with code 0.
                    Game game = (Game) BundleUtils.getParcelable(bundle, "game");
                    if (game != null && game.gameId > 0) {
                        openRoom((int) game.gameId, game.gameName, callback);
                    } else {
                        // The callback is optional: every use of this ServiceResultCallback in the
                        // class is null-checked, so passing null just skips the reporting.
                        if (callback != null) {
                            callback.onError(0, "");
                        }
                    }
                }
            }));
        } else {
            openRoom(gameId, gameName, callback);
        }
    }

    /**
     * Needs a live foreground Activity to host the loading dialog; when there is none, or it is
     * finishing, the method returns at once and the callback is never invoked.
     */
    private void openRoom(int gameId, String gameName, ServiceResultCallback<Bundle> callback) {
        Activity topActivity = AppContext.getInstance().getTopActivity();
        if (topActivity == null || topActivity.isFinishing()) {
            return;
        }
        // The dialog stays up across both asynchronous steps, the history fetch and room creation,
        // and is dismissed in whichever createRoom branch runs.
        final LoadingDialog dialog = new LoadingDialog(topActivity);
        dialog.show();
        buildDefaultRoom(gameId, gameName, new ValueListener<RoomBuild>() {
            @Override
            public void onResult(RoomBuild build) {
                // The same RoomBuild object is kept in scope so a creation failure can hand it on
                // to the config page.
                RoomManager.getInstance().createRoom(build, new ServiceResultCallback<RoomDetail>() {

                    @Override
                    public void onSuccess(RoomDetail roomDetail) {
                        dialog.dismiss();
                        // A null RoomDetail on success leaves the dialog dismissed but neither
                        // calls back nor opens a page.
                        if (roomDetail != null) {
                            if (callback != null) {
                                // Uses the same six keys that openRoomConfig produces, so callers
                                // can read the result of either path the same way.
                                Bundle bundle = new BundleBuilder()
                                        .putString("gameName", roomDetail.getGameName())
                                        .putString("gameIcon", roomDetail.getGameIconUrl())
                                        .putLong("gameId", roomDetail.getGameId())
                                        .putLong("roomId", roomDetail.getRoomId())
                                        .putInt("gamePositionTotalNumber", roomDetail.getPositionNum())
                                        .putInt("auto_game_position", roomDetail.roomInfo.autoGamePosition)
                                        .getBundle();
                                callback.onSuccess(bundle);
                            }
                            // The room page opens after the callback, and it opens even when no
                            // callback was given.
                            RoomManager.getInstance().openRoomPage(roomDetail.getRoomId(), roomDetail);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        dialog.dismiss();
                        ToastUtil.showToast(String.format("", message));
                        // Creation failure falls back to the config page, seeded with the defaults
                        // already built, so the user can edit the settings there; the callback is
                        // answered from that page's result.
                        openRoomConfig(build, callback);

                    }
                });
            }
        });
    }




    /**
     * Passes the RoomBuild to the config page under "roomConfig" and expects the edited RoomBuild
     * back under the same key.
     */
    private void openRoomConfig(RoomBuild roomBuild, ServiceResultCallback<Bundle> callback) {
        Navigation.dispatch(PageType.roomConfigPage.createAction()
                .setResultListener(new IResultListener() {
                            @Override
                            public void onResult(Bundle bundle) {
                                // A null result Bundle is taken as cancellation and reported with
                                // onError code 0.
                                if (bundle != null) {
                                    if (callback != null) {
                                        // Read without a null check, so the config page must
                                        // return a RoomBuild whenever it returns a Bundle.
                                        RoomBuild roomConfig = (RoomBuild) BundleUtils.getParcelable(bundle, "roomConfig");
                                        Bundle roomBundle = new BundleBuilder()
                                                .putString("gameName", roomConfig.gameName)
                                                .putString("gameIcon", roomConfig.gameIcon)
                                                .putLong("gameId", roomConfig.gameId)
                                                .putLong("roomId", roomConfig.roomId)
                                                .putInt("gamePositionTotalNumber", roomConfig.gamePositionTotalNumber)
                                                .putInt("auto_game_position", roomConfig.autoGamePosition)
                                                .getBundle();
                                        callback.onSuccess(roomBundle);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError(0, "");
                                    }
                                }
                            }
                        }
                ).setParams(new BundleBuilder().putParcelable("roomConfig", roomBuild).getBundle())
        );
    }

    /**
     * Starts from RoomDetail.EMPTY converted to a RoomBuild and sets the game, then fills in the
     * rest only once fetchRoomHistory answers. The listener receives a non-null RoomBuild even
     * when the history request fails.
     */
    public void buildDefaultRoom(int gameId, final String gameName, final ValueListener<RoomBuild> callback) {
        final RoomBuild roomBuild = RoomDetail.EMPTY.toRoomBuild();
        roomBuild.gameId = gameId;
        roomBuild.gameName = gameName;
        fetchRoomHistory(new ValueListener<RoomBuild>() {
            @Override
            public void onResult(RoomBuild roomConfig) {
                // Fixed defaults go in first so that a null history leaves them in place: 4 seats,
                // live type 2 and autoGamePosition 1.
                roomBuild.gamePositionTotalNumber = DEFAULT_POSITION_COUNT;
                roomBuild.liveType = DEFAULT_LIVE_TYPE;
                roomBuild.autoGamePosition = 1;
                // History overrides the name, welcome message, live type and autoGamePosition, but
                // not the seat count or the game.
                if (roomConfig != null) {
                    roomBuild.roomName = roomConfig.roomName;
                    roomBuild.roomWelcomeMessage = roomConfig.roomWelcomeMessage;
                    roomBuild.liveType = roomConfig.liveType;
                    roomBuild.autoGamePosition = roomConfig.autoGamePosition;
                }
                // Empty values, whether there was no history or the history had blank fields, fall
                // back to text built from the account's user name.
                if (TextUtils.isEmpty(roomBuild.roomWelcomeMessage)) {
                    roomBuild.roomWelcomeMessage = String.format("欢迎来到%s的开黑房间", ServiceLocator.getAccountService().getUserName());
                }
                if (TextUtils.isEmpty(roomBuild.roomName)) {
                    roomBuild.roomName = String.format("", ServiceLocator.getAccountService().getUserName());
                }
                callback.onResult(roomBuild);
            }
        });
    }

    /**
     * 获取历史
     */
    private void fetchRoomHistory(final ValueListener<RoomBuild> callback) {
        // A failure is logged and turned into a null result, so the listener is called on both
        // outcomes and never has to handle an error itself.
        HttpClient.create().setHost(ChannelHost.CORE)
                .setApi("/client/1/room.getHistory")
                .execute(new DataResultCallback<RoomBuild>() {
                    @Override
                    public void onSuccess(RoomBuild result) {
                        callback.onResult(result);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        LogFacade.warnObject("" + errorCode + errorMsg);
                        callback.onResult(null);
                    }
                });
    }
}
