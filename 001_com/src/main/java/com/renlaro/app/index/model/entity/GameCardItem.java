/*
 * Game card that may be marked fake, carrying a room id for that case.
 */
package com.renlaro.app.index.model.entity;

import android.support.annotation.Keep;

@Keep
public class GameCardItem extends IndexItem {
    public static final int TYPE = 1;
    private long fakeRoomId;
    private boolean isFakeCard = false;

    public boolean isFakeGameCardItem() {
        return this.isFakeCard;
    }

    public void setFakeCard(boolean isFakeCard, long fakeRoomId) {
        this.isFakeCard = isFakeCard;
        this.fakeRoomId = fakeRoomId;
    }

    public long getFakeRoomId() {
        return this.fakeRoomId;
    }

    /**
     * Always 1, matching TYPE, whatever the inherited cardType field holds.
     */
    @Override
    public int getCardType() {
        return 1;
    }
}
