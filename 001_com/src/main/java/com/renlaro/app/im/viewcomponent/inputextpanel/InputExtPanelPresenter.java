/*
 * Builds the chat input's extension panel as a four-column grid of option tiles: album and camera
 * always, a game tile when sessionType is 1, and a screenshot tile when the screenshot flag is
 * set. Each tile's click reaches the ServiceResultCallback registered on the holder factory, which
 * switches on the tile type. Game and extra types notify ExtPanelListener. Album, camera and
 * screenshot produce a Pair of MessageInfo and file data whose first element goes to
 * MessageSender.sendMessage. Panel visibility lives in InputExtPanelVM, reached through
 * togglePanel.
 */
package com.renlaro.app.im.viewcomponent.inputextpanel;

import com.renlaro.app.im.R;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.Pair;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageFileData;

import com.renlaro.app.businessbase.basemvvm.ViewModelHolder;
import com.renlaro.app.businessbase.gundamadapter.BaseBizFragment;
import com.renlaro.app.im.databinding.ImLayoutMessageInputExtPanelBinding;
import com.renlaro.app.im.util.MessageMediaUtil;
import com.renlaro.app.imagepicker.MimeType;
import com.renlaro.app.imagepicker.internal.entity.Item;
import com.renlaro.app.libraries.channel.MessageSender;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.model.media.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框扩展面板
 */
public class InputExtPanelPresenter extends ViewModelHolder<ImLayoutMessageInputExtPanelBinding, InputExtPanelVM> {

    /**
     * Null-checked before the game and extra callbacks, but pickAlbumImage and takePhoto call
     * getMessageInfo on it directly, so those two need it set.
     */
    private final ExtPanelListener listener;
    /**
     * Host handed to MessageMediaUtil, so the media pickers run from this fragment.
     */
    private final BaseBizFragment fragment;

    /**
     * The same list instance is handed to ReplyAdapter, so its order is the tile order in the
     * grid.
     */
    private List<ExtOptionItem> options = new ArrayList<>();
    private ReplyAdapter adapter;
    /**
     * Every send path checks this for null and skips sending when it is absent.
     */
    private final MessageSender messageSender;

    public InputExtPanelPresenter(ImLayoutMessageInputExtPanelBinding binding, BaseBizFragment fragment,
        MessageSender messageSender, ExtPanelListener listener, int sessionType,
        boolean isGameScreenshotMessage) {
        super(binding, InputExtPanelVM.class, fragment, fragment);
        this.messageSender = messageSender;

        this.fragment = fragment;
        this.listener = listener;

        // Runs after the fields are assigned; the callbacks it registers reach listener, fragment
        // and messageSender only later, when a tile is tapped.
        setupPanel(sessionType, isGameScreenshotMessage, binding);
    }

