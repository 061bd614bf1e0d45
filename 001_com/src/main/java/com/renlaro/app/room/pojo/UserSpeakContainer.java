/*
 * Parses a JSON string whose userSpeakInfo object holds roomId, delayMillisecond and a
 * comma-separated users string into a SpeakInfo. parse never returns null and always attaches a
 * SpeakInfo; errors are logged, not thrown.
 */
package com.renlaro.app.room.pojo;

import com.renlaro.app.libraries.channel.LogFacade;

import org.json.JSONObject;

public class UserSpeakContainer {
    private SpeakInfo info;

    public static UserSpeakContainer parse(String data) {
        UserSpeakContainer result = new UserSpeakContainer();
        result.info = new SpeakInfo();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject infoObject = jsonObject.getJSONObject("userSpeakInfo");
            result.info.roomId = infoObject.getInt("roomId");
            result.info.delayMillisecond = infoObject.getInt("delayMillisecond");
            String usersString = infoObject.getString("users");
            // Each piece is parsed on its own: "12,x,7" yields [12, 0, 7], and an empty users
            // string splits to one empty piece, giving [0].
            String[] userStrings = usersString.split(",");
            int[] users = new int[userStrings.length];
            for (int i = 0; i < userStrings.length; i++) {
                try {
                    users[i] = Integer.parseInt(userStrings[i]);
                } catch (Exception e) {
                    LogFacade.errorObject(e);
                }
            }
            result.info.users = users;
        } catch (Exception e) {
            LogFacade.errorObject(e);
        }
        return result;
    }

    public SpeakInfo getInfo() {
        return info;
    }

    public static class SpeakInfo {
        private int   roomId;
        private int[] users;
        private int delayMillisecond;

        public int getRoomId() {
            return roomId;
        }

        public int[] getUsers() {
            return users;
        }

        public int getDelayMillisecond() {
            return delayMillisecond;
        }
    }
}
