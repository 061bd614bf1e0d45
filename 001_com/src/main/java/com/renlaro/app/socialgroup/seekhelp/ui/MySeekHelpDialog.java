/*
 * Shows the detail of the user's own help request inside a match-parent frame with a mask colour,
 * built on a fragment page. open() puts the help and game ids into the route bundle. Once the view
 * exists, loadHelpDetail reads them back and fetches the detail. showHelp fills the text, images
 * and helper avatars and stores the result in mySeekHelp for the click handlers. Resolve and
 * delete each confirm through a dialog and call SeekHelpApi; on success they log a stat event,
 * show a toast and navigate back. A help that no longer exists clears the saved help id for the
 * game and reopens the seek-help dialog.
 */
package com.renlaro.app.socialgroup.seekhelp.ui;

import com.renlaro.app.socialgroup.R;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.SeekHelpManager;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.uikit.container.SizeLimitLinearLayout;
import com.renlaro.app.libraries.uikit.container.WidthHeightRadioFrameLayout;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.previewer.PreViewItem;
import com.renlaro.app.socialgroup.seekhelp.model.api.SeekHelpApi;
import com.renlaro.app.socialgroup.seekhelp.model.entity.MySeekHelp;
import com.renlaro.app.socialgroup.seekhelp.ui.widget.SeekHelpUserAvatarListLayout;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 我要求助详情弹窗
 */
public class MySeekHelpDialog extends BaseBizRootViewFragment {

    private static final Navigation.PageRoute PAGE_ROUTE = new Navigation.PageRoute("myseekhelpdialog", "我要求助", MySeekHelpDialog.class.getName());

    /**
     * Keys "help_id" and "gameId" must match those read in loadHelpDetail.
     */
    public static void open(long gameId, long helpId) {
        // Both ids are stored as longs, so gameId is widened here and read back with
        // BundleUtils.getLong.
        Bundle bundle = new Bundle();
        bundle.putLong("help_id", helpId);
        bundle.putLong("gameId", gameId);
        PAGE_ROUTE.createActionWithParams(bundle).jumpTo();
    }

    /**
     * Takes the clicked view only to fit the listener shape; Navigation.goBack leaves this page,
     * which closes the dialog.
     */
    private static void closeDialog(View v) {
        Navigation.goBack();
    }

    /**
     * The view fields below are bound in createContentView from whichever layout was inflated.
     */
    ImageView closeButton;
    TextView contentText;
    // 帖子带图
    View imageLayout;
    ImageLoadView singleImage;
    LinearLayout multiImageLayout;
    ImageLoadView image1;
    ImageLoadView image2;
    ImageLoadView image3;
    ImageLoadView image4;
    TextView imageCountText;
    WidthHeightRadioFrameLayout image4Container;

    // 求助中
    View seekHelpLayout;
    /**
     * These three stay null in portrait, because only the landscape branch looks them up.
     */
    SeekHelpUserAvatarListLayout avatarListLayout;
    TextView seekHelpNumText;

    TextView resolvedButton;
    TextView deleteButton;

    // 传入参数
    long helpId;

    // 服务数据
    MySeekHelp mySeekHelp;

    // 新增数据
    List<ImageView> previewImages;
    /**
     * Read from the extras in loadHelpDetail and sent with each stat event.
     */
    private long gameId;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated dialog is wrapped in this match-parent frame with a mask colour, so it sits
        // over a dimmed backdrop.
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setBackgroundResource(R.color.color_mask_2);
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        frameLayout.setLayoutParams(params);

