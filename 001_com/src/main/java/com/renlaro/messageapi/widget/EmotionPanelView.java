/*
 * Emoji picker panel built from an inflated layout and configured once through setup. In compact
 * mode it shows a scrolling grid of all display emotions and a delete button. Grid and full modes
 * put a top row of recently used emotions, padded with defaults, above that grid, and full mode
 * adds a cell that shows or hides the grid. Every cell click goes through one callback registered
 * on the holder factory, which either toggles the grid or records usage and reports the emotion to
 * the select listener.
 */
package com.renlaro.messageapi.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.emoticon.emotion.Emotion;
import com.renlaro.app.libraries.emoticon.emotion.EmotionManager;
import com.renlaro.app.libraries.emoticon.emotion.EmotionUsage;
import com.renlaro.app.libraries.uikit.container.WidthHeightRadioFrameLayout;
import com.renlaro.messageapi.R;

import java.util.ArrayList;
import java.util.List;

public class EmotionPanelView extends FrameLayout {

    /**
     * Looked up by name during class initialization; read only to pad the top row when recent
     * usage runs short.
     */
    private static final List<Emotion> DEFAULT_EMOTIONS = new ArrayList<Emotion>() {
        {
            add(EmotionManager.INSTANCE.getEmotionMap().get("[\u70b9\u8d5e]"));
            add(EmotionManager.INSTANCE.getEmotionMap().get("[+1]"));
            add(EmotionManager.INSTANCE.getEmotionMap().get("[\u7231\u5fc3]"));
            add(EmotionManager.INSTANCE.getEmotionMap().get("[\u67f4\u72ac\u72d7\u5934]"));
            add(EmotionManager.INSTANCE.getEmotionMap().get("[\u6d41\u6cea]"));
            add(EmotionManager.INSTANCE.getEmotionMap().get("[\u54c8\u58eb\u5947\u72d7\u5934]"));
        }
    };

    /**
     * Names given to the toggle cell's Emotion. The click handler compares emotion.name with them,
     * so a real emotion carrying either name would act as the toggle.
     */
    public static final String EXPAND_BUTTON_ID = "BTN_EXPAND";
    public static final String FOLD_BUTTON_ID = "BTN_FOLD";

    /**
     * setup treats MODE_GRID and MODE_FULL alike apart from the toggle cell; any other value,
     * MODE_COMPACT included, takes the compact path.
     */
    public static final int MODE_COMPACT = 1;
    public static final int MODE_GRID = 2;
    public static final int MODE_FULL = 3;

    private ImageView deleteButton;

    private ReplyAdapter contentAdapter;
    private RecyclerView contentRecyclerView;

    private ReplyAdapter titleAdapter;
    private RecyclerView titleRecyclerView;

    private View contentContainer;
    private View divider;

    private EmotionSelectListener selectListener;
    private ExpandListener expandListener;

    /**
     * Created in grid and full modes and changed in place on each toggle, so notifying the title
     * adapter redraws it with the new name and icon.
     */
    private Emotion expandEmotion;

    public EmotionPanelView(Context context) {
        super(context);
        initViews();
    }

