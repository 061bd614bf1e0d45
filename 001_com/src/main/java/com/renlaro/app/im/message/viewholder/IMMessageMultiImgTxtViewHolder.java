/*
 * Renders a multi-part chat message in which text, images and videos from the message's
 * "messageList" arrive in one bubble. bind compares the serialized list with the one cached in the
 * container's tag and rebuilds the child views only when they differ. addContentItem turns each
 * entry into a view, appending it to contentLayout in list order. While doing so it fills
 * previewItems and previewViews, which onImageClicked later passes to the media previewer. The
 * long-press menu offers forward, reply, report, multi-select, and recall when canManage allows.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.businessbase.R;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrador.genericframework.basic.IResultListener;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.businessbase.ui.LinkText;
import com.renlaro.app.im.message.view.IMMultiMessageLayout;
import com.renlaro.app.im.message.view.MessageLongPressMenu;
import com.renlaro.app.im.message.view.TextLinkSpan;
import com.renlaro.app.im.util.ImageOptionsUtil;
import com.renlaro.app.im.util.MessageMediaUtil;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.emoticon.emotion.EmotionTextView;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.previewer.PreViewItem;
import com.renlaro.messageapi.messageinfo.DataTypeProvider;
import com.renlaro.messageapi.messageinfo.Mention;
import com.renlaro.messageapi.messageinfo.MultiContentImage;
import com.renlaro.messageapi.messageinfo.MultiContentText;
import com.renlaro.messageapi.messageinfo.MultiContentVideo;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageMultiImgTxtViewHolder extends IMMessageBaseUserViewHolder {

    private static final int TEXT_SIZE_SP = 15;

    private IMMultiMessageLayout contentLayout;

    /**
     * Built during a rebuild: one item for each video and one for each image that has a path.
     * Image clicks search it by path to pick the starting preview.
     */
    private ArrayList<PreViewItem> previewItems;

    /**
     * Built alongside previewItems, but it receives every image view (with or without a path) and
     * every video view, in list order.
     */
    private ArrayList<View> previewViews;

    /**
     * Field initializer runs after the superclass constructor, so getContext() is usable here. It
     * is read when each text part is styled.
     */
    private int textColor = getContext().getColor(R.color.color_accent);

    public IMMessageMultiImgTxtViewHolder(View itemView) {
        super(itemView);

        contentLayout = findView(R.id.tv_content);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.im_layout_message_hybrid;
    }

    @Override
    public void bind(MessageInfo data) {
        if (data == null) {
            return;
        }

        super.bind(data);

        // Only the "messageList" array is serialized, and only to detect changes. A JSON error
        // leaves list null, which forces a rebuild and leaves the tag untouched.
        String list = null;
        try {
            JSONObject jsonObject = new JSONObject(data.getData());
            JSONArray jsonArray = jsonObject.getJSONArray("messageList");
            list = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean needReBuild = true;
        if (list != null) {
            // The tag holds the list string from the last bind of this container. An equal string
            // means the same parts are already laid out, so recycling the holder for identical
            // content skips inflating views again.
            Object t = contentContainer.getTag();
            if (t != null && t.toString().equals(list)) {
                needReBuild = false;
            } else {
                contentContainer.setTag(list);
            }
        }

        // Background and padding clipping are reapplied on every bind because a recycled holder
        // may move between own and others' messages.
        contentContainer.setBackground(getContext().getResources().getDrawable(
            isSelf ? R.drawable.cg_chatbox_blue : R.drawable.cg_chatbox_gray));
        contentContainer.setClipToPadding(false);

        if (needReBuild) {
            MultiImgTxtMessage dataObject = MultiImgTxtMessage.parseFromMessageInfo(data);

            // Children are cleared before the validity check, so malformed data leaves an empty
            // bubble rather than a previous message's parts.
            contentLayout.clearMessages();
            if (dataObject == null || dataObject.messageList == null) {
                // if data is not formatted correctly, simply display empty message
                return;
            }
            // Fresh lists are created on each rebuild. Click handlers added below read the fields
            // when clicked, so they see the lists of the latest rebuild.
            previewItems = new ArrayList<>();
            previewViews = new ArrayList<>();
            for (DataTypeProvider item : dataObject.messageList) {
                addContentItem(item);
            }
        }

        // Expand-handle drawables depend on the sender side and are set on every bind, including
        // binds that skipped the rebuild.
        if (isSelf) {
            contentLayout.setExpandHandlerStyle(R.drawable.cg_chat_icon_unfold_green, R.drawable.bg_multi_msg_bottom,
                R.drawable.bg_multi_msg_bottom_below);
        } else {
            contentLayout.setExpandHandlerStyle(R.drawable.cg_chat_icon_unfold_grey, R.drawable.bg_multi_msg_bottom_other_side,
                R.drawable.bg_multi_msg_bottom_below_other_side);
        }
    }

    /**
     * Chooses a view by the entry's runtime type. Video is tested before image because a
     * MultiContentVideo is accepted where a MultiContentImage is expected, as createVideoView's
     * call to setImageClickHandler shows. Other types add nothing.
     */
    private void addContentItem(DataTypeProvider item) {
        if (item instanceof MultiContentText) {
            MultiContentText data = (MultiContentText)item;
            TextView tv = new EmotionTextView(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            tv.setTextColor(textColor);
            // Keeps the current extra spacing and sets a 1.2 line-height multiplier.
            tv.setLineSpacing(tv.getLineSpacingExtra(), 1.2f);

            List<Mention> mentions = data.mentionList;
            if (mentions != null && mentions.size() > 0) {
                // Mention start and end are character offsets into content. For example, content
                // "@all hi" with a mention-all from 0 to 4 makes "@all" a TextLinkSpan(true). A
                // mention for a user gets a span carrying that user's uid instead.
                SpannableString spannableString = new SpannableString(data.content);
                for (Mention mention : mentions) {
                    if (mention.isMentionAll()) {
                        spannableString.setSpan(new TextLinkSpan(true),
                            mention.getStart(), mention.getEnd(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableString.setSpan(new TextLinkSpan(mention.getUid()),
                            mention.getStart(), mention.getEnd(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                LinkText.linkify(tv, spannableString);
            } else {
                LinkText.linkify(tv, data.content);
            }
            contentLayout.addMessageView(tv);
        } else if (item instanceof MultiContentVideo) {
            MultiContentVideo data = (MultiContentVideo) item;
            View videoView = createVideoView(data);
            contentLayout.addMessageView(videoView);

            // Videos always get a preview entry; the rotation is passed so the previewer can
            // orient the video.
            PreViewItem previewItem = new PreViewItem(data.rotate, true, data.videoUrl, data.path);
            previewItems.add(previewItem);
            previewViews.add(videoView);
        } else if (item instanceof MultiContentImage) {
            MultiContentImage data = (MultiContentImage) item;
            ImageLoadView imageView = new ImageLoadView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setCornerRadius(getContext().getResources().getDimension(R.dimen.im_image_standard_cornor));
            contentLayout.addMessageView(imageView);

            // The view is recorded before the path check, so images without a path are still in
            // previewViews.
            previewViews.add(imageView);

            String path = data.path;

            int width;
            int height;
            // With a path, the size comes from calcSize on the reported dimensions, and the image
            // gets a preview entry and a click handler. Without one, it stays a fixed 100dp square
            // with no click handler.
            if (path != null) {
                int size[] = ImageLoadHelper.calcSize(data.width, data.height);
                width = size[0];
                height = size[1];
                PreViewItem previewItem = new PreViewItem(path);
                previewItems.add(previewItem);
                setImageClickHandler(imageView, data);
            } else {
                width = DensityUtil.dpToPx(getContext(), 100f);
                height = DensityUtil.dpToPx(getContext(), 100f);
            }

            // Layout params are read after the view has been added to contentLayout, then
            // overwritten with the computed size.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);

            ImageLoader.ImageOptions options = new ImageLoader.ImageOptions()
                .centerCrop(true)
                .error(R.color.image_load_error_color)
                .placeholder(R.color.image_load_error_color)
                .resize(width, height);
            // A local file resolved from the path is preferred. Otherwise the path itself is
            // handed to the loader.
            String frsPath = MessageMediaUtil.getLocalPath(path);
            if (frsPath != null) {
                ImageLoadHelper.loadImage(imageView, frsPath, options);
            } else {
                ImageLoadHelper.loadImage(imageView, path, options);
            }
        }
    }

    /**
     * Inflates against contentLayout with attachToRoot false, so layout params come from that
     * parent but adding the view is left to the caller.
     */
    private View createVideoView(MultiContentVideo data) {
        View root = LayoutInflater.from(getContext()).inflate(
            R.layout.im_layout_message_video,
            contentLayout, false);

        ImageLoadView imageLoadView = (ImageLoadView) root.findViewById(R.id.iv_video_cover);
        TextView durationView = (TextView) root.findViewById(R.id.tv_video_duration);

        // A rotation of 90 or 270 swaps width and height before sizing. For example, a 1920x1080
        // video with rotate 90 is sized as 1080x1920.
        boolean rotate = data.rotate == 90 || data.rotate == 270;
        int size[] = ImageLoadHelper.calcSize(rotate ? data.height : data.width, rotate ? data.width : data.height);
        int width = size[0];
        int height = size[1];
        ImageLoader.ImageOptions options = ImageOptionsUtil.getErrorImageOptions().resize(width, height);
        String path = data.path;
        if (path == null) {
            // Without a path the loader gets null, so the error or placeholder from the options
            // shows.
            ImageLoadHelper.loadImage(imageLoadView, null, options);
        } else {
            String frsPath = MessageMediaUtil.getLocalPath(path);
            if (frsPath != null) {
                ImageLoadHelper.loadImage(imageLoadView, frsPath, options);
            } else {
                ImageLoadHelper.loadImage(imageLoadView, path, options);
            }
        }
        ViewGroup.LayoutParams params = imageLoadView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageLoadView.setLayoutParams(params);
        setImageClickHandler(imageLoadView, data);

        // data.duration is formatted as a clock-style duration on the cover.
        durationView.setText(TimeUtils.formatClockDuration(data.duration));

        return root;
    }

    /**
     * The lambda captures the clicked entry so onImageClicked can locate it among the preview
     * items.
     */
    private void setImageClickHandler(ImageLoadView imageView, final MultiContentImage message) {
        imageView.setOnClickListener(view -> IMMessageMultiImgTxtViewHolder.this.onImageClicked(message, view));
    }

    /**
     * Picks the start index by matching the entry's path against each item's cover URL. The loop
     * does not break, so the last match wins; with no match the previewer opens at index 0.
     */
    private void onImageClicked(MultiContentImage msg, View v) {
        int index = 0;
        for (int i = 0; i < previewItems.size(); i++) {
            PreViewItem item = previewItems.get(i);
            if (Objects.equals(item.getCoverUrl(), msg.path)) {
                index = i;
            }
        }
        // The result bundle reports whether the user saved a picture. When "pic_save_status" is
        // true, a "pic_save" stat event is logged asynchronously with statBundle.
        MediaPreviewer.openFromViews(previewItems, index, previewViews, new IResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                boolean status = BundleUtils.getBoolean(bundle, "pic_save_status", false);
                if (status) {
                    BizLogBuilder.map(
buildStatKey("pic_save"))
                        .addBundle(statBundle)
                        .commitAsync();
                }
            }
        });
    }

    /**
     * With no bound message, the menu is returned without build() or any items. Otherwise the
     * items are added after build() in a fixed order, with recall inserted only when canManage
     * allows.
     */
    @Override
    protected MessageLongPressMenu buildLongPressMenu() {
        MessageInfo data = getData();
        MessageLongPressMenu menu = new MessageLongPressMenu(data, (MessageActionListener) getListener());
        if (data == null) {
            return menu;
        }

        menu.setStatContext(statPrefix, statBundle);

        menu.build();

        menu.addForwardItem();
        menu.addReplyItem(data);
        menu.addReportItem();

        if (canManage(data)) {
            menu.addRecallItem();
        }

        menu.addMultiSelectItem();

        addMenuItems(menu);

        return menu;
    }
}
