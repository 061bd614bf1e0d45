package com.renlaro.app.socialgroup.seekhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.socialgroup.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Seek-help: a request posted from the post page (not while empty) is listed for the
 * game's other players; one offers help, and the author marks it solved, crediting him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class SeekHelpRequestTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    @After
    public void closePages() {
        ChatScreensTest.closePages();
    }

    private JSONObject firstOfGame(String[] viewer) throws Exception {
        JSONObject query = new JSONObject();
        query.put("gameId", 7);
        return im.post("client/1/help.info.newList", viewer[1], query).getJSONArray("list").getJSONObject(0);
    }

    @Test
    public void aRequestIsPostedListedAndMarkedSolved() throws Exception {
        String[] bob = im.user("13800000184", "Bob");
        long ann = im.loggedIn("13800000183", "Ann");

        // Both pages opened as a link opens them: its parameters come as text.
        View post = ChatScreensTest.open(PageType.socialGroupPostSeekHelpDialog.targetClassName,
                new BundleBuilder().putString("gameId", "7").getBundle());
        ChatScreensTest.awaitTexts(post, "发布");
        View confirm = post.findViewById(R.id.btn_confirm);
        EditText text = post.findViewById(R.id.et_label_name);
        // An empty request can't be sent: the button is off until there is text, and off again when it's cleared.
        assertFalse(confirm.isEnabled());
        text.setText("how to pass level 3?");
        assertTrue(confirm.isEnabled());
        text.setText("");
        assertFalse(confirm.isEnabled());
        text.setText("how to pass level 3?");
        confirm.performClick();
        ImAppRule.await(() -> "求助已发布".equals(ShadowToast.getTextOfLatestToast()) ? true : null);

        // The game's request list sheet shows it as a row, Ann's own to look at.
        View list = ChatScreensTest.open(PageType.socialGroupSeekHelpListDialog.targetClassName,
                new BundleBuilder().putString("gameId", "7").getBundle());
        ChatScreensTest.awaitTexts(list, "how to pass level 3?", "查看");

        JSONObject listed = firstOfGame(bob);
        assertEquals(ann, listed.getJSONObject("user").getLongValue("userId"));
        assertEquals("how to pass level 3?", listed.getJSONObject("msg").getString("content"));
        assertEquals(0, listed.getIntValue("status"));
        long helpId = listed.getJSONObject("msg").getLongValue("id");
        // Ann's request page: solved, thanking Bob.
        View mine = offerHelpAndOpen(bob, helpId);
        ChatScreensTest.awaitTexts(mine, "how to pass level 3?");
        ChatScreensTest.find(mine, "已解决").performClick();
        Dialog resolve = ShadowDialog.getLatestDialog();
        View dialog = resolve.getWindow().getDecorView();
        ChatScreensTest.awaitTexts(dialog, "Bob");
        View row = ChatScreensTest.find(dialog, "Bob");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ChatScreensTest.find(dialog, "感谢所选玩家").performClick();
        ImAppRule.await(() -> "求助已解决".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertEquals(2, firstOfGame(bob).getIntValue("status"));
    }

    @Test
    @Config(qualifiers = "w720dp-h360dp")
    public void ownRequestShowsOnlyItsHelpersAvatars() throws Exception {
        String[] bob = im.user("13800000186", "Bob");
        im.loggedIn("13800000185", "Ann");
        View post = ChatScreensTest.open(PageType.socialGroupPostSeekHelpDialog.targetClassName,
                new BundleBuilder().putString("gameId", "7").getBundle());
        ChatScreensTest.awaitTexts(post, "发布");
        ((EditText) post.findViewById(R.id.et_label_name)).setText("where is the key?");
        post.findViewById(R.id.btn_confirm).performClick();
        ImAppRule.await(() -> "求助已发布".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        long helpId = firstOfGame(bob).getJSONObject("msg").getLongValue("id");
        // Landscape shows the helpers' avatars: one helper, so one avatar and no empty circles.
        View mine = offerHelpAndOpen(bob, helpId);
        ChatScreensTest.awaitTexts(mine, "已有 1 人为你解答");
        ViewGroup avatars = mine.findViewById(R.id.avatarlist_layout);
        assertEquals(View.VISIBLE, avatars.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, avatars.getChildAt(1).getVisibility());
    }

    /** Bob offers help from a chat with Ann, as his app does when opened for her request; then her page of it opens. */
    private View offerHelpAndOpen(String[] bob, long helpId) throws Exception {
        JSONObject offer = new JSONObject();
        offer.put("helpId", helpId);
        im.post("client/1/help.play.toHelp", bob[1], offer);
        return ChatScreensTest.open(PageType.socialGroupMySeekHelpDialog.targetClassName,
                new BundleBuilder().putString("help_id", String.valueOf(helpId)).putString("gameId", "7").getBundle());
    }
}