    public EmotionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EmotionPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * setup depends on all five views found here, and every constructor runs this first.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_emotion_panel, this, true);
        contentRecyclerView = findViewById(R.id.content_emotion_list);
        titleRecyclerView = findViewById(R.id.title_emotion_list);
        deleteButton = findViewById(R.id.btn_delete);
        contentContainer = findViewById(R.id.container_view);
        divider = findViewById(R.id.divider);
    }

    public void setup(@NonNull EmotionSelectListener listener, int mode) {
        this.selectListener = listener;
        MultiTypeHolderFactory holderFactory = new MultiTypeHolderFactory();
        // One factory serves both lists, so top-row and grid cells share this handler. The toggle
        // works by renaming expandEmotion, e.g. a click on BTN_EXPAND shows the grid and renames
        // the cell BTN_FOLD for the next click.
        holderFactory.register(0, EmotionViewHolder.LAYOUT_ID, EmotionViewHolder.class, new ServiceResultCallback<Emotion>() {
            @Override
            public void onSuccess(Emotion emotion) {
                if (EXPAND_BUTTON_ID.equals(emotion.name)) {
                    contentContainer.setVisibility(VISIBLE);
                    expandEmotion.name = FOLD_BUTTON_ID;
                    expandEmotion.resId = R.drawable.cg_im_longpre_icon_fold;
                    titleAdapter.notifyDataSetChanged();
                    if (expandListener != null) {
                        expandListener.onExpandChanged(true);
                    }
                } else if (FOLD_BUTTON_ID.equals(emotion.name)) {
                    contentContainer.setVisibility(GONE);
                    expandEmotion.name = EXPAND_BUTTON_ID;
                    expandEmotion.resId = R.drawable.cg_im_longpre_icon_unfold;
                    titleAdapter.notifyDataSetChanged();
                    if (expandListener != null) {
                        expandListener.onExpandChanged(false);
                    }
                } else {
                    EmotionUsage.recordUsage(emotion.name);
                    selectListener.onEmotionSelected(emotion);
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        GridLayoutManager gridLayoutManager;

        // Compact mode uses 7 columns, while grid and full use 6 to match the top row. In full
        // mode that row is 5 emotions plus the toggle, and in grid mode it is 6 emotions.
        int spanCount = 7;
        if (mode == MODE_GRID || mode == MODE_FULL) {

            spanCount = 6;

            boolean showMoreButton = mode == MODE_FULL;

            List<Emotion> recentEmotions = new ArrayList<>();

            List<Emotion> emotions = buildEmotionList(showMoreButton ? 5 : 6);

            holderFactory.setCreatedListener(new MultiTypeHolderFactory.OnViewHolderCreatedListener() {
                @Override
                public void onCreated(int viewType, BaseViewHolder baseViewHolder) {
                    // Sets a height ratio of 0.89 on every cell in these modes, against 1 in
                    // compact mode.
                    if (baseViewHolder instanceof EmotionViewHolder) {
                        ((EmotionViewHolder) baseViewHolder).ratioLayout.setHeightRatio(0.89f);
                    }
                }
            });

            expandEmotion = new Emotion(EXPAND_BUTTON_ID, R.drawable.cg_im_longpre_icon_unfold);
            if (showMoreButton) {
                emotions.add(expandEmotion);
            }

            gridLayoutManager = new GridLayoutManager(getContext(), spanCount);

            titleRecyclerView.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            deleteButton.setVisibility(GONE);
            // Full mode starts with the grid hidden until the toggle is clicked; grid mode shows
            // it at once.
            contentContainer.setVisibility(showMoreButton ? GONE : VISIBLE);

            titleAdapter = new ReplyAdapter(getContext(), emotions, holderFactory);
            titleRecyclerView.setLayoutManager(gridLayoutManager);
            titleRecyclerView.setAdapter(titleAdapter);

        } else {

            titleRecyclerView.setVisibility(GONE);

            contentContainer.setVisibility(VISIBLE);
            divider.setVisibility(GONE);
            deleteButton.setVisibility(VISIBLE);

            // With no top row, the grid container takes the full panel height.
            contentContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            holderFactory.setCreatedListener(new MultiTypeHolderFactory.OnViewHolderCreatedListener() {
                @Override
                public void onCreated(int viewType, BaseViewHolder baseViewHolder) {
                    if (baseViewHolder instanceof EmotionViewHolder) {
                        ((EmotionViewHolder) baseViewHolder).ratioLayout.setHeightRatio(1f);
                    }
                }
            });
        }

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectListener.onDeleteClick();
            }
        });

        // The main grid lists every display emotion in the map's iteration order, in all modes.
        List<Emotion> emotions = new ArrayList<>(EmotionManager.INSTANCE.getDisplayEmotionMap().values());

        // Builds a new layout manager because a RecyclerView layout manager can serve only one
        // list, and the earlier one belongs to the top row.
        gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        contentRecyclerView.setLayoutManager(gridLayoutManager);
        contentAdapter = new ReplyAdapter(getContext(), emotions, holderFactory);
        contentRecyclerView.setAdapter(contentAdapter);

        // Replaces any earlier footer with a 51dp blank view, so the last row can scroll that much
        // further up.
        if (mode == MODE_COMPACT) {
            contentAdapter.removeAllFooters();
            View view = new View(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getContext(), 51.0F)));
            contentAdapter.addFooterView(view);
        }
    }

    // 先取最近使用的表情，不足时用默认表情补齐
    private List<Emotion> buildEmotionList(int count) {
        // Each slot past the end of the recent list takes the first default not already present.
        // For example, count 5 with two recent emotions gives those two, then the first three
        // unused defaults. If every default is already present the slot is skipped, so the list
        // can be shorter than count.
        List<Emotion> recent = getRecentEmotions();
        List<Emotion> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            if (i >= recent.size()) {
                for (Emotion value : DEFAULT_EMOTIONS) {
                    if (out.contains(value)) {
                        continue;
                    }
                    out.add(value);
                    break;
                }
            } else {
                out.add(recent.get(i));
            }
        }
        return out;
    }

    /**
     * Reverses the order returned by EmotionUsage.getRecent, so its last entry comes first.
     */
    private List<Emotion> getRecentEmotions() {
        List<Emotion> emotions = new ArrayList<>();
        List<String> recentEmojiNames = EmotionUsage.getRecent();
        for (int i = recentEmojiNames.size() - 1; i >= 0; i--) {
            emotions.add(EmotionManager.INSTANCE.getEmotionMap().get(recentEmojiNames.get(i)));
        }
        return emotions;
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    /**
     * Direction 1 checks for rows further down and -1 for rows further up; both look only at the
     * main grid.
     */
    public boolean canScrollDown() {
        return contentRecyclerView.canScrollVertically(1);
    }

    public boolean canScrollUp() {
        return contentRecyclerView.canScrollVertically(-1);
    }

    public interface ExpandListener {

        void onExpandChanged(boolean showExpand);
    }

    public interface EmotionSelectListener {

        void onDeleteClick();

        void onEmotionSelected(Emotion emotion);
    }

    public static class EmotionViewHolder extends BaseViewHolder {

        public static int LAYOUT_ID = R.layout.vh_emotion_panel;

        public WidthHeightRadioFrameLayout ratioLayout;
        private ImageView emotionImage;

        public EmotionViewHolder(View itemView) {
            super(itemView);
            ratioLayout = (WidthHeightRadioFrameLayout) itemView;
            emotionImage = ratioLayout.findViewById(R.id.iv_emotion);
        }

        @Override
        public void setData(Object data) {
            bindEmotion((Emotion) data);
        }

        /**
         * A null emotion is still handed to the base holder, but it leaves the image and click
         * listener from the previous binding in place.
         */
        public void bindEmotion(final Emotion emotion) {
            super.setData(emotion);
            if (null == emotion) {
                return;
            }

            emotionImage.setImageResource(emotion.resId);
            ratioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are passed on only when the factory's listener is a ServiceResultCallback,
                    // as registered in setup.
                    if (getListener() instanceof ServiceResultCallback) {
                        ((ServiceResultCallback<Emotion>) getListener()).onSuccess(emotion);
                    }
                }
            });
        }
    }
}
