package com.renlaro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.LogBridge;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.RequestHandler;

import jaldedex.ackerman.link.http.HttpMethod;
import jaldedex.ackerman.link.http.HttpRequest;
import jaldedex.ackerman.link.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/**
 * The stand-in HTTP server driven through the app's request code: HttpClient builds and encodes,
 * NetClient runs the channel, jaldedex HttpRequest carries it, NetResponse parses the reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServerTest {

    /** The gateway's unencrypted ("mock") path: the body goes as the encoder writes it. */
    private static final RequestHandler LOOPBACK = request -> {
        HttpRequest http = new HttpRequest(request.getUrl());
        http.setMethod(HttpMethod.POST);
        http.setBody(request.getBodyString().getBytes(StandardCharsets.UTF_8));
        HttpResponse response = http.execute();
        return NetResponse.parseResponse(request, response.getCode(), response.getBody());
    };

    private String host;

    @Before
    public void setUp() throws Exception {
        host = "http://127.0.0.1:" + StubServer.start(0);
        NetClient.getInstance().registerChannel(6, LOOPBACK, new LogBridge());
        NetClient.getInstance().setDefaultChannel(6);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private NetResponse call(String api, JSONObject data) {
        return NetClient.getInstance().request(new HttpClient().setHostName(host).setApiName(api).setJsonData(data));
    }

    private static JSONObject data(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** SMS login as the account SDK's proxy sends it; returns {userId, cgTicket}. */
    private JSONObject login(String mobile) {
        assertTrue(call("/client/1/account.sendSmsCode", data("loginName", mobile)).isSuccess());
        NetResponse r = call("/client/1/account.loginWithSmsCode",
            data("loginName", mobile, "smsCode", StubServer.STATE.smsCode(mobile)));
        assertTrue(r.isSuccess());
        return r.getData();
    }

    @Test
    public void smsLoginThenProfileChangeIsReadBack() {
        assertFalse(call("/client/1/account.loginWithSmsCode", data("loginName", "13800000001", "smsCode", "000000")).isSuccess());
        String ticket = login("13800000001").getString("cgTicket");

        NetResponse fresh = call("/client/1/user.getBasicInfoByTicket", data("cgTicket", ticket));
        assertEquals(2000005, fresh.getError().getCode());
        assertTrue(call("/client/1/user.updateNickname", data("cgTicket", ticket, "nickname", "Ann")).isSuccess());

        NetResponse profile = call("/client/1/user.getBasicInfoByTicket", data("cgTicket", ticket));
        assertEquals(2000000, profile.getError().getCode());
        assertEquals("Ann", profile.getData().getString("nickname"));
        assertEquals(4001001, call("/client/1/user.updateSummary", data("cgTicket", "st-none", "summary", "x")).getError().getCode());
    }

    @Test
    public void followIsSeenFromBothSides() {
        JSONObject ann = login("13800000001");
        JSONObject bob = login("13800000002");
        assertTrue(call("/client/1/relation.follow.add",
            data("cgTicket", ann.getString("cgTicket"), "targetUserId", bob.getLongValue("userId"))).isSuccess());

        NetResponse status = call("/client/1/relation.follow.followStatus",
            data("cgTicket", bob.getString("cgTicket"), "targetUserId", ann.getLongValue("userId")));
        assertEquals(2, status.getData().getIntValue("followStatus"));
        JSONArray fans = call("/client/1/relation.follow.fansList", data("cgTicket", bob.getString("cgTicket")))
            .getData().getJSONArray("list");
        assertEquals(ann.getLongValue("userId"), fans.getJSONObject(0).getLongValue("userId"));
    }

    @Test
    public void createdGroupIsListedForItsMembersOnly() {
        JSONObject ann = login("13800000001");
        JSONObject bob = login("13800000002");
        JSONObject eve = login("13800000003");
        JSONArray members = new JSONArray();
        members.add(data("appUid", bob.getString("userId"), "role", 0));
        NetResponse created = call("/mock/cs/app/group.create",
            data("cgTicket", ann.getString("cgTicket"), "type", 1, "title", "Raid", "members", members));
        long groupId = created.getData().getLongValue("groupId");

        JSONArray bobGroups = call("/mock/cs/app/group.getUserGroupList", data("cgTicket", bob.getString("cgTicket")))
            .getData().getJSONArray("groups");
        assertEquals(groupId, bobGroups.getJSONObject(0).getLongValue("id"));
        assertEquals(2, bobGroups.getJSONObject(0).getIntValue("memberCount"));
        assertTrue(call("/mock/cs/app/group.getUserGroupList", data("cgTicket", eve.getString("cgTicket")))
            .getData().getJSONArray("groups").isEmpty());
        assertEquals(4030001, call("/mock/cs/app/group.dismiss",
            data("cgTicket", bob.getString("cgTicket"), "groupId", groupId)).getError().getCode());
    }

    @Test
    public void roomStaysWhenItsOnlyUserJoinsAgain() {
        String ticket = login("13800000003").getString("cgTicket");
        long roomId = call("/client/1/room.create", data("cgTicket", ticket, "name", "Solo", "type", 2, "gamePositionNumber", 2))
            .getData().getJSONObject("room").getJSONObject("roomInfo").getLongValue("id");
        // the room page joins again as it comes back to the front (e.g. from the mic permission)
        assertTrue(call("/client/1/room.join", data("cgTicket", ticket, "roomId", roomId)).isSuccess());
        assertEquals(1, call("/client/1/room.listOpenRoom", data("cgTicket", ticket)).getData().getJSONArray("list").size());
    }

    @Test
    public void createdRoomTellsItsOwnerSeatApplicationsAreOpen() {
        // the queue dialog's 游戏位申请开启/关闭 reads it from the room the owner got
        String ticket = login("13800000004").getString("cgTicket");
        assertEquals(1, call("/client/1/room.create", data("cgTicket", ticket, "name", "Open", "type", 2, "gamePositionNumber", 2))
            .getData().getJSONObject("room").getJSONObject("roomInfo").getIntValue("gamePositionApplyType"));
    }

    @Test
    public void roomAdmitsWithItsPasswordAndListsItsUsers() {
        JSONObject ann = login("13800000001");
        JSONObject bob = login("13800000002");
        long roomId = call("/client/1/room.create", data("cgTicket", ann.getString("cgTicket"), "name", "Duo",
            "type", 2, "password", "1234", "gamePositionNumber", 2)).getData()
            .getJSONObject("room").getJSONObject("roomInfo").getLongValue("id");

        assertEquals(4030001, call("/client/1/room.join", data("cgTicket", bob.getString("cgTicket"),
            "roomId", roomId, "password", "0000")).getError().getCode());
        JSONObject room = call("/client/1/room.join", data("cgTicket", bob.getString("cgTicket"),
            "roomId", roomId, "password", "1234")).getData().getJSONObject("room");
        assertEquals(ann.getLongValue("userId"), room.getJSONObject("roomInfo").getLongValue("ownerId"));
        assertEquals(2, call("/client/1/room.listUser", data("cgTicket", bob.getString("cgTicket"), "roomId", roomId))
            .getData().getJSONArray("list").size());
        assertTrue(call("/client/1/room.listOpenRoom", data("cgTicket", bob.getString("cgTicket")))
            .getData().getJSONArray("list").isEmpty());
        // Ann leaves: her room is Bob's now
        assertTrue(call("/client/1/room.userLogout", data("cgTicket", ann.getString("cgTicket"), "roomId", roomId)).isSuccess());
        assertEquals(bob.getLongValue("userId"), call("/client/1/room.join", data("cgTicket", bob.getString("cgTicket"),
            "roomId", roomId)).getData().getJSONObject("room").getJSONObject("roomInfo").getLongValue("ownerId"));
    }
}
