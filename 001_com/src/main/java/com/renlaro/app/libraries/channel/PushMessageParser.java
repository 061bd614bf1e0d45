/*
 * Declares one parse method per push category, each turning a JSON object into a Response, plus a
 * shared base code.
 */
package com.renlaro.app.libraries.channel;

import org.json.JSONObject;

public interface PushMessageParser {

    int BASE_CODE = 2000005;

    Response parseSystem(JSONObject json);

    Response parseGame(JSONObject json);

    Response parseChat(JSONObject json);

    Response parseBroadcast(JSONObject json);

    Response parseNotice(JSONObject json);
}
