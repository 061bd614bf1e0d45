/*
 * Shows a help-request form as a full-screen masked page: a description capped at maxLength, and a
 * horizontal strip of up to nine images that starts with a game screenshot fetched on open and
 * grows through the image picker. Confirm uploads each image whose path does not start with
 * "http", one at a time. It writes each returned url back into that adapter entry, and only after
 * all uploads succeed does it publish the description and images through SeekHelpApi with gameId.
 * The adapter model is the shared state: the picker, the close buttons and the uploads all read or
 * edit it, and the add button's visibility is recomputed after these changes.
 */
package com.renlaro.app.socialgroup.seekhelp.ui;

import com.renlaro.app.socialgroup.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrador.genericframework.basic.IResultListener;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.TextLengthUtil;
import com.renlaro.app.businessbase.ui.dialog.LoadingDialog;
import com.renlaro.app.imagepicker.ImagePicker;
import com.renlaro.app.imagepicker.MimeType;
import com.renlaro.app.imagepicker.internal.entity.Item;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ImagePickerEngine;
import com.renlaro.app.libraries.channel.UriUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.uikit.recyclerview.ColorDividerDrawable;
import com.renlaro.app.libraries.uikit.recyclerview.DividerItemDecoration;
import com.renlaro.app.model.media.MediaItem;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.previewer.PreViewItem;
import com.renlaro.app.socialgroup.seekhelp.model.api.SeekHelpApi;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.messageinfo.MultiContentImage;
import com.renlaro.messageapi.FileTransferCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我要求助对话框
 */
public class PostHelpDialog extends BaseBizRootViewFragment {
    /**
     * Route used by launch(); the page is opened through Navigation, and the caller's listener is
     * attached to the action built from this route.
     */
    private static final Navigation.PageRoute destination = new Navigation.PageRoute("posthelpdialog", "我要求助", PostHelpDialog.class.getName());
    EditText descriptionEdit;
    TextView lengthTips;
    ImageView addImageButton;
    RecyclerView imageList;
    TextView cancelButton;
    TextView confirmButton;
    ReplyAdapter imageAdapter;
    /**
     * Limit passed to TextLengthUtil's input filter; lengthTips shows a count from the same
     * TextLengthUtil, so the two agree on what counts as a character.
     */
    int maxLength = 300;
    long gameId;

    /**
     * Path of the screenshot from requestScreenshot. It keeps the original value even after an
     * upload rewrites the model entry to a url, so onDestroy can still delete that file.
     */
    String imagePath;
    /**
     * Kept as a field so onDestroy can unregister the same instance.
     */
    RecyclerView.AdapterDataObserver adapterObserver;

    /**
     * Packs gameId into the extras that initImageList reads back, and attaches callback to the
     * navigation action before jumping to the page.
     */
    public static void launch(long gameId, IResultListener callback) {
        Bundle b = new Bundle();
        b.putLong("gameId", gameId);
        Navigation.Action a = destination.createActionWithParams(b);
        a.setResultListener(callback);
        a.jumpTo();
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A mask-coloured FrameLayout fills the screen and the inflated form sits inside it,
        // giving the page its dialog look.
        FrameLayout rootView = new FrameLayout(getContext());
        rootView.setBackgroundResource(R.color.color_mask_2);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View contentView = inflater.inflate(R.layout.dialog_post_help, container, false);
        descriptionEdit = (EditText) contentView.findViewById(R.id.et_label_name);
        lengthTips = (TextView) contentView.findViewById(R.id.textlenght_tips);
        addImageButton = (ImageView) contentView.findViewById(R.id.iv_addimg);
        imageList = (RecyclerView) contentView.findViewById(R.id.images);
        cancelButton = (TextView) contentView.findViewById(R.id.btn_cancel);
        confirmButton = (TextView) contentView.findViewById(R.id.btn_confirm);

        rootView.addView(contentView);
        return rootView;
    }

    @Override
    public void onContentViewCreated() {
        // Limits typed input to maxLength as counted by TextLengthUtil; must run before the user
        // can type.
        descriptionEdit.setFilters(new InputFilter[] { TextLengthUtil.createLengthFilter(maxLength) });
        initImageList();
        initListeners();
    }

