package com.renlaro.app.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Parcel;
import android.view.View;

import com.renlaro.app.AppInitializer;
import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.pojo.GamePosition;
import com.renlaro.app.room.pojo.RoomBuild;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.video.RoomVideoWrapper;
import com.renlaro.app.videoloader.view.VideoLayout;
import com.renlaro.messageapi.MessageCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/**
 * Voice rooms, seats: a second user takes a seat as the push announces it; the same
 * announcement again, a seat beyond the room's count and a stale leave change nothing, and a user
 * taking an occupied seat brings the mic state the push carries. A room's build passed through a
 * parcel (the room config page's extra) comes back equal, whether its game supports live too.
 * The room's video pauses and plays again from its play/pause button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomSeatsTest {

    @After
    public void dropAccountService() {
        ServiceLocator.setAccountService(null);
    }

    @Test
    public void seatsFollowEnterAndLeavePushes() {
        // the signed-in user is user 1
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{AccountService.class}, (proxy, method, args) -> method.getReturnType() == long.class ? 1L : null));
        RoomDetail room = new RoomDetail();
        room.roomInfo.gamePositionNumber = 4;

        assertTrue(room.addUserToPosition(seat(2, 8L, 1)));
        assertTrue(room.hasInPosition(8L));
        assertFalse(room.addUserToPosition(seat(2, 8L, 2)));
        assertFalse(room.addUserToPosition(seat(5, 9L, 1)));

        // user 9 takes over seat 2 with the mic state the push carries
        assertTrue(room.addUserToPosition(seat(2, 9L, 2)));
        assertEquals(2, room.findPositionByPosition(2).mikeStatus);
        assertFalse(room.removeUserFromPosition(seat(2, 8L, 1)));
        assertTrue(room.removeUserFromPosition(seat(2, 9L, 1)));
        assertFalse(room.hasInPosition(9L));
    }

    /** Leaving the voice channel when none was joined (room id 0) answers at once with success. */
    @Test
    public void leavingWithNoVoiceChannelSucceeds() {
        StringBuilder answers = new StringBuilder();
        RoomVoiceManager.INSTANCE.exitVoiceChannel(new VoidResultCallback() {
            @Override
            public void onSuccess() {
                answers.append("success");
            }

            @Override
            public void onError(int code, String message) {
                answers.append("error");
            }
        });
        assertEquals("success", answers.toString());
    }

    @Test
    public void aRoomBuildSurvivesAParcel() {
        RoomBuild build = new RoomBuild.Builder().setGameName("Star").setGameSupportLive(1).setLiveType(2).build();

        Parcel parcel = Parcel.obtain();
        build.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(build, RoomBuild.CREATOR.createFromParcel(parcel));
    }

    /** The room's video: a tap on its play/pause button pauses the playing video, and a second tap plays it again. */
    @Test
    public void theRoomVideosPlayButtonPausesAndPlaysAgain() throws Exception {
        // the app's framework and IM as its start sets them up, which the room's manager registers with
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        AppInitializer.initSdks(app);
        MessageCenter.init(app);
        Activity page = Robolectric.setupActivity(Activity.class);
        RoomVideoWrapper video = new RoomVideoWrapper(page);
        page.setContentView(video);
        video.refreshRoomInfo();
        video.setVideoUrl("http://127.0.0.1/v.mp4");
        VideoLayout layout = video.findViewById(R.id.video_layout_inner);
        AccountServerRule.await(() -> layout.isPlaying() ? true : null);

        View play = video.findViewById(R.id.btn_play);
        play.performClick();
        AccountServerRule.await(() -> layout.isPlaying() ? null : true);
        play.performClick();
        AccountServerRule.await(() -> layout.isPlaying() ? true : null);
    }

    private static GamePosition seat(int number, long userId, int mikeStatus) {
        GamePosition seat = new GamePosition(number);
        seat.userInfo = new UserDetail();
        seat.userInfo.userId = userId;
        seat.userId = userId;
        seat.mikeStatus = mikeStatus;
        return seat;
    }
}
