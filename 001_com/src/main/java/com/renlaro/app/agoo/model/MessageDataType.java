/*
 * Limits String values annotated with it, as in AgooMessage.hasData, to these three data-type
 * constants.
 */
package com.renlaro.app.agoo.model;

import android.support.annotation.StringDef;

@StringDef({
        MessageDataType.DATA_TYPE_SYSTEM,
        MessageDataType.DATA_TYPE_BIZ_CMD,
        MessageDataType.DATA_TYPE_IM_OFFLINE
})
public @interface MessageDataType {
    String DATA_TYPE_SYSTEM = "SYSTEM";
    String DATA_TYPE_BIZ_CMD = "BIZ_CMD";
    String DATA_TYPE_IM_OFFLINE = "IM_OFFLINE";
}
