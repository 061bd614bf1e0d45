/*
 * Counts follow-add push commands for a notice badge. The count starts from the stored preference,
 * grows by one per cmd_custom_cg_follow_add push, and only resetBadgeCount writes it back, as
 * zero. The constructor and every change call the listener with the current count.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.PushCommandHandler;

public class NoticeBadgeCounter implements PushCommandHandler {

    private static final String BADGE_COUNT_KEY = "index_notice_badge_count";

    public static interface BadgeCountListener {
        void onBadgeCountChanged(int count);
    }

    private int badgeCount = 0;
    private BadgeCountListener listener;

    public NoticeBadgeCounter(BadgeCountListener listener) {
        this.listener = listener;
        // The listener is assigned before this read, so the notifyListener call below reports the
        // stored count at once.
        badgeCount = AppContext.getInstance().getPreferences().getInt(BADGE_COUNT_KEY, 0);
        notifyListener();

        // Registration happens in the constructor; unregister must be called to stop receiving
        // pushes.
        MessageCenter.getInstance().register("cmd_custom_cg_follow_add", this);
    }

    public void resetBadgeCount() {
        badgeCount = 0;
        AppContext.getInstance().getPreferences().putInt(BADGE_COUNT_KEY, badgeCount);
        notifyListener();
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void unregister() {
        MessageCenter.getInstance().unregister(this);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onBadgeCountChanged(badgeCount);
        }
    }

    @Override
    public void onPushCommand(String command, Object data) {
        if ("cmd_custom_cg_follow_add".equals(command)) {
            // Increments are held in memory only until resetBadgeCount stores zero.
            badgeCount++;
            notifyListener();
        }
    }

    @Override
    public Class getCommandDataClass(String cmd) {
        return null;
    }
}