    private void initImageList() {
        // gameId comes from the extras that launch() wrote, or a link's text parameter. It is read
        // here rather than in createContentView.
        gameId = BundleUtils.getLong(getExtras(), "gameId");

        // Single view type 0. The listener registered here is the one ImgViewHolder.onCloseClick
        // calls after removing an image, so the add button is re-checked.
        cn.gardero.hradapter.viewholder.MultiTypeHolderFactory factory = new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<>();
        factory.register(0, ImgViewHolder.layoutRes, ImgViewHolder.class, (View.OnClickListener) view -> updateAddButtonVisibility(view));
        // Starts empty; requestScreenshot later appends the first image from a callback.
        imageAdapter = new ReplyAdapter<>(getContext(), new ArrayList(), factory);
        imageList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        imageList.addItemDecoration(new DividerItemDecoration(new ColorDividerDrawable(
                getContext().getResources().getColor(R.color.transparent),
                DensityUtil.dpToPx(getContext(), 4), 1), false, false));
        // A 12dp-wide blank footer pads the end of the horizontal strip. It is counted by
        // getItemCount, which is why pickImages adds getFooterCount back.
        View footerView = new View(getContext());
        footerView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(getContext(), 12), 1));
        imageAdapter.addFooterView(footerView);
        imageList.setAdapter(imageAdapter);
        // Re-checks the add button whenever the adapter reports a full data change, comparing
        // getItemCount with 9.
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                addImageButton.setVisibility(imageAdapter.getItemCount() < 9 ? View.VISIBLE : View.GONE);
            }
        };
        imageAdapter.registerAdapterDataObserver(adapterObserver);


        // Runs last because it needs imageAdapter to exist; the screenshot arrives later and is
        // appended with addItem.
        requestScreenshot();
    }

    /**
     * Target of the ImgViewHolder listener; the view argument is ignored and only the adapter's
     * current count decides visibility.
     */
    private void updateAddButtonVisibility(View view) {
        addImageButton.setVisibility(imageAdapter.getItemCount() < 9 ? View.VISIBLE : View.GONE);
    }

    private void initListeners() {
        addImageButton.setOnClickListener(view -> pickImages(view));
        cancelButton.setOnClickListener(view -> onCancelClick(view));
        confirmButton.setOnClickListener(view -> onConfirmClick(view));

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled and clickable only while the counted length is above zero, so
                // a description that is empty, or has been deleted back to empty, cannot be
                // submitted.
                int textLength = TextLengthUtil.getTextLength(s);
                lengthTips.setText(String.format("%s", textLength));
                if (textLength > 0) {
                    confirmButton.setEnabled(true);
                    confirmButton.setClickable(true);
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Example: with the screenshot plus two picked images and one footer, getItemCount is 4, so
     * the picker allows 9 - 4 + 1 = 6 more, for a total of nine images.
     */
    private void pickImages(View view) {
        // at most 9 images in total; the footer view is not an image
        ImagePicker.from(this).mimeTypes(MimeType.ofImage(), false)
                       .capture(false)
                       .countable(true)
                       .maxSelectable(9 - imageAdapter.getItemCount() + imageAdapter.getFooterCount())
                       .thumbnailScale(0.85f)
                       .imageEngine(new ImagePickerEngine())
                       .setResultCallback(intent -> handlePickedImages(intent))
                       .requestCode(255);
    }

    /**
     * Converts each picked Item to a MultiContentImage holding its file path, width and height. A
     * null or empty result changes nothing.
     */
    private void handlePickedImages(Intent intent) {
        List<Item> items = ImagePicker.obtainItemResult(intent);
        if (items != null && items.size() > 0) {
            List<MultiContentImage> imageList = new ArrayList<>(items.size());
            for (Item item : items) {
                imageList.add(new MultiContentImage(UriUtils.getFilePath(getContext(), item.getUri()), item.getWidth(), item.getHeight()));
            }
            // New images go after the existing ones, and the add-button check is repeated
            // explicitly afterwards.
            imageAdapter.addAllItems(imageList);
            addImageButton.setVisibility(imageAdapter.getItemCount() < 9 ? View.VISIBLE : View.GONE);
        }
    }

    private void onCancelClick(View view) {
        Navigation.goBack();

        // The cancel event is logged with gameId after goBack has been requested.
        BizLogBuilder.map("ingame_chat_helpcancel").putValue("game_id", gameId).commitAsync();
    }

    private void onConfirmClick(View view) {
        // Blocks a second tap while the work runs; the failure paths and the success path each
        // make the button clickable again.
        confirmButton.setClickable(false);
        LoadingDialog loading = new LoadingDialog(getContext());
        loading.show();
        uploadImages(imageAdapter.getModel(), new ImageUploadCallback() {
            @Override
            public void onImageUploaded(int index, String url) {
                // index is -1 when no model path equals the uploaded file's path, and then nothing
                // is replaced. Otherwise the local path becomes the url, so publishSeekHelp sends
                // the uploaded address.
                if (index != -1 && index < imageAdapter.getModel().size()) {
                    ((MultiContentImage) imageAdapter.getModel().get(index)).path = url;
                }
            }

            @Override
            public void onImageFailed(int index) {
                // The chain stops at the first failure and confirm becomes tappable again. On a
                // retry, entries already rewritten to urls are skipped if those urls start with
                // "http".
                ToastUtils.showAppShortToast("网络异常：图片上传失败");
                loading.dismiss();
                confirmButton.setClickable(true);
            }

            @Override
            public void onAllUploaded() {
                // The description is read only now, after uploads, and the model is sent with its
                // rewritten paths; the second argument is an empty string.
                SeekHelpApi.publishSeekHelp(gameId, "", descriptionEdit.getText().toString(), imageAdapter.getModel(), new DataResultCallback<Long>() {
                    @Override
                    public void onSuccess(Long helpId) {
                        confirmButton.setClickable(true);
                        // The new help id is set as the page result under "help_id" before the
                        // page is left.
                        setResult(new BundleBuilder().putLong("help_id", helpId).getBundle());
                        ToastUtils.showAppShortToast("求助已发布");

                        BizLogBuilder.map("ingame_chat_helpsuc")
                            .putValue("game_id", gameId)
                            .commitAsync();
                        loading.dismiss();
                        Navigation.goBack();
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        confirmButton.setClickable(true);
                        ToastUtils.showAppShortToast(message);
                        loading.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Asks the cloud game service for a media item. On success it becomes a strip entry and its
     * url is remembered in imagePath; on error only a toast and a warning log happen, and no
     * screenshot is added.
     */
    private void requestScreenshot() {
        ServiceLocator.getCloudGameService()
            .requestMediaItem(new ServiceResultCallback<MediaItem>() {
                @Override
                public void onSuccess(MediaItem item) {
                    imagePath = item.url;
                    MultiContentImage image = new MultiContentImage(imagePath, item.width, item.height);
                    imageAdapter.addItem(image);
                }

                @Override
                public void onError(int errorCode, String errorInfo) {
                    ToastUtils.showAppShortToast("游戏截图失败:" + errorCode);
                    LogFacade.warnObject(("generateImgPath onResultFail " + errorCode), errorInfo);
                }
            });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the observer registered in initImageList.
        imageAdapter.unregisterAdapterDataObserver(adapterObserver);
        // Deletes only the screenshot file; images from the picker are left alone, and nothing is
        // deleted when no screenshot arrived.
        if (!TextUtils.isEmpty(imagePath)) {
            new File(imagePath).delete();
        }
    }

    private void uploadImages(List<MultiContentImage> model, ImageUploadCallback callback) {
        // only local files need uploading; remote images keep their url
        final List<File> files = new ArrayList<>();
        for (MultiContentImage image : model) {
            if (image.path.indexOf("http") != 0) {
                files.add(new File(image.path));
            }
        }

        if (files.size() == 0) {
            callback.onAllUploaded();
            return;
        }

        final Iterator<File> iterator = files.iterator();
        // A one-element array so the anonymous callbacks in uploadNext can increment the shared
        // success count.
        final int[] uploadedCount = new int[] { 0 };
        uploadNext(files, iterator, uploadedCount, model, callback);
    }

    // uploads the files one after another, stopping at the first failure
    private void uploadNext(List<File> files,
                            Iterator<File> iterator,
                            int[] uploadedCount,
                            List<MultiContentImage> model,
                            ImageUploadCallback callback) {
        // iterator.next() runs before the upload starts, so the iterator advances once per upload.
        // The next upload starts only inside onUploadSuccess, which keeps uploads one at a time.
        MessageCenter.getInstance().uploadFile(iterator.next(), new FileTransferCallback() {
            @Override
            public void onFileReady(File file, String url, String error) {
                // onFileReady is reported as a failure for that model index, and no later file is
                // started.
                callback.onImageFailed(indexOfImage(model, file));
            }

            @Override
            public void onUploadSuccess(File file, String url, long duration) {
                uploadedCount[0]++;
                callback.onImageUploaded(indexOfImage(model, file), url);
                // Completion is decided by the count: with three files, the third success makes
                // the count 3 and triggers onAllUploaded.
                if (uploadedCount[0] == files.size()) {
                    callback.onAllUploaded();
                } else if (iterator.hasNext()) {
                    uploadNext(files, iterator, uploadedCount, model, callback);
                }
            }

            @Override
            public void onProgress(File file, long totalBytes, long uploadedBytes, long percentage) {

            }
        });
    }

    /**
     * Linear search by exact path that returns the first match. If the same path appears twice,
     * the first entry is rewritten on its upload, and the second is found on the next one.
     */
    private int indexOfImage(List<MultiContentImage> model, File file) {
        for (int i = 0; i < model.size(); i++) {
            if (model.get(i).path.equals(file.getPath())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Class getFragmentClass() {
        return null;
    }

    /**
     * Contract between onConfirmClick and the upload chain: a success per file with its model
     * index, a failure that ends the chain, and one completion call.
     */
    interface ImageUploadCallback {
        public void onImageUploaded(int index, String url);

        public void onImageFailed(int index);

        public void onAllUploaded();
    }

    /**
     * Binds a MultiContentImage to a thumbnail with a close button; its listener is the dialog's
     * updateAddButtonVisibility.
     */
    public static class ImgViewHolder extends cn.gardero.hradapter.viewholder.BaseViewHolder {

        public static int layoutRes = R.layout.im_layout_img_item;

        ImageView imageView;
        ImageView closeButton;

        @Override
        public void setData(Object data) {
            bindImage((MultiContentImage) data);
        }

        public ImgViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.img);
            closeButton = (ImageView) itemView.findViewById(R.id.close);

            imageView.setOnClickListener(view -> onImageClick(view));
            closeButton.setOnClickListener(view -> onCloseClick(view));
        }

        /**
         * Opens the previewer over every image in the list, starting at the tapped position.
         */
        private void onImageClick(View v) {
            // getDataList() is cast to ArrayList. The adapter here was built with one, as shown in
            // initImageList.
            ArrayList<MultiContentImage> models = (ArrayList<MultiContentImage>) getDataList();
            ArrayList<PreViewItem> previewItems = new ArrayList<>(models.size());
            for (MultiContentImage image : models) {
                previewItems.add(new PreViewItem(image.path));
            }
            MediaPreviewer.open(previewItems, getItemPosition());
        }

        /**
         * Removes the entry from the data list first, then calls the registered listener so the
         * dialog recounts items for the add button.
         */
        private void onCloseClick(View v) {
            getDataList().remove(getItemPosition());
            ((View.OnClickListener) getListener()).onClick(v);
        }

        /**
         * Stores the item through the base class, then loads img.path into the thumbnail.
         */
        public void bindImage(MultiContentImage img) {
            super.setData(img);
            ImageLoadHelper.loadImage(imageView, img.path);
        }
    }
}
