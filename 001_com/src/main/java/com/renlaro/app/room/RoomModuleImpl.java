/*
 * Implements RoomService by forwarding each call to the RoomManager singleton or to
 * RoomVoiceManager.INSTANCE, and keeps no state of its own. Room entry wraps the caller's
 * ServiceResultCallback in a VoidResultCallback. Room creation builds a Game from a name and an
 * id. Queries read the current RoomDetail that RoomManager holds. getSpeakStatus combines room
 * membership, the audio recording permission and the room's own ban state into one SpeakStaus
 * value.
 */
package com.renlaro.app.room;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renlaro.app.businessbase.modelapi.room.RoomEventListener;
import com.renlaro.app.businessbase.modelapi.room.RoomService;
import com.renlaro.app.businessbase.modelapi.room.SpeakStaus;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.permission.PermType;
import com.renlaro.app.libraries.permission.Permissions;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.view.QueueDialog;

public class RoomModuleImpl implements RoomService {

    @Override
    public void enterOrCreateRoom() {
        // Return to the hung-up room if there is one, otherwise create a room
        RoomManager manager = RoomManager.getInstance();
        if (manager.hasHangUpRoom()) {
            // The hung-up room is entered by its id through the plain enterRoom path, so no
            // callback is involved.
            RoomManager.getInstance().enterRoom(manager.getHangUpRoom().getRoomId());
        } else {
            // With no room to resume, a room is created with an empty game name, game id 0 and no
            // callback, so the caller learns nothing about the outcome.
            createRoom("", 0L, null);
        }
    }

    @Override
    public void enterRoom(long roomId, ServiceResultCallback callback) {
        // Delegates with isMute set to false, so this entry path never asks for a muted start.
        enterRoomWithCallback(false, roomId, callback);
    }

    @Override
    public void enterRoomWithCallback(boolean isMute, long roomId, final ServiceResultCallback callback) {
        // The callback is passed on, so callers get the result from this path, including from
        // enterRoom.
        RoomManager.getInstance().enterRoomWithCallback(roomId, isMute, callback == null ? null : new VoidResultCallback() {
            // A null callback is passed to RoomManager as null, so this wrapper exists only when
            // there is someone to call back.
            @Override
            public void onSuccess() {
                // VoidResultCallback carries no data, so the caller's typed callback sees success
                // as onSuccess(null).
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    @Override
    public void quickJoin(int roomMode) {
        // roomMode is passed unchanged to RoomManager's list-based quick join.
        RoomManager.getInstance().quickJoinFromList(roomMode);
    }

    @Override
    public void createRoom(String gameName, long gameId, ServiceResultCallback<Bundle> callback) {
        // Only gameName and gameId are set on the Game; its other fields keep their defaults when
        // RoomManager creates the room.
        Game game = new Game();
        game.gameName = gameName;
        game.gameId = gameId;
        RoomManager.getInstance().createRoomForGame(game, callback);
    }

    @Nullable
    @Override
    public Dialog showQueueDialog(long roomId, boolean horizontal) {
        long currentRoomId = RoomManager.getInstance().getCurrentRoomId();
        // The dialog is shown only for the room the user is in now; any other id returns null
        // without showing anything, which is why the method is @Nullable.
        if (roomId != currentRoomId) {
            return null;
        }
        // The dialog is built on the top activity and shown before it is returned, so the caller
        // receives an already visible dialog that it can dismiss.
        QueueDialog dialog = new QueueDialog(AppContext.getInstance().getTopActivity(), roomId, horizontal);
        dialog.show();
        return dialog;
    }

    @Override
    public RoomInfo getCurrentRoom() {
        // Hands back the result of copy() on the current room's roomInfo rather than the field
        // RoomManager holds.
        return RoomManager.getInstance().getCurrentRoom().roomInfo.copy();
    }

    @Override
    public Game getCurrentGame() {
        return RoomManager.getInstance().getCurrentRoom().gameInfo.copy();
    }

    @Override
    public void addRoomListener(RoomEventListener roomEventListener) {
        RoomManager.getInstance().addRoomObserver(roomEventListener);
    }

    @Override
    public void removeRoomListener(RoomEventListener roomEventListener) {
        RoomManager.getInstance().removeRoomObserver(roomEventListener);
    }

    @Override
    public boolean tryOpenMic() {
        // RoomVoiceManager decides whether the microphone state changed, and its boolean is
        // returned as is.
        RoomVoiceManager manager = RoomVoiceManager.INSTANCE;
        return manager.tryOpenMic();
    }

    @Override
    public boolean tryCloseMic() {
        RoomVoiceManager manager = RoomVoiceManager.INSTANCE;
        return manager.tryCloseMic();
    }

    @Override
    public void exitVoiceChannel(VoidResultCallback roomLeaveCallback) {
        RoomVoiceManager manager = RoomVoiceManager.INSTANCE;
        manager.exitVoiceChannel(roomLeaveCallback);
    }

    @Override
    public SpeakStaus getSpeakStatus() {
        // The checks run in a fixed order and the first one that fails decides the result. A user
        // outside any room gets NOT_IN_ROOM even without the permission. A user lacking
        // RECORD_AUDIO gets NO_PERMISSION even if also banned.
        if (!RoomManager.getInstance().isInRoom()) {
            return SpeakStaus.NOT_IN_ROOM;
        }
        boolean hasPermission = Permissions
            .hasPermission(AppContext.getInstance().getContext(),
                PermType.RECORD_AUDIO);
        if (!hasPermission) {
            return SpeakStaus.NO_PERMISSION;
        }
        RoomDetail currentRoom = RoomManager.getInstance()
            .getCurrentRoom();
        // Only after both earlier checks pass does the room's own ban state choose NORMAL or
        // FORBID.
        boolean canSpeak = currentRoom.canSpeak();
        if (canSpeak) {
            return SpeakStaus.NORMAL;
        } else {
            return SpeakStaus.FORBID;
        }
    }
}