        View view;
        // Portrait inflates a height-capped layout without the helper section; landscape inflates
        // the layout that has it and binds those three views.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = inflater.inflate(R.layout.dialog_my_seekhelp_portrait, container, false);
            SizeLimitLinearLayout sizeLimitLinearLayout = (SizeLimitLinearLayout) view;
            // Caps the dialog at 70% of screen height; a 2000 px screen gives 1400 px.
            sizeLimitLinearLayout.setMaxHeight((int) (DensityUtil.getScreenHeight() * .7f));
        } else {
            view = inflater.inflate(R.layout.dialog_my_seekhelp, container, false);

            seekHelpLayout = view.findViewById(R.id.seekhelp_layout);
            avatarListLayout = (SeekHelpUserAvatarListLayout) view.findViewById(R.id.avatarlist_layout);
            seekHelpNumText = (TextView) view.findViewById(R.id.tv_seekhelp_num);
        }

        frameLayout.addView(view);

        // These ids must exist in both layouts, because the lookups run for either orientation and
        // the listeners set later use the results.
        closeButton = view.findViewById(R.id.btn_close);

        contentText = view.findViewById(R.id.tv_content);

        imageLayout = view.findViewById(R.id.layout_img);
        singleImage = view.findViewById(R.id.iv_oneimg);
        image1 = view.findViewById(R.id.iv_image1);
        image2 = view.findViewById(R.id.iv_image2);
        image3 = view.findViewById(R.id.iv_image3);
        image4 = view.findViewById(R.id.iv_image4);
        imageCountText = view.findViewById(R.id.tv_image_count);
        image4Container = view.findViewById(R.id.image4_container);
        multiImageLayout = view.findViewById(R.id.layout_multiimg);

        resolvedButton = view.findViewById(R.id.btn_resolved);
        deleteButton = view.findViewById(R.id.btn_delete);

        return frameLayout;
    }

    @Override
    public void onContentViewCreated() {
        // Starts the detail request before wiring listeners; the image listeners read mySeekHelp
        // only when clicked, so showHelp must have run by then.
        loadHelpDetail();

        initClickListeners();
    }

    private void initClickListeners() {
        closeButton.setOnClickListener((v) -> closeDialog(v));

        singleImage.setOnClickListener(new View.OnClickListener() {
            // Built on the first click and then reused, so it reflects the data present at that
            // first click.
            ArrayList<PreViewItem> previewItems;

            @Override
            public void onClick(View v) {
                if (null == previewItems) {
                    previewItems = new ArrayList<>(1);
                    // singleImage is only made visible when there is exactly one URL, so index 0
                    // is that image.
                    previewItems.add(new PreViewItem(mySeekHelp.msg.urls.get(0).path));
                }
                MediaPreviewer.openFromView(previewItems, 0, v, null);
            }
        });

        View.OnClickListener multiImageClickListener = new View.OnClickListener() {
            ArrayList<PreViewItem> previewItems;

            @Override
            public void onClick(View v) {
                // Maps the clicked thumbnail to its start index in the preview; image3 opens at 2,
                // and any other view falls back to 0.
                int pos = 0;
                if (v == image1) {
                    pos = 0;
                } else if (v == image2) {
                    pos = 1;
                } else if (v == image3) {
                    pos = 2;
                } else if (v == image4) {
                    pos = 3;
                }

                if (null == previewItems) {
                    previewItems = new ArrayList<>(mySeekHelp.msg.urls.size());
                    for (int i = 0; i < mySeekHelp.msg.urls.size(); i++) {
                        previewItems.add(new PreViewItem(mySeekHelp.msg.urls.get(i).path));
                    }
                }

                // showHelp pads previewImages to the URL count, so each preview item has a
                // matching view.
                MediaPreviewer.openFromViews(previewItems, pos, previewImages, null);
            }
        };
        image1.setOnClickListener(multiImageClickListener);
        image2.setOnClickListener(multiImageClickListener);
        image3.setOnClickListener(multiImageClickListener);
        image4.setOnClickListener(multiImageClickListener);

        // Skipped in portrait, where the layout has no helper count.
        if (null != seekHelpNumText) {
            seekHelpNumText.setOnClickListener((v) -> viewHelpUser(v));
        }

        resolvedButton.setOnClickListener((v) -> onResolveClicked(v));
        deleteButton.setOnClickListener((v) -> onDeleteClicked(v));
    }

    private void viewHelpUser(View v) {
        // Leaves this page through the close handler first, then opens the chat with the first
        // helper, whose id is passed as a string targetId.
        closeButton.callOnClick();
        Navigation.jumpToRouteWithParams(PageType.imMessageListPage, new BundleBuilder().putString("targetId", String.valueOf(mySeekHelp.helpUsers.get(0).userId)).getBundle());
    }

    private void onResolveClicked(View v) {
        // The stat event is sent on every click, before any confirmation, with gameId and helpId.
        BizLogBuilder.map("ingame_help_solve").putValue("game_id", gameId).putValue("k1", helpId).commitAsync();

        // With helpers present, resolution goes through ResolveHelpDialog, which receives the
        // loaded data, and cancelling it also leaves this page. Otherwise a plain confirm dialog
        // is shown.
        if (null != mySeekHelp && null != mySeekHelp.helpUsers && mySeekHelp.helpUsers.size() > 0) {
            // 有人帮助时
            ResolveHelpDialog resolveHelpDialog = new ResolveHelpDialog(getContext(), gameId, helpId, mySeekHelp);
            resolveHelpDialog.setOnCancelListener((dialog) -> onResolveCancelled(dialog));
            resolveHelpDialog.show();
        } else {
            // 无人帮助时
            MessageDialog messageDialog = new MessageDialog(getContext());
            messageDialog.setSubContent("求助是否已解决？", true)
                    .setCancelText("取消")
                    .setConfirmText("已解决")
                    .setCancelListener((view) -> cancelResolve(messageDialog, view))
                    .setConfirmListener((view) -> confirmResolve(messageDialog, view));
            messageDialog.show();
        }
    }

    /**
     * Static because it only navigates: cancelling the resolve dialog closes this page as well.
     */
    private static void onResolveCancelled(DialogInterface dialog) {
        Navigation.goBack();
    }

    private static void cancelResolve(MessageDialog messageDialog, View view) {
        messageDialog.dismiss();
    }

    private void confirmResolve(MessageDialog messageDialog, View v) {
        // On success the stat is logged, the confirm dialog is dismissed and this page is left. On
        // failure only the server message is shown, and the confirm dialog stays open for another
        // try.
        SeekHelpApi.markUnresolved(helpId, new DataResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                BizLogBuilder.map("ingame_help_solve_me").putValue("game_id", gameId).putValue("k1", helpId).commitAsync();
                ToastUtils.showAppShortToast("求助已解决");
                messageDialog.dismiss();
                Navigation.goBack();
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtils.showAppShortToast(msg);
            }
        });
    }

    private void onDeleteClicked(View v) {
        MessageDialog messageDialog = new MessageDialog(getContext());
        // Nothing is sent until the user confirms; cancel only dismisses the dialog.
        messageDialog.setSubContent("是否确定删除求助？\n其他人将无法继续帮助你", true)
                .setCancelText("取消")
                .setConfirmText("删除求助")
                .setCancelListener((view) -> cancelDelete(messageDialog, view))
                .setConfirmListener((view) -> confirmDelete(messageDialog, view));
        messageDialog.show();


    }

    private static void cancelDelete(MessageDialog messageDialog, View view) {
        messageDialog.dismiss();
    }

    private void confirmDelete(MessageDialog messageDialog, View v) {
        // Same flow as confirmResolve: success logs ingame_help_del, shows a toast, dismisses and
        // goes back; failure shows the message and keeps the dialog open.
        SeekHelpApi.deleteSeekHelp(helpId, new DataResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                BizLogBuilder.map("ingame_help_del").putValue("game_id", gameId).putValue("k1", helpId).commitAsync();
                ToastUtils.showAppShortToast("求助已删除");
                messageDialog.dismiss();
                Navigation.goBack();
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtils.showAppShortToast(msg);
            }
        });
    }

    private void loadHelpDetail() {
        // Both ids are kept in fields for the stat events and the failure path.
        helpId = BundleUtils.getLong(getExtras(), "help_id");
        gameId = BundleUtils.getLong(getExtras(), "gameId");

        // 获取详情
        SeekHelpApi.fetchSeekHelpDetail(helpId, new DataResultCallback<MySeekHelp>() {
            @Override
            public void onSuccess(MySeekHelp data) {
                // A reply with no data or no msg is routed to onFailure with the not-found code,
                // so both cases share one path.
                if (null == data || null == data.msg) {
                    onFailure("4009101", "该求助不存在");
                } else {
                    showHelp(data);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // Matches by substring, so any code containing 4009101 counts. The stale help id
                // is dropped for this game, listeners of social_group_my_seekhelp_deleted are
                // notified, and the seek-help dialog is reopened so the user can start a new
                // request.
                if (code.contains("4009101")) {
                    ToastUtils.showAppShortToast("上一次的求助已失效，请重新发起新求助");

                    SeekHelpManager.getInstance().removeHelpId(gameId);
                    Framework.getInstance().getNavigator().postNotification(
                            FrameworkNotification.create("social_group_my_seekhelp_deleted", null));
                    SeekHelpManager.getInstance().showSeekHelpDialog(gameId);
                } else {
                    ToastUtils.showAppShortToast(msg);
                }
                // Every failure leaves this page, whether or not it is the not-found case.
                Navigation.goBack();
            }
        });
    }

    private void showHelp(MySeekHelp data) {
        // Stored before any view work, so the click handlers can read the URLs and helpers.
        mySeekHelp = data;
        contentText.setText(data.msg.content);

        // 图片求助
        if (null != data.msg.urls && data.msg.urls.size() > 0) {
            // 有图片
            imageLayout.setVisibility(View.VISIBLE);
            if (data.msg.urls.size() == 1) {
                // 一张图
                multiImageLayout.setVisibility(View.GONE);
                singleImage.setVisibility(View.VISIBLE);

                int oldHeight = singleImage.getLayoutParams().height;
                // Keeps the layout height and scales the width by the image aspect ratio; height
                // 300 with a 600x400 image gives width 300 / 400 * 600 = 450.
                singleImage.getLayoutParams().width = (int) ((float) oldHeight / data.msg.urls.get(0).height * data.msg.urls.get(0).width);
                ImageLoadHelper.loadImage(singleImage, data.msg.urls.get(0).path);
            } else if (data.msg.urls.size() > 1) {
                // 多张图
                singleImage.setVisibility(View.GONE);
                multiImageLayout.setVisibility(View.VISIBLE);

                // Rebuilt on each call with the four thumbnails in order, so for the first four
                // images its index matches the URL index.
                previewImages = new ArrayList<>();
                previewImages.add(image1);
                previewImages.add(image2);
                previewImages.add(image3);
                previewImages.add(image4);

                // image2, image3 and image4 are shown as the count reaches 2, 3 and 4; image4 is
                // shown through its container.
                if (data.msg.urls.size() >= 2) {
                    image2.setVisibility(View.VISIBLE);
                }

                if (data.msg.urls.size() >= 3) {
                    image3.setVisibility(View.VISIBLE);
                }

                if (data.msg.urls.size() >= 4) {
                    image4Container.setVisibility(View.VISIBLE);
                }

                // Past four, image4 is repeated once per extra URL so previewImages matches the
                // URL count; 6 URLs give four thumbnails, two extra image4 entries and the text
                // +2.
                if (data.msg.urls.size() > 4) {
                    for (int i = 0; i < data.msg.urls.size() - 4; i++) {
                        previewImages.add(image4);
                    }
                    imageCountText.setText("+" + (data.msg.urls.size() - 4));
                }

                // Loads at most four thumbnails; extra URLs are reached only through the preview.
                for (int i = 0; i < data.msg.urls.size() && i < 4; i++) {
                    ImageLoadHelper.loadImage(previewImages.get(i), data.msg.urls.get(i).path);
                }
            }
        } else {
            // 无图片
            imageLayout.setVisibility(View.GONE);
        }

        // seekHelpLayout is only bound in landscape, so portrait skips the helper section.
        if (null != seekHelpLayout) {
            if (data.helpUsers.size() > 0) {
                seekHelpLayout.setVisibility(View.VISIBLE);
                avatarListLayout.setAvatars(data.helpUsers);
                // With 3 helpers the text reads 已有 3 人为你解答.
                seekHelpNumText.setText(String.format("已有 %d 人为你解答", data.helpUsers.size()));
            } else {
                seekHelpLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Class getFragmentClass() {
        return null;
    }

}
