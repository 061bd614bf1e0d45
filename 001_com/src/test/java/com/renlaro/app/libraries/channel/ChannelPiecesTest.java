package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.renlaro.messageapi.messageinfo.Mention;
import com.renlaro.messageapi.messageinfo.MessageMentionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * The pieces once kept in FileUtils.2 and JsonUtils.2, as their callers use them.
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
}
