/*
 * Groups int switch values, where on is 1 and off is 0, and the string keys used in JSON kept with
 * conversations.
 */
package com.renlaro.app.libraries.channel;

public interface ChatConstants {

    @interface SetMode {
        int on = 1;
        int off = 0;
    }

    @interface ChangeMode {
        int on = 1;
        int off = 0;
    }

    @interface ClearMode {
        int on = 1;
        int off = 0;
    }

    /**
     * Keys inside the JSON object that ConversationConverter writes to and reads from a
     * conversation record's last-message column.
     */
    @interface MessageKeys {
        String lastMessageJsonKey = "lastMessageJsonStr";
        String lastAtMessageJsonKey = "lastAtMessageJsonStr";
    }

    @interface ReadKeys {
        String lastReadTimeKey = "lastReadTime";
    }

    /**
     * Keys under which ConversationConverter finds business data and SDK-internal data in a
     * conversation's extension JSON.
     */
    @interface ExtraKeys {
        String imSdkKey = "keyImSdk";
        String businessKey = "keyBusiness";
    }
}
