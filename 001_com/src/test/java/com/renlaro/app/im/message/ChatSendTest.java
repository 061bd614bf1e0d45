package com.renlaro.app.im.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.AppTestHost;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.R;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.EmotionRegistry;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.emoticon.emotion.EmotionManager;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/**
 * In the one-to-one chat's send bar a blank text is refused; a text with an emoji picked
 * from the emoji panel is sent once (the server has it, the chat shows it once, marked sent once
 * the IM broker has taken it); a reaction picked on it comes back on it; the long-press menu recalls it; the chat's settings page shows its
 * switches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class ChatSendTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    private ActivityController<? extends Activity> settingsPage;

    @After
    public void closePages() {
        if (settingsPage != null) {
            settingsPage.pause().stop().destroy();
        }
        ChatScreensTest.closePages();
    }

    @Test
    public void textWithEmojiIsSentOnce() throws Exception {
        long bob = im.signUp("13800000032", "bob");
        long ann = im.loggedIn("13800000031", "ann");
        // The emoji tables, as AppDelegate's start fills them.
        EmotionManager.INSTANCE.init(EmotionRegistry.emotions, EmotionRegistry.callIcons);
        View chat = ChatScreensTest.open(PageType.imMessageListPage.targetClassName,
                new BundleBuilder().putString("targetId", String.valueOf(bob)).getBundle());
        ImAppRule.await(() -> MessageCenter.getInstance().getChatApi().getCurrentConversation());

        EditText input = chat.findViewById(R.id.et_text);
        View send = chat.findViewById(R.id.btn_primary);
        input.setText("  ");
        assertFalse(send.isShown());
        send.performClick();
        assertEquals("不能发送空白字符", ShadowToast.getTextOfLatestToast());

        input.setText("see you");
        chat.findViewById(R.id.btn_emoji).performClick();
        AppTestHost.idle();
        ((RecyclerView) chat.findViewById(R.id.content_emotion_list)).getChildAt(0).performClick();
        String text = input.getText().toString();
        assertTrue(text, text.startsWith("see you[") && text.endsWith("]"));
        send.performClick();

        List<JSONObject> kept = ImAppRule.await(() -> {
            List<JSONObject> list = im.server("conversation", ClassParameter.from(String.class, String.valueOf(ann)),
                    ClassParameter.from(int.class, 1), ClassParameter.from(String.class, String.valueOf(bob)));
            return list.isEmpty() ? null : list;
        });
        assertEquals(1, kept.size());
        assertEquals(text, JSON.parseObject(kept.get(0).getString("data")).getString("content"));
        ReplyAdapter<?> rows = (ReplyAdapter<?>) ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter();
        // Marked sent: the row shows neither the sending (1) nor the failed (4) mark. The ack sets 2; the
        // chat's first history page, when it comes back after the ack, brings the server's copy (0),
        // which shows the same.
        ImAppRule.await(() -> {
            int state = rows.getModel().size() == 1
                    ? ((MessageInfo) ((TypedEntry) rows.getModel().get(0)).getEntry()).getState() : 1;
            return state != 1 && state != 4 ? true : null;
        });

        // A reaction picked on it (the long-press menu's emoji) shows on it: the server tells the chat.
        MessageAttributeLayout.sendAttribute(row(rows), "[微笑]", new DataResultCallback<String>() {
            public void onSuccess(String data) {
            }

            public void onFailure(String code, String message) {
            }
        });
        ImAppRule.await(() -> ((MessageData) row(rows).getDataObject()).attributes);

        // Recall from the long-press menu: the server takes it back and the row says so.
        ChatScreensTest.awaitTexts(chat, text);
        ChatScreensTest.pick(chat, text, "撤回");
        ChatScreensTest.awaitTexts(chat, "你撤回了一条消息");

        // The chat's settings page (the toolbar's settings icon) shows its switches.
        icon(chat, R.drawable.cg_nav_icon_set).performClick();
        AppTestHost.idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        settingsPage = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        ChatScreensTest.awaitTexts(settingsPage.get().getWindow().getDecorView(), "置顶聊天", "消息免打扰", "屏蔽此人");
    }

    private static MessageInfo row(ReplyAdapter<?> rows) {
        return (MessageInfo) ((TypedEntry) rows.getModel().get(0)).getEntry();
    }

    private static View icon(View view, int drawable) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = icon(((ViewGroup) view).getChildAt(i), drawable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
