package com.renlaro.app.cloudgame;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.cloudgame.gamearchive.model.pojo.GameArchive;
import com.renlaro.app.cloudgame.gamearchive.model.pojo.GameArchiveListRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * A game's archive list, passed through a parcel, comes back with its archives and paging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameArchiveListRspTest {

    @Test
    public void archivesAndPageSurviveAParcel() {
        GameArchive archive = new GameArchive();
        archive.id = 5;
        PageInfo page = new PageInfo();
        page.nextPage = 2;
        GameArchiveListRsp rsp = new GameArchiveListRsp();
        rsp.setList(Collections.singletonList(archive));
        rsp.setPage(page);

        Parcel parcel = Parcel.obtain();
        rsp.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GameArchiveListRsp restored = GameArchiveListRsp.CREATOR.createFromParcel(parcel);
        assertEquals(5, restored.getList().get(0).id);
        assertEquals(2, restored.getPage().nextPage);
    }
}
