package com.renlaro.app.libraries.channel;

import java.util.UUID;

/**
 * Fresh random identifiers, a new one on each call.
 */
public class UuidUtil {

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
