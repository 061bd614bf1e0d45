/*
 * Lets the user forward chat messages, or an existing content item, into a content channel, either
 * as a new labelled post or as a reply under an item already in the channel. onCreate reads the
 * extras and closes the screen if any required one is missing. loadData fetches the first page of
 * channel content and, once that succeeds, the label list, which fills a header row of selectable
 * chips plus a chip for adding custom labels. The publish button sends the selected labels with
 * publishContent or cloneContent, and tapping a list item calls transferReply or cloneToReply. All
 * four calls report back to this fragment's onSuccess and onFailure, which log the result, show a
 * toast and close the screen on success.
 */
package com.renlaro.app.socialgroup.fragment;

import com.renlaro.app.socialgroup.R;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.model.im.ContentMessageContent;
import com.renlaro.app.model.im.MessageForwardMenuItem;
import com.renlaro.app.socialgroup.dialog.AddLabelDialog;
import com.renlaro.app.socialgroup.model.ContentManageModel;
import com.renlaro.app.socialgroup.model.SocialGroupLabel;
import com.renlaro.app.socialgroup.model.pojo.ContentChannelItem;
import com.renlaro.app.socialgroup.view.WrapLayout;
import com.renlaro.app.socialgroup.viewholder.ContentChannelImageViewHolder;
import com.renlaro.app.socialgroup.viewholder.ContentChannelItemViewHolder;
import com.renlaro.app.socialgroup.viewholder.ContentChannelLinkViewHolder;
import com.renlaro.app.socialgroup.viewholder.ContentChannelMultiViewHolder;
import com.renlaro.app.socialgroup.viewholder.ContentChannelTextViewHolder;
import com.renlaro.app.socialgroup.viewholder.ContentChannelTitleViewHolder;
import com.renlaro.app.socialgroup.viewholder.ContentChannelUnsupportedViewHolder;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发到内容频道
 */
