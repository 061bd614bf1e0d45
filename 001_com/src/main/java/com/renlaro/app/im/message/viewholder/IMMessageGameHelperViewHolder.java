/*
 * Renders a game-help request as an IMMultiMessageLayout. It holds an indented text block, one
 * image view per URL, a 12dp spacer, and an action text in the layout's extra view. bind caches
 * the raw "content" field as contentContainer's tag and rebuilds the child views only when that
 * content changes. The action text, bubble style and expand handle are refreshed on every bind.
 * previewItems and imageViews are replaced on each rebuild and are read later by image taps to
 * open MediaPreviewer.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.businessbase.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrador.genericframework.basic.IResultListener;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.message.view.IMMultiMessageLayout;
import com.renlaro.app.im.message.view.MessageLongPressMenu;
import com.renlaro.app.im.util.MessageMediaUtil;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.previewer.PreViewItem;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.messageinfo.GameHelpMessage;
import com.renlaro.messageapi.messageinfo.MultiContentImage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageGameHelperViewHolder extends IMMessageBaseUserViewHolder {
  /**
   * The layout's extra view, fetched once in the constructor. Its text, colour, icon and click
   * listener are rewritten by bindActionButton on every bind.
   */
  private TextView actionText;
  private IMMultiMessageLayout multiMessageLayout;

  /**
   * A run of spaces put in front of the content text to indent its first line.
   */
  private static final String INDENT = "          ";

  /**
   * Holds only images that have a non-null path, in the order they were added. previewImage
   * searches it by path to find the start index.
   */
  private ArrayList<PreViewItem> previewItems;
  /**
   * Holds every image view added during a rebuild, including ones with no path, and is passed to
   * the previewer together with previewItems.
   */
  private ArrayList<View> imageViews;

  @Override
  public void setData(MessageInfo data) {
    bind(data);
  }

  public IMMessageGameHelperViewHolder(View itemView) {
    super(itemView);
    multiMessageLayout = findView(R.id.tv_content);
    // The extra view is made visible before it is fetched as actionText.
    multiMessageLayout.setExtVisible(true);
    actionText = multiMessageLayout.getExtView();
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.im_layout_message_game_help;
  }

  @Override
  public void bind(MessageInfo data) {
    // On null data the method returns before super.bind, so the holder keeps whatever it showed
    // last.
    if (data == null) {
      return;
    }
    super.bind(data);

    String labelContent = null;
    // If the raw data is not valid JSON, a warning is logged and labelContent stays null.
    // optString gives "" when the key is absent.
    try {
      JSONObject dataObject = new JSONObject(data.getData());
      labelContent = dataObject.optString("content");
    } catch (JSONException e) {
      LogFacade.warnObject(e);
    }

    LogFacade.infoObject("TEST### bind data: " + labelContent);
    // Only rebuild the views when the content differs from the one already bound
    boolean notEquals = true;
    // A null label leaves notEquals true, so the views are always rebuilt and the tag is left
    // untouched.
    if (labelContent != null) {
      Object tag = contentContainer.getTag();
      // Example: binding a message with content "x" stores tag "x". Rebinding any message whose
      // content is also "x" then skips the rebuild and only refreshes the action text and styles.
      if (tag != null && tag.toString().equals(labelContent)) {
        notEquals = false;
      } else {
        contentContainer.setTag(labelContent);
      }
    }

    contentContainer.setBackground(getContext().getResources().getDrawable(
        isSelf ? R.drawable.cg_chatbox_blue : R.drawable.cg_chatbox_gray));

    // Lets child views draw over the container's padding.
    contentContainer.setClipToPadding(false);

    LogFacade.infoObject("TEST### bind data content change:" + notEquals);
    // The typed message is parsed separately from labelContent. A null result leaves the layout
    // and tag as set above.
    GameHelpMessage message = data.getDataObject(GameHelpMessage.class);
    if (message == null) {
      return;
    }
    // Status 3 collapses the row to zero height on every bind; the tag is cleared so the next bind
    // of this holder rebuilds its content.
    if (message.status == 3) {
      itemView.getLayoutParams().height = 0;
      contentContainer.setTag(null);
      return;
    } else {
      // A recycled row may have been collapsed earlier, so the height is restored on every bind.
      itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    // On a rebuild the old child views are removed and both lists are replaced, so previews never
    // refer to images from a previous message.
    if (notEquals) {
      multiMessageLayout.clearMessages();

      previewItems = new ArrayList<>();
      imageViews = new ArrayList<>();

      addContent(message);
    }
    // Runs even when content is unchanged, because the status and hasVideo flags can differ
    // between messages with the same content.
    bindActionButton(message);
    // The expand handle's icon and backgrounds follow the bubble side: green for own messages,
    // grey for others.
    if (isSelf) {
      multiMessageLayout.setExpandHandlerStyle(
          R.drawable.cg_chat_icon_unfold_green,
          R.drawable.bg_multi_msg_bottom,
          R.drawable.bg_multi_msg_bottom_below);
    } else {
      multiMessageLayout.setExpandHandlerStyle(
          R.drawable.cg_chat_icon_unfold_grey,
          R.drawable.bg_multi_msg_bottom_other_side,
          R.drawable.bg_multi_msg_bottom_below_other_side);
    }
  }

  /**
   * Appends the text block only when the content is non-empty, then one view per image, then the
   * spacer, in that order.
   */
  private void addContent(final GameHelpMessage message) {
    if (!TextUtils.isEmpty(message.content)) {

      View contentView = LayoutInflater.from(getContext()).inflate(
          R.layout.im_layout_message_game_help_content, multiMessageLayout, false);
      TextView tvContent = contentView.findViewById(R.id.tv_content);
      tvContent.setText(INDENT + message.content);
      multiMessageLayout.addMessageView(contentView);
    }

    if (message.urls != null && !message.urls.isEmpty()) {

      for (MultiContentImage image : message.urls) {
        ImageLoadView imageView = new ImageLoadView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setCornerRadius(getContext().getResources().getDimension(
            R.dimen.im_image_standard_cornor
        ));
        // The view is added before its LayoutParams are read below. A View created in code has no
        // LayoutParams until it is attached to a parent.
        multiMessageLayout.addMessageView(imageView);
        imageViews.add(imageView);

        String path = image.path;
        int width;
        int height;
        // An image with a path is sized by calcSize from its declared width and height, gets a
        // preview entry and becomes tappable. An image without a path gets a fixed 100dp square
        // with no tap handler.
        if (path != null) {
          int[] imageSizeChange = ImageLoadHelper.calcSize(image.width, image.height);
          width = imageSizeChange[0];
          height = imageSizeChange[1];

          PreViewItem item = new PreViewItem(path);
          previewItems.add(item);

          setImageClickListener(imageView, image);
        } else {
          width = DensityUtil.dpToPx(getContext(), 100.0F);
          height = DensityUtil.dpToPx(getContext(), 100.0F);
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);

        ImageLoader.ImageOptions options = new ImageLoader.ImageOptions()
            .circle(true)
            .error(R.color.image_load_error_color)
            .placeholder(R.color.image_load_error_color)
            .resize(width, height);
        // A locally cached copy of the path is loaded in preference to the remote one.
        String localPath = MessageMediaUtil.getLocalPath(path);
        if (localPath != null) {
          ImageLoadHelper.loadImage(imageView, localPath, options);
        } else {
          ImageLoadHelper.loadImage(imageView, path, options);
        }
      }
    }

    View lastView = new View(getContext());
    multiMessageLayout.addMessageView(lastView);
    // As with the images, the spacer's height is set only after it has been added to the layout.
    lastView.getLayoutParams().height = DensityUtil.dpToPx(getContext(), 12.0F);
  }

  /**
   * Status 2 means solved. With a video, it shows blue text, a video arrow and sends action 14 on
   * tap. Without a video, it shows a muted colour, no icon, and the tap does nothing. Any other
   * status shows a blue arrow and sends action 15 for own messages or 16 for others, each with the
   * message as extra.
   */
  private void bindActionButton(final GameHelpMessage message) {
    boolean solved = message.status == 2;
    if (solved) {
      actionText.setTextColor(
          getContext().getColor(message.hasVideo ? R.color.color_main_blue : R.color.account_color_accent_alpha_3)
      );
      actionText.setText(message.hasVideo ? "查看帮玩视频" : "已解决");
      actionText.setCompoundDrawablesRelativeWithIntrinsicBounds(
          0,
          0,
          message.hasVideo ? R.drawable.cg_help_icon_arrow_video : 0,
          0
      );
      actionText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (message.hasVideo && getListener() instanceof IMMessageBaseViewHolder.MessageActionListener) {
            ((IMMessageBaseViewHolder.MessageActionListener) getListener()).onActionWithExtra(getData(), 14, message);
          }
        }
      });
      return;
    }

    actionText.setTextColor(getContext().getColor(R.color.color_main_blue));
    actionText.setText(isSelf ? "查看" : "去帮助TA");
    actionText.setCompoundDrawablesRelativeWithIntrinsicBounds(
        0, 0, R.drawable.cg_icon_arrow_blue, 0);
    actionText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isSelf) {
          if (getListener() instanceof IMMessageBaseViewHolder.MessageActionListener) {
            ((IMMessageBaseViewHolder.MessageActionListener) getListener()).onActionWithExtra(getData(), 15, message);
          }
        } else {
          if (getListener() instanceof IMMessageBaseViewHolder.MessageActionListener) {
            ((IMMessageBaseViewHolder.MessageActionListener) getListener()).onActionWithExtra(getData(), 16, message);
          }
        }

      }
    });
  }

  private void setImageClickListener(ImageLoadView imageView, final MultiContentImage image) {
    imageView.setOnClickListener(v -> previewImage(image, v));
  }

  /**
   * The index is that of the last preview item whose cover URL equals the tapped image's path, or
   * 0 if none matches. For example, with paths [a, b, a], tapping b opens at 1.
   */
  private void previewImage(MultiContentImage image, View v) {
    int index = 0;
    for (int i = 0; i < previewItems.size(); i++) {
      PreViewItem item = previewItems.get(i);
      if (item.getCoverUrl().equals(image.path)) {
        index = i;
      }
    }
    MediaPreviewer.openFromViews(previewItems, index, imageViews, new IResultListener() {
      @Override
      public void onResult(Bundle result) {
        // A stat event is committed only when the previewer reports that the picture was saved.
        boolean status = BundleUtils.getBoolean(result, "pic_save_status", false);
        if (status) {
          BizLogBuilder.map(buildStatKey("pic_save"))
              .addBundle(statBundle).commitAsync();
        }
      }
    });
  }

  @Override
  protected MessageLongPressMenu buildLongPressMenu() {
    MessageInfo message = getData();
    MessageLongPressMenu menu = new MessageLongPressMenu(message,
        (IMMessageBaseViewHolder.MessageActionListener) getListener());
    if (message == null) {
      return menu;
    }
    menu.setStatContext(statPrefix, statBundle);
    menu.addReportItem();
    menu.addRecallItem();
    addMenuItems(menu);
    return menu;
  }
}
