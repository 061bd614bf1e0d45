/*
 * Bottom-sheet editor for composing an article of text, images and emotions, acting as the view
 * half of HybridArticleContract. onCreate builds the presenter and the listener that hands a ready
 * message back to the caller; onContentViewCreated reads the extras, builds the list adapter over
 * the presenter's contents, initialises content and runs any default action. Button clicks go to
 * the presenter, send results come back through onNotify, and keyboard changes resize a padding
 * view that also reserves room for the emotion panel. onDestroy saves the draft and releases the
 * presenter.
 */
package com.renlaro.app.im.hybridarticle;

import com.renlaro.app.im.R;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.belrador.genericframework.basic.IResultListener;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.PageRegistration;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.businessbase.gundamadapter.BaseBizBottomSheetFragment;
import com.renlaro.app.businessbase.ui.dialog.LottieLoadingDialog;
import com.renlaro.app.im.hybridarticle.viewholder.HybridArticleEditTextViewHolder;
import com.renlaro.app.im.message.view.SoftKeyboardListener;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.HybridArticleAdapter;
import com.renlaro.app.libraries.emoticon.emotion.Emotion;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.messageinfo.Mention;
import com.renlaro.messageapi.widget.EmotionPanelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Only these two notification names reach onNotify.
 */
@PageRegistration({
    "notification_im_msg_send_fail",
    "notification_im_msg_send_success",
})
public class HybridArticleFragment extends BaseBizBottomSheetFragment
    implements View.OnClickListener, NotificationObserver, HybridArticleContract.HybridArticleView, SoftKeyboardListener.KeyboardStateCallback {

    // Extra keys read in onContentViewCreated; absent keys fall back to the defaults given there.
    public static final String EXT_CONTENT = "ext_content";

    public static final String EXT_MENTION = "ext_mention";

    public static final String EXT_IS_FULL_SCREEN = "ext_is_full_screen";

    public static final String EXT_DRAFT_KEY = "ext_draft_key";

    public static final String EXT_CHAT_TYPE = "ext_chat_type";

    public static final String EXT_SOURCE_MSG = "ext_source_msg";

    public static final String EXT_FORCE_SOURCE = "ext_force_source";

    public static final String EXT_DEFAULT_ACTION = "ext_default_action";

    public static final String EXT_DISABLE_VIDEO = "ext_disable_video";

    public static final String EXT_STAT_BUNDLE = "ext_stat_bundle";

    public static final String EXT_STAT_PREFIX = "ext_stat_prefix";

    public static final String ACTION_OPEN_MEDIA = "action_open_media";

    public static final String ACTION_OPEN_EMOTION = "action_open_emotion";

    private RecyclerView recyclerView;
    private ReplyAdapter messageAdapter;
    private View keyboardPaddingView;
    private EmotionPanelView emotionPanel;

    private Button pickImageButton;
    private Button submitButton;
    private Button closeButton;
    private Button emotionButton;

    // Created in onContentViewCreated, started in onForeground and stopped in onBackground.
    private SoftKeyboardListener keyboardHelper;

    private HybridArticleContract.HybridArticlePresenter presenter;

    // Replaced in onContentViewCreated by the EXT_MENTION list, which may be null when the extra is
    // absent.
    private List<Mention> mentions = new ArrayList<>();
    // Passed unchanged to presenter.init, submit and saveDraft.
    private String draftKey;
    private int chatType;
    private boolean forceSource;
    // Set and cleared only by toggleEmotionPanel; onKeyboardChanged reads it to choose 200 dp or 0
    // when the keyboard hides.
    private boolean emotionPanelShown;
    private boolean disableVideo;

    // Null when the extra is absent; passed as the source message on submit.
    private MessageInfo sourceMessage;

    // Non-null only between a showLoading that created a dialog and the hideLoading that dismissed
    // it.
    private LottieLoadingDialog loadingDialog;

    private Bundle statBundle;
    private String statPrefix;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new HybridArticlePresenter();
        presenter.attachView(this);
        // The result handed back to the caller has type 1 and the ready message under "data";
        // nothing is delivered when no result listener is set. The presenter tells this on a
        // background thread; the caller gets it on the main thread, as a page's result.
        presenter.setMsgReadyListener(new HybridArticleContract.HybridArticleMsgReadyListener() {
            @Override
            public void onMsgReadySend(MessageInfo msg) {
                IResultListener listener = getResultListener();
                if (listener != null) {
                    AppTaskExecutor.runOnUiThread(() -> listener.onResult(new BundleBuilder()
                        .putInt("type", 1)
                        .putParcelable("data", msg)
                        .getBundle()));
                }
            }
        });
    }

    @Override
    protected View createSheetContent(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(
            R.layout.im_fragment_hybrid_article_edit,
            parent,
            false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSheetBackgroundColor(getResources().getColor(R.color.transparent));
        if (rootView != null) {
            // A tap on the root view that no child consumes dismisses the sheet.
            rootView.setOnClickListener(v -> {
                onCloseClicked(v);
            });
        }
    }

    private void onCloseClicked(View unused) {
        dismissSheet();
    }

    @Override
    protected boolean isContentScrolled() {
        // Direction -1 checks upward scrolling; true if either the list or the emotion panel can
        // still scroll toward its top.
        return recyclerView.canScrollVertically(-1) || emotionPanel.canScrollUp();
    }

    @Override
    protected boolean canDragDown() {
        // Direction 1 checks downward scrolling; true if either view can still scroll further
        // down.
        return recyclerView.canScrollVertically(1) || emotionPanel.canScrollDown();
    }

    @Override
    public void setExtras(Bundle extras) {
        if (extras == null) {
            // A null bundle is replaced so the two keys below are always present.
            extras = new Bundle();
        }
        // Both positions are forced to 0, overriding any caller value, before the base class
        // receives the extras.
        extras.putInt("key_show_y", 0);
        extras.putInt("key_min_y", 0);
        super.setExtras(extras);
    }

    @Override
    public void onNotify(FrameworkNotification message) {
        // Notifications without data are ignored, and the submit button is left as it was.
        if (message.data == null) {
            return;
        }

        // Any send result, success or failure, enables submit again.
        submitButton.setEnabled(true);

        if ("notification_im_msg_send_success".equals(message.name)) {
            presenter.onSendResult(true, message.data);

        } else if ("notification_im_msg_send_fail".equals(message.name)) {
            presenter.onSendResult(false, message.data);

        }
    }

    @Override
    public void onContentViewCreated() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        keyboardPaddingView = findViewById(R.id.keyboard_padding_view);

        emotionButton = (Button) findViewById(R.id.btn_emotion);
        pickImageButton = (Button) findViewById(R.id.btn_pick_image);
        Configuration config = getContext().getResources().getConfiguration();
        boolean isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Hidden in landscape and shown otherwise; the check runs once, when the view is created.
        pickImageButton.setVisibility(isLandscape ? View.GONE : View.VISIBLE);

        submitButton = (Button) findViewById(R.id.btn_submit);
        closeButton = (Button) findViewById(R.id.btn_close);

        emotionPanel = (EmotionPanelView) findViewById(R.id.emotion_panel_view);

        emotionPanel.setup(new EmotionPanelView.EmotionSelectListener() {
            @Override
            public void onEmotionSelected(Emotion emotion) {
                // Each selection is logged under statPrefix plus emo_push and passed to the
                // presenter by emotion name.
                BizLogBuilder.map(statPrefix + "emo_push").addBundle(statBundle).commitAsync();
                presenter.insertEmotion(emotion.name);
            }

            @Override
            public void onDeleteClick() {
                presenter.closeEmotionPanel();
            }
        }, 1);

        Bundle extras = getExtras();
        mentions = extras.getParcelableArrayList(EXT_MENTION);
        draftKey = BundleUtils.getString(extras, EXT_DRAFT_KEY);
        // Defaults to 1 when absent; sent as the target type on submit.
        chatType = BundleUtils.getInt(extras, EXT_CHAT_TYPE, 1);
        forceSource = BundleUtils.getBoolean(extras, EXT_FORCE_SOURCE, false);
        disableVideo = BundleUtils.getBoolean(extras, EXT_DISABLE_VIDEO, false);
        // video picking is always disabled, whatever the extra says
        disableVideo = true;
        statBundle = BundleUtils.getBundle(extras, EXT_STAT_BUNDLE);
        // Defaults to an empty string, so the log names built from it, such as statPrefix plus
        // emo_panel, never start with the text null.
        statPrefix = BundleUtils.getString(extras, EXT_STAT_PREFIX, "");

        // Must run after statBundle and statPrefix are read, since the presenter receives their
        // current values.
        applyStatArgs();

        String content = BundleUtils.getString(extras, EXT_CONTENT);
        String defaultAction = BundleUtils.getString(extras, EXT_DEFAULT_ACTION);
        boolean isFullScreen = BundleUtils.getBoolean(extras, EXT_IS_FULL_SCREEN, true);

        sourceMessage = (MessageInfo) BundleUtils.getParcelable(extras, EXT_SOURCE_MSG);

        if (!isFullScreen) {
            LinearLayout container = (LinearLayout) findViewById(R.id.ll_container);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // The params object is changed in place before the first layout, so the container
            // wraps its content instead of filling the sheet.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // The adapter gets the presenter's content list before init fills it; later changes appear
        // through notifyDataSetChanged.
        messageAdapter = new ReplyAdapter<>(
            getContext(), presenter.getContents(), new HybridArticleAdapter(presenter));

        //initialize content
        presenter.init(draftKey, content, mentions, forceSource);

        recyclerView.setAdapter(messageAdapter);
        keyboardHelper = new SoftKeyboardListener(getActivity());
        keyboardHelper.setCallback(this);

        pickImageButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);

        // Runs last, after the click listeners are set, because the default action works through
        // performClick on those buttons.
        performDefaultAction(defaultAction);
    }

    private void performDefaultAction(final String action) {
        AppTaskExecutor.postDelayed(
            ACTION_OPEN_EMOTION.equals(action) ? 100L : 0L,
            new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached before the runnable runs; in that case
                    // nothing is clicked.
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    if (ACTION_OPEN_MEDIA.equals(action)) {
                        pickImageButton.performClick();
                    } else if (ACTION_OPEN_EMOTION.equals(action)) {
                        emotionButton.performClick();
                    }
                }
            });
    }

    private void applyStatArgs() {
        presenter.initStat(statBundle, statPrefix);
    }

    @Override
    public void onKeyboardChanged(boolean visible, int height) {
        // While the keyboard shows, the padding matches its height; once it hides, the padding
        // stays at 200 dp if the emotion panel is open, so the panel takes the space the keyboard
        // left, and otherwise drops to 0.
        if (visible) {
            setPanelHeight(height);
            emotionButton.setBackground(getContext().getDrawable(R.drawable.cg_inputbar_emoji_icon));
        } else {
            if (emotionPanelShown) {
                setPanelHeight(DensityUtil.dipToPx(getContext(), 200.0F));
            } else {
                setPanelHeight(0);
            }
        }
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        // Keyboard listening starts when the page comes to the foreground and stops in the
        // background.
        startKeyboardWatch();
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        stopKeyboardWatch();
    }

    // Both watch methods do nothing while the activity's window has no decor view.
    private void startKeyboardWatch() {
        if (getActivity().getWindow().getDecorView() == null) {
            return;
        }
        keyboardHelper.startListening();
    }

    private void stopKeyboardWatch() {
        if (getActivity().getWindow().getDecorView() == null) {
            return;
        }
        keyboardHelper.stopListening();
    }

    @Override
    public void onClick(View v) {
        // Routes the four buttons registered in onContentViewCreated; any other id is ignored.
        int id = v.getId();
        if (id == R.id.btn_pick_image) {
            presenter.pickImage(this, disableVideo);

        } else if (id == R.id.btn_submit) {
            presenter.submit(chatType, draftKey, sourceMessage);

        } else if (id == R.id.btn_close) {
            dismissSheet();

        } else if (id == R.id.btn_emotion) {
            toggleEmotionPanel();

        }
    }

    private void toggleEmotionPanel() {
        // Closing the panel brings the keyboard back. Opening it sets the 200 dp padding before
        // hiding the keyboard, so the space stays held; at density 3 that is 600 px.
        if (emotionPanelShown) {
            emotionPanelShown = false;
            if (getContext() != null) {
                showKeyboard();
                emotionButton.setBackground(getContext().getDrawable(R.drawable.cg_inputbar_emoji_icon));
            }
        } else {
            emotionPanelShown = true;

            BizLogBuilder.map(statPrefix + "emo_panel")
                .addBundle(statBundle)
                .commitAsync();

            if (getContext() != null) {
                setPanelHeight(DensityUtil.dipToPx(getContext(), 200.0F));
                onKeyboardClosed();
                emotionButton.setBackground(getContext().getDrawable(R.drawable.cg_inputbar_keyboard_icon));
            }
        }
    }

    private void showKeyboard() {
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view or input service the keyboard cannot be requested, so the padding
        // collapses to 0 instead.
        if (focus == null || imm == null) {
            setPanelHeight(0);
            return;
        }
        imm.showSoftInput(focus, 0);
    }

    private void setPanelHeight(int panelHeight) {
        // Every height change of the padding view goes through here; setLayoutParams is called so
        // the new height gets laid out.
        ViewGroup.LayoutParams viewLayoutParams = keyboardPaddingView.getLayoutParams();
        viewLayoutParams.height = panelHeight;
        keyboardPaddingView.setLayoutParams(viewLayoutParams);
    }

    @Override
    protected void onSheetViewDestroyed() {
        super.onSheetViewDestroyed();
        DensityUtil.hideKeyboard(pickImageButton);
    }

    @Override
    public void scrollToItem(int position) {
        // Presenter calls may arrive off the main thread, so the refresh and scroll are routed
        // through runOnMainThread.
        runOnMainThread(() -> {
            refreshAndScroll(position);
        });
    }

    private void refreshAndScroll(int position) {
        // Refresh comes before the scroll so that the target position already exists in the
        // adapter.
        messageAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onKeyboardClosed() {
        DensityUtil.hideKeyboard(pickImageButton);
    }

    @Override
    public void refreshMessages() {
        runOnMainThread(() -> {
            refreshAdapter();
        });
    }

    private void refreshAdapter() {
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // saveDraft runs before release, so the draft is taken while the presenter still holds the
        // content.
        presenter.saveDraft(draftKey);
        presenter.release();
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the task runs at once; on other threads it is posted to the
        // activity's UI thread, and dropped if the fragment has no activity.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                runDirectly(runnable);
            });
        }
    }

    private static void runDirectly(Runnable runnable) {
        runnable.run();
    }

    @Override
    public void dismissSelf() {
        dismissSheet();
    }

    @Override
    public EditText getEditTextAt(int position) {
        // Only rows on screen have attached holders, so an off-screen position or a row that is
        // not a text row gives null.
        RecyclerView.ViewHolder viewHolder = findViewHolder(position);
        if (viewHolder instanceof HybridArticleEditTextViewHolder) {
            return ((HybridArticleEditTextViewHolder) viewHolder).editText;
        }
        return null;
    }

    @Override
    public void showLoading() {
        // A new dialog is made only when none is showing, so repeated calls show one dialog; it is
        // attached to the app's top activity.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LottieLoadingDialog(AppContext.getInstance().getTopActivity());
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // The reference is cleared so the next showLoading builds a fresh dialog.
            loadingDialog = null;
        }
    }

    public RecyclerView.ViewHolder findViewHolder(int position) {
        View childView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Scans only the attached child views and matches by adapter position; with rows 3 to 9 on
        // screen, position 5 is found and position 12 returns null.
        int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            childView = layoutManager.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childView);

            if (holder != null && position == holder.getAdapterPosition()) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public boolean isViewAttached() {
        // Attached here means added to an activity, as reported by isAdded.
        return isAdded();
    }

    @Override
    public String getPageName() {
        return "im_hybrid_article";
    }
}