public class ContentChannelForwardFragment extends TemplateListFragment
    implements DataResultCallback<Boolean>, ContentChannelItemViewHolder.ItemActionListener {

    /**
     * View-type keys shared by the factory registrations and the position converter in
     * initRecyclerView; the converter returns this one for any dataType it does not recognise.
     */
    private static final int TYPE_UNSUPPORTED = 0;

    private static final int TYPE_TEXT = 1;

    private static final int TYPE_IMAGE = 2;

    private static final int TYPE_MULTI_IMAGE = 3;

    private static final int TYPE_LINK = 4;

    private static final int TYPE_TITLE = 5;

    /**
     * Optional stat extras, merged into the success log event in reportForwardSuccess.
     */
    private Bundle statBundle;

    /**
     * Read from the extras and passed only to publishContent; the reply and clone paths do not use
     * it.
     */
    private long socialChannelId;

    /**
     * Copied from forwardItem in onCreate; createModel passes it to the model constructor, so it
     * must be set before the model is created.
     */
    private long bizId;

    private MessageForwardMenuItem forwardItem;

    /**
     * When non-null and non-empty, this takes precedence over content in both publish and
     * onItemClick.
     */
    private List<String> messageIds;

    private ContentMessageContent content;

    private WrapLayout labelContainer;

    /**
     * Server labels, set when loadLabels succeeds; a null result is replaced by an empty list so
     * the loops in refreshLabelViews, addCustomLabel and publish can iterate it.
     */
    private List<SocialGroupLabel> labels;

    /**
     * Labels typed by the user; they start selected and are sent by name rather than by id.
     */
    private List<SocialGroupLabel> customLabels = new ArrayList<>();

    private View publishButton;

    /**
     * Also serves as the marker name for the "add" chip: labelClickListener compares a chip's
     * label name with this text to decide whether to open the dialog.
     */
    private final String addLabelText = "+ 自定义标签";

    /**
     * The list's data source is the same ContentManageModel that createModel builds.
     */
    protected PagedDataSource createDataSource() {
        return createModel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forward_content_channel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is nothing to forward, so the screen closes straight away.
        if (getExtras() == null) {
            handleBackPress();
            return;
        }

        socialChannelId = BundleUtils.getLong(getExtras(), "socialChannelId");
        forwardItem = (MessageForwardMenuItem)BundleUtils.getParcelable(getExtras(), "forward_item");
        messageIds = getExtras().getStringArrayList("message_ids");
        content = (ContentMessageContent)BundleUtils.getParcelable(getExtras(), "content");
        statBundle = BundleUtils.getBundle(getExtras(), "statInfo");

        // A forward target is required, plus at least one source: message ids or an existing
        // content item.
        if (forwardItem == null || (messageIds == null && content == null)) {
            handleBackPress();
            return;
        }

        bizId = forwardItem.bizId;
    }

    /**
     * Depends on bizId, which onCreate sets from forwardItem.
     */
    protected ContentManageModel createModel() {
        return new ContentManageModel(bizId);
    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();

        // Pushes the header below the status bar before the close button and channel name are
        // wired up.
        adjustHeaderMargin();
        findView(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });

        TextView channelNameText = (TextView)findView(R.id.tv_channel_name);
        channelNameText.setText(forwardItem.displayString);
    }

    /**
     * Assumes the header's parent is a LinearLayout, because the cast to LinearLayout.LayoutParams
     * would fail otherwise; the top margin becomes the status-bar height in pixels.
     */
    private void adjustHeaderMargin() {
        FrameLayout headerWrap = (FrameLayout)findViewById(R.id.fl_top_header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)headerWrap.getLayoutParams();
        int statusBarHeight = DensityUtil.getStatusBarHeight();
        lp.topMargin = statusBarHeight;
        headerWrap.setLayoutParams(lp);
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        MultiTypeHolderFactory factory = new MultiTypeHolderFactory();
        factory.register(TYPE_UNSUPPORTED, R.layout.sg_vh_content_item, ContentChannelUnsupportedViewHolder.class, this);
        factory.register(TYPE_TEXT, R.layout.sg_vh_content_item, ContentChannelTextViewHolder.class, this);
        factory.register(TYPE_IMAGE, R.layout.sg_vh_content_item, ContentChannelImageViewHolder.class, this);
        factory.register(TYPE_MULTI_IMAGE, R.layout.sg_vh_content_item, ContentChannelMultiViewHolder.class, this);
        factory.register(TYPE_LINK, R.layout.sg_vh_content_item, ContentChannelLinkViewHolder.class, this);
        factory.register(TYPE_TITLE, R.layout.sg_vh_content_title_item, ContentChannelTitleViewHolder.class, this);
        // Picks a view type from each item's dataType, so "text" gives TYPE_TEXT and "pic" gives
        // TYPE_IMAGE. A null item or a null content yields a null dataType, which falls through to
        // TYPE_UNSUPPORTED. The title row is a synthetic item that loadContent inserts.
        factory.setConverter(new MultiTypeHolderFactory.PositionConverter<ContentChannelItem>() {
            @Override
            public int convert(List<ContentChannelItem> datas, int position) {
                ContentChannelItem item = datas.get(position);
                String dataType = item == null || item.content == null ? null : item.content.getDataType();
                if (TextUtils.equals(dataType, "text")) {
                    return TYPE_TEXT;
                } else if (TextUtils.equals(dataType, "pic")) {
                    return TYPE_IMAGE;
                } else if (TextUtils.equals(dataType, "custom_audit_multi_image_text")) {
                    return TYPE_MULTI_IMAGE;
                } else if (TextUtils.equals(dataType, "custom_audit_url_card")) {
                    return TYPE_LINK;
                } else if (TextUtils.equals(dataType, ContentChannelTitleViewHolder.getTypeName())) {
                    return TYPE_TITLE;
                } else {
                    return TYPE_UNSUPPORTED;
                }
            }
        });
        // 列表
        listHelper = new ReplyAdapter<>(getContext(), new ArrayList<ContentChannelItem>(), factory);
        // The footer calls loadMoreContent when the user reaches the end of the list.
        loadMoreView = LoadMoreView.createWithTips(listHelper, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreContent();
            }
        });
        recyclerView.setAdapter(listHelper);
        // 头部视图
        View headerView =
            LayoutInflater.from(getContext()).inflate(R.layout.view_forward_content_new_publish, recyclerView, false);
        // The label chips and the publish button live in an adapter header, so they scroll
        // together with the content list.
        labelContainer = (WrapLayout)headerView.findViewById(R.id.wl_label_container);
        publishButton = headerView.findViewById(R.id.tv_publish_button);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        listHelper.addHeaderView(headerView);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Content is loaded first, and loadContent then chains the label request from its success
        // callback.
        loadContent();
    }

    private void loadLabels() {
        // Shows the loading state again; content is shown only once labels arrive, so the header
        // never appears without its chips.
        showLoading();
        ((ContentManageModel)getOrCreateModel()).loadLabelList(new PagedCallback<List<SocialGroupLabel>, Void>() {
            @Override
            public void onSuccess(List<SocialGroupLabel> label, Void extra) {
                // The response can arrive after the fragment has been detached, so UI work is
                // skipped in that case.
                if (!ContentChannelForwardFragment.this.isAdded() || ContentChannelForwardFragment.this.getActivity() == null) {
                    return;
                }

                labels = label;
                if (labels == null) {
                    labels = new ArrayList<>();
                }
                refreshLabelViews();
                showContent();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                LogFacade.warnObject("ContentChannelForwardFragment refreshLabel onFailure " + errorCode + " " + errorMessage);
                if (!ContentChannelForwardFragment.this.isAdded() || ContentChannelForwardFragment.this.getActivity() == null) {
                    return;
                }

                // The error code and message go through ChannelKeyParser.rewriteKey to build the
                // toast text; the screen then shows its error state.
                ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
                showError();
            }
        });
    }

    private void loadContent() {
        showLoading();
        ((ContentManageModel)getOrCreateModel()).loadFirstPage(true, new PagedCallback<List<ContentChannelItem>, Void>() {
            @Override
            public void onSuccess(List<ContentChannelItem> data, Void extra) {
                if (!ContentChannelForwardFragment.this.isAdded() || ContentChannelForwardFragment.this.getActivity() == null) {
                    return;
                }

                // An empty first page clears the list and shows the empty view, but labels are
                // still loaded afterwards, so the user can still publish a new post.
                if (data == null || data.isEmpty()) {
                    listHelper.clearItems();
                    showEmptyView();
                } else {
                    // A heading row is inserted at index 0 with the title view holder's type name,
                    // which the converter maps to TYPE_TITLE. For example, 3 items from the server
                    // become 4 rows.
                    ContentChannelItem titleItem = new ContentChannelItem();
                    titleItem.content = new MessageInfo();
                    titleItem.content.setDataType(ContentChannelTitleViewHolder.getTypeName());
                    data.add(0, titleItem);

                    listHelper.setData(data);
                    // The footer shows idle when the model reports another page, and no-more
                    // otherwise.
                    if (((ContentManageModel)getOrCreateModel()).hasNext()) {
                        showIdle();
                    } else {
                        showNoMore();
                    }
                }

                // Labels load only after content succeeds; if content fails, the screen stays in
                // its error state with no label request.
                loadLabels();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                LogFacade.warnObject("ContentChannelForwardFragment refreshContent onFailure " + errorCode + " " + errorMessage);
                if (!ContentChannelForwardFragment.this.isAdded() || ContentChannelForwardFragment.this.getActivity() == null) {
                    return;
                }

                ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
                showError();
            }
        });
    }

    private void loadMoreContent() {
        ((ContentManageModel)getOrCreateModel()).loadNextPage(new PagedCallback<List<ContentChannelItem>, Void>() {
            @Override
            public void onSuccess(List<ContentChannelItem> data, Void extra) {

                // Later pages are appended without a title row. A null page adds nothing but still
                // updates the footer from hasNext.
                if (getActivity() == null || !ContentChannelForwardFragment.this.isAdded()) {
                    return;
                }

                if (data != null) {
                    listHelper.addAllItems(data);
                }
                if (((ContentManageModel)getOrCreateModel()).hasNext()) {
                    showIdle();
                } else {
                    showNoMore();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                LogFacade.warnObject("ContentChannelForwardFragment loadNextContent onFailure " + errorCode + " " + errorMessage);
                if (getActivity() == null || !ContentChannelForwardFragment.this.isAdded()) {
                    return;
                }

                ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
                // Only the footer shows the failure; the items already loaded stay in the list.
                showLoadFailed();
            }
        });
    }


    /**
     * Rebuilds every chip from scratch in a fixed order: server labels, then custom labels, then
     * the add chip last. It runs after labels load and after each custom label is added.
     */
    private void refreshLabelViews() {
        labelContainer.removeAllViews();
        for (SocialGroupLabel label : labels) {
            View labelView = createLabelView(label);
            labelContainer.addView(labelView);
        }
        for (SocialGroupLabel customLabel : customLabels) {
            View labelView = createLabelView(customLabel);
            labelContainer.addView(labelView);
        }
        View addLabelView = createAddLabelView();
        labelContainer.addView(addLabelView);
    }

    /**
     * Builds a single-line chip 24dp high with 14dp of padding on each side. Names longer than 10
     * characters are cut, so a 12-character name shows only its first 10. The label object is
     * stored as the tag so the click listener can toggle it.
     */
    private View createLabelView(SocialGroupLabel label) {
        Context context = getContext();
        int paddingH = DensityUtil.dpToPx(context, 14.0f);
        TextView child = new TextView(context);
        child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        child.setTextColor(getResources().getColorStateList(R.color.sg_social_label_text_color));
        child.setPadding(paddingH, 0, paddingH, 0);
        child.setGravity(Gravity.CENTER);
        child.setSingleLine();
        WrapLayout.LayoutParams lp = new WrapLayout.LayoutParams(WrapLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(context, 24.0f));
        child.setLayoutParams(lp);
        child.setBackgroundResource(R.drawable.sg_social_label_bg);
        String labelName = label.name;
        if (labelName.length() > 10) {
            labelName = labelName.substring(0, 10);
        }
        child.setText(labelName);
        child.setSelected(label.selected);
        child.setTag(label);
        child.setOnClickListener(labelClickListener);
        return child;
    }

    /**
     * The add chip is an ordinary label view whose label carries only the marker name, so it
     * shares the chip styling and the click listener.
     */
    private View createAddLabelView() {
        SocialGroupLabel addLabel = new SocialGroupLabel();
        addLabel.name = addLabelText;
        return createLabelView(addLabel);
    }

    /**
     * Toggles the selected flag on the label object held in the tag as well as the view's selected
     * state; publish reads these flags later.
     */
    View.OnClickListener labelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Views without a SocialGroupLabel tag are ignored.
            if (!(tag instanceof SocialGroupLabel)) {
                return;
            }

            SocialGroupLabel label = (SocialGroupLabel)tag;
            if (label.name.equals(addLabelText)) {
                showAddLabelDialog();
                return;
            }

            label.selected = !label.selected;
            v.setSelected(label.selected);
        }
    };

    /**
     * Rejects a name that exactly equals any server or custom label, showing a toast and returning
     * false. Otherwise the new label is added already selected and the chips are rebuilt.
     */
    private boolean addCustomLabel(String text) {
        for (SocialGroupLabel label : labels) {
            if (label.name.equals(text)) {
                ToastUtils.showAppShortToast("标签已存在");
                return false;
            }
        }
        for (SocialGroupLabel label : customLabels) {
            if (label.name.equals(text)) {
                ToastUtils.showAppShortToast("标签已存在");
                return false;
            }
        }
        SocialGroupLabel label = new SocialGroupLabel();
        label.name = text;
        label.selected = true;
        customLabels.add(label);

        refreshLabelViews();
        return true;
    }

    /**
     * The dialog stays open for empty input or a length outside 4 to 12, so 3 characters is
     * rejected and 12 is accepted. Once the length check passes it calls addCustomLabel and
     * dismisses the dialog whatever that call returns.
     */
    private void showAddLabelDialog() {
        final AddLabelDialog dialog = new AddLabelDialog(getContext());
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String labelText = dialog.getInputText();
                if (TextUtils.isEmpty(labelText)) {
                    ToastUtils.showAppShortToast("请输入自定义标签");
                    return;
                }
                if (labelText.length() < 4 || labelText.length() > 12) {
                    ToastUtils.showAppShortToast("请输入4~12字");
                    return;
                }
                addCustomLabel(labelText);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Selected server labels are sent as id strings and selected custom labels as names, and at
     * least one of either is required. For example, server labels with ids 5 and 9 selected plus
     * custom label "abcd" give ["5","9"] and ["abcd"].
     */
    private void publish() {
        List<String> labelIds = new ArrayList<>();
        for (SocialGroupLabel label : labels) {
            if (label.selected) {
                labelIds.add(label.id + "");
            }
        }

        List<String> customLabelIds = new ArrayList<>();
        for (SocialGroupLabel customLabel : customLabels) {
            if (customLabel.selected) {
                customLabelIds.add(customLabel.name);
            }
        }

        if (labelIds.size() <= 0 && customLabelIds.size() <= 0) {
            ToastUtils.showAppShortToast("请选择内容标签后发布");
            return;
        }

        // Message ids produce a new post in socialChannelId; otherwise the existing content is
        // cloned by its contentId. If neither applies, nothing is sent.
        if (messageIds != null && messageIds.size() > 0) {
            ((ContentManageModel)getOrCreateModel()).publishContent(socialChannelId, labelIds, customLabelIds, messageIds, this);
        } else if (content != null) {
            ((ContentManageModel)getOrCreateModel()).cloneContent(labelIds, customLabelIds, content.contentId, this);
        }
    }

    @Override
    public void onItemClick(ContentChannelItem item) {
        // Tapping an item makes the forwarded material a reply under that item instead of a new
        // post.
        long contentId = Long.valueOf(item.contentId);

        // Same precedence as publish: message ids first, then the content clone.
        if (messageIds != null && messageIds.size() > 0) {
            ((ContentManageModel)getOrCreateModel()).transferReply(contentId, messageIds, this);
        } else if (content != null) {
            ((ContentManageModel)getOrCreateModel()).cloneToReply(content.contentId, contentId, this);
        }
    }

    /**
     * The long click is not consumed, and items supply no stat bundle.
     */
    @Override
    public boolean onItemLongClick(View view, ContentChannelItem item) {
        return false;
    }

    @Override
    public Bundle getStatBundle(ContentChannelItem item) {
        return null;
    }

    @Override
    public void onItemDetached(ContentChannelItem item) {

    }

    /**
     * Handles the results of publishContent, cloneContent, transferReply and cloneToReply. A false
     * result does nothing; true logs the event, shows a toast and closes the screen.
     */
    @Override
    public void onSuccess(Boolean data) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        if (!data) {
            return;
        }

        reportForwardSuccess();

        ToastUtils.showAppShortToast("发布成功");
        handleBackPress();
    }

    /**
     * The screen stays open after a failure, so the user can change the selection and try again.
     */
    @Override
    public void onFailure(String errorCode, String errorMessage) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, errorMessage));
    }

    /**
     * Sends the success event asynchronously, adding statBundle, the forward condition, bizId as
     * k1 and a fixed k2 value.
     */
    private void reportForwardSuccess() {
        BizLogBuilder.map("association_mes_operate_suc")
            .addBundle(statBundle)
            .putValue("condition", "forward")
            .putValue("k1", Long.valueOf(bizId))
            .putValue("k2", "nr")
            .commitAsync();
    }
}
