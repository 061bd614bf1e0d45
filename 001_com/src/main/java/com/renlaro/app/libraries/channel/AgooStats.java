/*
 * Reports push-channel lifecycle events as technical biz-log records: app binding, user binding,
 * service registration and unregistration, service errors and received messages. Each static
 * method creates a record named for its event with BizLogBuilder.createTech, attaches its
 * arguments under short keys such as k1 and k2, and commits it asynchronously, so callers do not
 * wait on logging.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.stat.BizLogBuilder;

import java.util.Map;

public class AgooStats {

    public static void reportBindApp() {
        BizLogBuilder.createTech("agoo_bind_app").commitAsync();
    }

    public static void reportBindAppSuccess() {
        BizLogBuilder.createTech("agoo_bind_app_success").commitAsync();
    }

    public static void reportBindAppFailure(String errCode, String errMsg) {
        BizLogBuilder.createTech("agoo_bind_app_failure").putValue("k1", errCode).putValue("k2", errMsg).commitAsync();
    }

    public static void reportBindUser() {
        BizLogBuilder.createTech("agoo_bind_user").commitAsync();
    }

    public static void reportBindUserSuccess(String uid) {
        BizLogBuilder.createTech("agoo_bind_user_success").putValue("k1", uid).commitAsync();
    }

    public static void reportBindUserFailure(String uid, String errCode, String errMsg) {
        BizLogBuilder.createTech("agoo_bind_user_failure").putValue("k1", uid).putValue("k2", errCode).putValue("k2", errMsg).commitAsync();
    }

    public static void reportServiceRegistered(String deviceId) {
        BizLogBuilder.createTech("agoo_service_registered").putValue("k1", deviceId).commitAsync();
    }

    public static void reportServiceUnregistered(String deviceId) {
        BizLogBuilder.createTech("agoo_service_unregistered").putValue("k1", deviceId).commitAsync();
    }

    public static void reportServiceError(String msg) {
        BizLogBuilder.createTech("agoo_service_error").putValue("k1", msg).commitAsync();
    }

    public static void reportServiceMessage(Map<String, String> map) {
        // Copies every entry of the given message map into the record, so the logged fields are
        // whatever keys the caller's map holds.
        BizLogBuilder.createTech("agoo_service_message").addMap(map).commitAsync();
    }

    public static void reportServiceMessageException(Map<String, String> map, String msg) {
        // The map's entries are added first and the exception text then goes under k5.
        BizLogBuilder.createTech("agoo_service_message_exception").addMap(map).putValue("k5", msg).commitAsync();
    }
}
