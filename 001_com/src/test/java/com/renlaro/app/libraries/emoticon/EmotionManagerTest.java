package com.renlaro.app.libraries.emoticon;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Spannable;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.EmotionRegistry;
import com.renlaro.app.libraries.emoticon.emotion.EmotionEditText;
import android.text.style.ImageSpan;
import com.renlaro.app.libraries.emoticon.emotion.EmotionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * With the registry's emotions (as the app starts them), emotion codes in text become image
 * spans, and a code inserted into the input (as the emotion panel does) becomes one too; unknown
 * codes stay text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmotionManagerTest {

    @Test
    public void codesInTextAndInsertedCodesBecomeImages() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        EmotionManager.INSTANCE.init(EmotionRegistry.emotions, EmotionRegistry.callIcons);
        String first = EmotionRegistry.emotions.keySet().iterator().next();

        Spannable text = EmotionManager.INSTANCE.convert2Emotion(app, new TextView(app), "hi " + first + " [nope]");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));

        EmotionEditText input = new EmotionEditText(app);
        input.append("ok");
        input.getText().insert(input.getSelectionStart(), first);
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
    }

    @Test
    public void codePastedOverSelectionBecomesImage() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        EmotionManager.INSTANCE.init(EmotionRegistry.emotions, EmotionRegistry.callIcons);
        String first = EmotionRegistry.emotions.keySet().iterator().next();

        EmotionEditText input = new EmotionEditText(app);
        input.append("hello");
        input.getText().replace(1, 3, first);
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
    }

    @Test
    public void codeTypedCharByCharAfterTextBecomesImage() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        EmotionManager.INSTANCE.init(EmotionRegistry.emotions, EmotionRegistry.callIcons);
        String first = EmotionRegistry.emotions.keySet().iterator().next();

        EmotionEditText input = new EmotionEditText(app);
        input.append("ok");
        for (char c : first.toCharArray()) {
            input.getText().insert(input.getSelectionStart(), String.valueOf(c));
        }
        ImageSpan[] spans = input.getText().getSpans(0, input.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, input.getText().getSpanStart(spans[0]));
    }
}
