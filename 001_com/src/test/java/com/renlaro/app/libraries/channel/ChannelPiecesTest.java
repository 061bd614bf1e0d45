package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlaro.messageapi.messageinfo.Mention;
import com.renlaro.messageapi.messageinfo.MessageMentionData;

import jaldedex.ackerman.link.houyidns.db.MemoryDomainCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pieces once kept in FileUtils.2 and JsonUtils.2, as their callers use them, and the HTTP
 * DNS memory cache's disabled addresses and a reply adapter's lifecycle and removals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelPiecesTest {

    @Test
    public void mentionMessageDataRoundTripsThroughJsonConverter() {
        MessageMentionData data = new MessageMentionData();
        data.content = "@bo hi";
        Mention mention = new Mention(0, 3);
        mention.uid = "42";
        data.mentionList.add(mention);

        MessageMentionData back = JsonConverter.parseObject(data.toMessageData(), MessageMentionData.class);

        assertEquals("@bo hi", back.content);
        assertEquals("42", back.mentionList.get(0).uid);
        assertEquals(3, back.mentionList.get(0).end);
        assertNull(JsonConverter.parseObject("{not json", MessageMentionData.class));
    }

    @Test
    public void writeLinesAppendsOrReplacesAndReadLinesReadsThemBack() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pieces.log");
        String path = file.getPath();
        assertNull(FileUtils.readLines(path));

        FileUtils.writeLines(path, Arrays.asList("a", "b"), true);
        FileUtils.writeLines(path, Collections.singletonList("c"), true);
        assertEquals(Arrays.asList("a", "b", "c"), FileUtils.readLines(path));

        FileUtils.writeLines(path, Collections.singletonList("d"), false);
        assertEquals(Collections.singletonList("d"), FileUtils.readLines(path));
    }

    @Test
    public void anErrorKeyWhoseNameHoldsAMarkerKeepsItsNumber() {
        String key = "200AES4030001#ERR_AEC_TIMEOUT";
        assertEquals("4030001#wrong", ChannelKeyParser.rewriteKey(key, "wrong"));
        assertEquals(4030001, ChannelKeyParser.parseKey(key, "wrong").number);
    }

    @Test
    public void everyDisabledIpOfAHostStaysDisabled() {
        HdnsResponse.IpDomain domain = new HdnsResponse().new IpDomain();
        domain.setDomain("pieces.example");
        domain.setIps(Arrays.asList("10.0.0.1", "10.0.0.2", "10.0.0.3", "10.0.0.4"));
        MemoryDomainCache cache = MemoryDomainCache.getInstance();
        cache.saveDomains(Collections.singletonList(domain));

        cache.markIpDisabled("pieces.example", "10.0.0.1");
        cache.markIpDisabled("pieces.example", "10.0.0.3");
        cache.markIpDisabled("pieces.example", "10.0.0.2");
        assertEquals(Collections.singletonList("10.0.0.4"), cache.getAvailableIps("pieces.example"));
    }

    @Test
    public void aLifecycleSetOnAnAttachedReplyAdapterReachesItsHolders() {
        final boolean[] active = {true};
        final List<String> states = new ArrayList<>();
        ReplyAdapter<Object> adapter = new ReplyAdapter<>(RuntimeEnvironment.getApplication(), new ArrayList<>());
        adapter.addHeader(new cn.gardero.hradapter.viewholder.BaseViewHolder<Object>(new View(RuntimeEnvironment.getApplication())) {
            @Override
            public void onActive() {
                states.add("active");
            }

            @Override
            public void onInactive() {
                states.add("inactive");
            }
        });
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        LifecycleState.ObservableLifecycleState state = new LifecycleState.ObservableLifecycleState(new LifecycleState() {
            @Override
            public boolean isActive() {
                return active[0];
            }

            @Override
            public void addListener(LifecycleListener listener) {
            }

            @Override
            public void removeListener(LifecycleListener listener) {
            }
        });
        adapter.setLifecycleState(state);
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);

        active[0] = false;
        state.notifyListeners();

        assertEquals(Arrays.asList("active", "inactive"), states);
    }

    @Test
    public void removingAFooterOrHeaderTheReplyAdapterDoesNotHoldNotifiesNoRemoval() {
        ReplyAdapter<Object> adapter = new ReplyAdapter<>(RuntimeEnvironment.getApplication(), new ArrayList<Object>(Arrays.asList("a", "b")));
        final List<Integer> removed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });
        cn.gardero.hradapter.viewholder.SimpleItemViewHolder<Object> stranger = new cn.gardero.hradapter.viewholder.SimpleItemViewHolder<>(new View(RuntimeEnvironment.getApplication()));

        adapter.removeFooter(stranger);
        adapter.removeHeader(stranger);

        assertEquals(Collections.<Integer>emptyList(), removed);
    }
}