    private void setupPanel(int sessionType, boolean isGameScreenshotMessage,
        ImLayoutMessageInputExtPanelBinding binding) {
        Context context = binding.recyclerView.getContext();
        // Four columns match the most tiles that can be added: with sessionType 1 and the
        // screenshot flag set there are 4 tiles in one row, otherwise 2 or 3.
        binding.recyclerView.setLayoutManager(new GridLayoutManager(context, 4));

        MultiTypeHolderFactory factory = new MultiTypeHolderFactory();
        // The callback given here is what ExtOptionViewHolder later gets from getListener and
        // calls with the clicked ExtOptionItem.
        factory.register(0, ExtOptionViewHolder.LAYOUT_RES, ExtOptionViewHolder.class,
            new ServiceResultCallback<ExtOptionItem>() {
                @Override
                public void onSuccess(ExtOptionItem extOptionItem) {
                    // A type with no case here does nothing on click.
                    switch (extOptionItem.type) {
                        case ExtOptionItem.TYPE_ALBUM:
                            pickAlbumImage();
                            break;
                        case ExtOptionItem.TYPE_CAMERA:
                            takePhoto();
                            break;
                        case ExtOptionItem.TYPE_GAME:
                            triggerGameAction();
                            break;
                        case ExtOptionItem.TYPE_EXTRA_THREE:
                            triggerExtraAction();
                            break;
                        case ExtOptionItem.TYPE_SCREENSHOT:
                            sendScreenshot();
                            break;
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });

        // Cleared first so the list holds only the tiles chosen in this call.
        options.clear();
        options.add(new ExtOptionItem(ExtOptionItem.TYPE_ALBUM, "相册", R.drawable.cg_more_picture_icon));
        options.add(new ExtOptionItem(ExtOptionItem.TYPE_CAMERA, "拍摄", R.drawable.cg_more_camera_icon));
        if (sessionType == 1) {
            options.add(new ExtOptionItem(ExtOptionItem.TYPE_GAME, "开黑", R.drawable.cg_inputbar_icon_game));
        }
        if (isGameScreenshotMessage) {
            options.add(new ExtOptionItem(ExtOptionItem.TYPE_SCREENSHOT, "游戏截图",
                R.drawable.cg_inputbar_icon_screenshot));
        }
        // Built after the list is filled, so the adapter starts with the final tiles.
        adapter = new ReplyAdapter(context, options, factory);

        binding.recyclerView.setAdapter(adapter);
    }

    public void onVisibilityChanged(boolean visibility) {

    }

    public void togglePanel() {
        // The view model flips its stored shown state; an unset state counts as hidden.
        this.getViewModel().togglePanel();
    }

    public void triggerExtraAction() {
        if (listener != null) {
            listener.onExtraAction();
        }
    }

    public void triggerGameAction() {
        if (listener != null) {
            listener.onGameAction();
        }
    }

    public void pickAlbumImage() {
        // The picker's callback gets a MessageInfo and file data pair built on top of the
        // listener's MessageInfo.
        MessageMediaUtil.pickAllMedia(fragment, listener.getMessageInfo(), (pair) -> {
            this.sendPickedMessage(pair);
        });
    }

    private void sendPickedMessage(Pair<MessageInfo, MessageFileData> pair) {
        if (messageSender != null) {

            // Only the MessageInfo half is sent, with null as the second argument.
            messageSender.sendMessage(pair.first, null);
        }
    }

    public void takePhoto() {
        // Same flow as pickAlbumImage but through pickImages; the camera tile routes here.
        MessageMediaUtil.pickImages(fragment, listener.getMessageInfo(), (pair) -> {
            this.sendCapturedMessage(pair);
        });
    }

    private void sendCapturedMessage(Pair<MessageInfo, MessageFileData> pair) {
        if (messageSender != null) {
            messageSender.sendMessage(pair.first, null);
        }
    }

    public void sendScreenshot() {
        // Asynchronous: the message is built and sent only in onSuccess, and a failure only shows
        // a toast.
        ServiceLocator.getCloudGameService().requestMediaItem(new ServiceResultCallback<MediaItem>() {
            @Override
            public void onSuccess(MediaItem mediaItem) {
                List<String> list = new ArrayList<>();
                // One URL, paired by position with the single Item built below.
                list.add(mediaItem.url);
                List<Item> items = new ArrayList<>();
                // The MediaItem's hashCode is used as the item id and the type is fixed to PNG;
                // size, width and height come from the MediaItem.
                Item item = Item.make(mediaItem.hashCode(), MimeType.PNG.toString(), mediaItem.size, 0,
                    mediaItem.width, mediaItem.height);
                items.add(item);
                // Each pair delivered to this callback is passed to sendResult and sent like a
                // picked image.
                MessageMediaUtil.buildMessagesFromPaths(items, list, new ValueCallback<Pair<MessageInfo, MessageFileData>>() {
                    @Override
                    public void onReceiveValue(Pair<MessageInfo, MessageFileData> pair) {
                        sendResult(pair);
                    }

                    public void sendResult(Pair<MessageInfo, MessageFileData> pair) {
                        if (messageSender != null) {
                            messageSender.sendMessage(pair.first, null);
                        }
                    }
                }, null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The toast shows only the numeric error code; errorMessage is not displayed.
                ToastUtils.showAppShortToast("截图失败:" + errorCode);
            }
        });
    }

    public interface ExtPanelListener {

        void onExtraAction();

        void onGameAction();

        MessageInfo getMessageInfo();
    }

    /**
     * A tile's data: type selects the branch in the factory callback, and title and iconRes are
     * what the holder shows.
     */
    public static class ExtOptionItem {

        public static final int TYPE_ALBUM = 0;
        public static final int TYPE_CAMERA = 1;
        public static final int TYPE_GAME = 2;
        public static final int TYPE_EXTRA_THREE = 3;
        public static final int TYPE_SCREENSHOT = 4;

        public int type;
        public String title;
        public int iconRes;

        public ExtOptionItem(int type, String title, int iconRes) {
            this.type = type;
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    /**
     * Holder for one tile, registered as view type 0 with the factory.
     */
    public static class ExtOptionViewHolder extends BaseViewHolder {
        public static final int LAYOUT_RES = R.layout.im_viewholder_ext_option;
        private TextView titleView;
        private ImageView iconView;

        @Override
        public void onItemSelected(Object data) {
            // Casts without a check, so the adapter's data for this view type must be
            // ExtOptionItem.
            bindItem((ExtOptionItem)data);
        }

        public ExtOptionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.tv_ext);
            iconView = (ImageView)itemView.findViewById(R.id.iv_ext_icon);
        }

        public void bindItem(ExtOptionItem item) {
            // Calls the base version directly; calling this class's onItemSelected here would
            // recurse back into bindItem.
            super.onItemSelected(item);

            titleView.setText(item.title);
            iconView.setImageResource(item.iconRes);

            // Set again on every bind, so a recycled holder's click reports the item it is bound
            // to now, not an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the holder's listener is not a ServiceResultCallback, the click is
                    // ignored.
                    if (getListener() instanceof ServiceResultCallback) {
                        ((ServiceResultCallback)getListener()).onSuccess(item);
                    }
                }
            });
        }
    }
}
