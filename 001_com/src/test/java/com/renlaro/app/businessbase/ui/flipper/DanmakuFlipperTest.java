package com.renlaro.app.businessbase.ui.flipper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.hradapter.viewholder.ObjectItemViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DanmakuFlipperTest {

    @Test
    public void anItemAddedAfterTheLastOneFlippedIsShownToo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DanmakuFlipper flipper = new DanmakuFlipper(activity);
        flipper.setViewHolderFactory(new MultiTypeHolderFactory<>().register(0, android.R.layout.simple_list_item_1, ObjectItemViewHolder.class));
        activity.setContentView(flipper);

        flipper.addItem(TypedItem.wrap("first"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, flipper.adapter.getDataCount());

        flipper.addItem(TypedItem.wrap("second"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, flipper.adapter.getDataCount());
    }
}
