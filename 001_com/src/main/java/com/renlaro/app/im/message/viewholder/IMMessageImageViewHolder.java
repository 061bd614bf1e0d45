/*
 * Renders an image message. The image view is sized from the image's declared dimensions and
 * loaded from a local copy when one exists, otherwise from the URL. Reference (quoted) messages
 * get the bubble background and 10dp padding, while plain image messages get zero padding. Tapping
 * the image sends action 3 with the image view as extra. The long-press menu offers forward,
 * reply, multi-select and report, plus recall when canManage allows it.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageImageData;

import com.renlaro.app.im.message.view.MessageLongPressMenu;
import com.renlaro.app.im.util.ImageOptionsUtil;
import com.renlaro.app.im.util.MessageMediaUtil;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;

public class IMMessageImageViewHolder extends IMMessageBaseUserViewHolder {
  private ImageLoadView imageView;
  /**
   * Cached 10dp padding in pixels, computed on the first reference bind. A value of 0 means it has
   * not been computed yet.
   */
  private int referPadding;

  @Override
  public void setData(MessageInfo data) {
    bind(data);
  }

  public IMMessageImageViewHolder(View itemView) {
    super(itemView);
    imageView = findView(R.id.iv_content);
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.im_layout_message_image;
  }

  @Override
  public void bind(MessageInfo data) {
    if (data == null) {
      return;
    }
    super.bind(data);

    // Reference messages get the bubble and uniform padding. Other messages have their padding
    // reset, since a recycled holder may have had it set by an earlier reference bind.
    if (data.isReferMessage()) {
      if (referPadding == 0) {
        referPadding = DensityUtil.dpToPx(getContext(), 10.0F);
      }
      contentContainer.setBackground(getContext().getResources().getDrawable(
          isSelf ? R.drawable.cg_chatbox_blue : R.drawable.cg_chatbox_gray));
      contentContainer.setPadding(referPadding, referPadding, referPadding, referPadding);
    } else {
      contentContainer.setPadding(0, 0, 0, 0);
    }

    final MessageImageData image = data.getDataObject();

    if (image != null) {
      String imageUrl = image.url;
      // The same computed size feeds both the loader's resize option and the view's LayoutParams,
      // so the decoded image matches the view bounds.
      int[] imageSizeChange = ImageLoadHelper.calcSize(image.width, image.height);
      int width = imageSizeChange[0];
      int height = imageSizeChange[1];
      ImageLoader.ImageOptions options = ImageOptionsUtil.getErrorImageOptions().resize(width, height);
      // A null URL is still passed to loadImage with the same options instead of skipping the
      // load.
      if (imageUrl == null) {
        ImageLoadHelper.loadImage(imageView, null, options);
      } else {
        String localPath = MessageMediaUtil.getLocalPath(imageUrl);
        if (localPath != null) {
          ImageLoadHelper.loadImage(imageView, localPath, options);
        } else {
          ImageLoadHelper.loadImage(imageView, imageUrl, options);
        }
      }
      ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
      layoutParams.width = width;
      layoutParams.height = height;
      imageView.setLayoutParams(layoutParams);
    }
    // The click handler captures this bind's data and is set again on every bind while the
    // listener is a MessageActionListener.
    if (getListener() instanceof IMMessageBaseViewHolder.MessageActionListener) {
      final IMMessageBaseViewHolder.MessageActionListener listener = (IMMessageBaseViewHolder.MessageActionListener) getListener();
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onActionWithExtra(data, 3, imageView);
        }
      });
    }
  }

  @Override
  protected MessageLongPressMenu buildLongPressMenu() {
    MessageInfo message = getData();
    // The menu is assembled here instead of from super. With a null message it is returned before
    // any stat context or items are added.
    MessageLongPressMenu menu = new MessageLongPressMenu(message,
        (IMMessageBaseViewHolder.MessageActionListener) getListener());
    if (message == null) {
      return menu;
    }
    menu.setStatContext(statPrefix, statBundle);
    // Items are added in a fixed order: forward, then build(), then reply, multi-select, report
    // and the conditional recall item.
    menu.addForwardItem();
    menu.build();
    menu.addReplyItem(message);
    menu.addMultiSelectItem();
    menu.addReportItem();
    if (canManage(message)) {
      menu.addRecallItem();
    }
    addMenuItems(menu);

    return menu;
  }
}
