package com.renlaro.app.im.index;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.R;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.messageapi.MessageCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * A received conversation shows in the conversation list (route im_index, the chats of
 * users not followed); a long press on its row deletes it, and it stays gone when the list opens
 * again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class ConversationListTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    @After
    public void closePages() {
        ChatScreensTest.closePages();
    }

    /** Ann, logged in, gets a message from bob; her list of strangers' chats shows it. */
    private View annGetsHi(Bundle strangers) throws Exception {
        long bob = im.signUp("13800000092", "bob");
        im.loggedIn("13800000091", "ann");
        MessageInfo hi = new MessageInfo(1, String.valueOf(bob));
        hi.setMessageId("m-1");
        hi.setAppUid(String.valueOf(bob));
        hi.setDataType("text");
        hi.setData("{\"content\":\"hi ann\"}");
        hi.setState(2);
        hi.setSendTime(System.currentTimeMillis());
        MessageCenter.getInstance().getChatApi().insertMessages(Collections.singletonList(hi));
        View page = ChatScreensTest.open(PageType.imIndexPage.targetClassName, strangers);
        ChatScreensTest.awaitTexts(page, "hi ann");
        return page;
    }

    private static void awaitEmpty(View page) throws Exception {
        AccountServerRule.await(() -> page.findViewById(R.id.state_view) != null
                && ((StateView) page.findViewById(R.id.state_view)).getState() == StateView.ContentState.EMPTY ? true : null);
    }

    @Test
    public void aDeletedConversationStaysGone() throws Exception {
        Bundle strangers = new BundleBuilder().putInt("type", 2).getBundle();
        View page = annGetsHi(strangers);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        list.getChildAt(0).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        AccountServerRule.await(() -> list.getAdapter().getItemCount() == 0 ? true : null);
        ChatScreensTest.closePages();

        awaitEmpty(ChatScreensTest.open(PageType.imIndexPage.targetClassName, strangers));
    }

    /** After a switch to another account, the list shows that account's chats, not ann's. */
    @Test
    public void anotherAccountSeesNoneOfTheFormerChats() throws Exception {
        Bundle strangers = new BundleBuilder().putInt("type", 2).getBundle();
        annGetsHi(strangers);
        ChatScreensTest.closePages();
        im.loggedIn("13800000093", "carl");
        awaitEmpty(ChatScreensTest.open(PageType.imIndexPage.targetClassName, strangers));
    }
}
