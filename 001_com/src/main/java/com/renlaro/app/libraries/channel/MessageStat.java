package com.renlaro.app.libraries.channel;

import android.os.Bundle;

/**
 * Stat context of an IM page: the stat params and the event prefix ("im_", "room_",
 * "association_"...) that the page's views add to what they report.
 */
public interface MessageStat {

    Bundle getStatBundle();

    String getStatPrefix();
}
