/*
 * A profile screen loads the signed-in user's basic info and lets the user edit the avatar, both
 * nicknames, gender, birthday, location and signature. onContentViewCreated starts the province
 * list loading on a background executor, then binds the views and click listeners, and then
 * requests the profile. Once the profile arrives, it is cached in userInfo and shown in the rows.
 * Each row click opens a picker or text editor whose result is sent to UserApi, and the row
 * changes only when that call succeeds. Most successful edits also write the new value into
 * userInfo and broadcast the whole object through notifyUserInfoUpdated.
 */
package com.renlaro.app.mine.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.oss.sdk.ClientException;
import cn.gardero.oss.sdk.ServiceException;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.InputTextEditor;
import com.renlaro.app.businessbase.ui.TextLengthUtil;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.ItemSpace;
import com.renlaro.app.businessbase.ui.toolbar.ItemText;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.businessbase.ui.view.OptionNaviView;
import com.renlaro.app.imagepicker.ImagePicker;
import com.renlaro.app.imagepicker.MimeType;
import com.renlaro.app.imagepicker.internal.entity.CaptureStrategy;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AreaDataUtils;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.BridgeDispatcher;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ImagePickerEngine;
import com.renlaro.app.libraries.channel.ImagePickCallback;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.R;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.OssUploader;
import com.renlaro.app.libraries.channel.DateUtils;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.UserApi;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.UploadCallback;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.uikit.picker.AreaPicker;
import com.renlaro.app.libraries.uikit.picker.DatePicker;
import com.renlaro.app.libraries.uikit.picker.SinglePicker;
import com.renlaro.app.libraries.uikit.picker.entity.City;
import com.renlaro.app.libraries.uikit.picker.entity.County;
import com.renlaro.app.libraries.uikit.picker.entity.Province;
import com.renlaro.app.mine.model.entity.UserBasicInfo;
import com.renlaro.messageapi.MessageCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 个人主页
 */

public class ProfilePageFragment extends BaseBizRootViewFragment {

    private Toolbar toolbar;

    private ImageLoadView avatarView;

    private OptionNaviView nickNameView;

    private OptionNaviView nickNameEnView;

    private OptionNaviView genderView;

    private OptionNaviView birthdayView;

    private OptionNaviView locationView;

    private OptionNaviView signatureView;

    /**
     * Null until loadProfile succeeds, and onClick blocks every edit while it is null. Edit
     * callbacks change its fields in place before notifyUserInfoUpdated serializes it, so the
     * broadcast always carries the latest cached values.
     */
    private UserBasicInfo userInfo;

    /**
     * Written by loadProvinces on a background thread, and null until that finishes.
     */
    private ArrayList<Province> provinces;

    private boolean isFirstLoad = true;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container and is returned to the
        // caller, with the container supplying only the layout parameters.
        return inflater.inflate(R.layout.cg_fragment_layout_mine_profilepage, container, false);
    }

    /**
     * Runs on a background thread from onContentViewCreated; until it finishes, provinces stays
     * null, which both the location lookup in loadProfile and editLocation check before use.
     */
    private void loadProvinces() {
        provinces = AreaDataUtils.getProvinces(getContext());
    }

    @Override
    public void onContentViewCreated() {
        // The area data is started first so it loads off the UI thread while the views are bound.
        // loadProfile and editLocation both cope with it not being ready yet.
        AppTaskExecutor.execute(this::loadProvinces);
        // Order matters here: the listeners are set on the fields found in initViews, and
        // loadProfile comes last because its callback writes into those same views.
        initViews();
        initClickListeners();
        loadProfile();
    }

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        avatarView = (ImageLoadView) findViewById(R.id.avatar_iv);
        nickNameView = (OptionNaviView) findViewById(R.id.op_nick_name);
        nickNameEnView = (OptionNaviView) findViewById(R.id.op_nick_name_en);
        genderView = (OptionNaviView) findViewById(R.id.op_gender);
        birthdayView = (OptionNaviView) findViewById(R.id.op_birthday);
        locationView = (OptionNaviView) findViewById(R.id.op_location);
        signatureView = (OptionNaviView) findViewById(R.id.op_signature);
        // The back icon calls the static goBack through a method reference, and its 8dp left
        // padding is converted to pixels for the current density.
        ItemIcon back = new ItemIcon(getContext(), R.drawable.cg_nav_back_icon_new, ProfilePageFragment::goBack);
        back.setPadding(DensityUtil.dpToPx(getContext(), 8.0f), 0, 0, 0);
        // Spacers on both sides of the title centre it, and the trailing transparent icon with no
        // click action mirrors the back icon on the right.
        toolbar.addItem(back)
                .addItem(new ItemSpace(getContext()))
                .addItem(new ItemText(getContext(), "我的个人资料"))
                .addItem(new ItemSpace(getContext()))
                .addItem(new ItemIcon(getContext(), R.color.transparent, null));
    }

    private static void goBack(View view) {
        Navigation.goBack();
    }

    private void initClickListeners() {
        // The fragment itself is the listener for every row, and onClick tells the rows apart by
        // object identity.
        avatarView.setOnClickListener(this);
        nickNameView.setOnClickListener(this);
        nickNameEnView.setOnClickListener(this);
        genderView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        signatureView.setOnClickListener(this);
    }

    /**
     * Fetches the profile once and fills every row from it. On failure, the error is shown and the
     * page closes, because no edit can run without userInfo.
     */
    private void loadProfile() {
        UserApi.getInstance().loadBasicInfo(new DataResultCallback<UserBasicInfo>() {
            @Override
            public void onSuccess(UserBasicInfo data) {
                userInfo = data;
                ImageLoadHelper.loadImage(avatarView, data.avatarUrl);
                nickNameView.setContentText(data.nickname);
                nickNameEnView.setContentText(data.nicknameEn);
                // A genderId of 1 shows the first label, and any other value, including 0, shows
                // the second.
                genderView.setContentText(data.genderId == 1 ? "男" : "女");

                isFirstLoad = false;

                // If the background load has not set provinces yet, AreaDataUtils is asked to load
                // the list itself and hand it to applyLocation. Otherwise the city is looked up
                // directly. In both paths the row stays blank when no city matches the ids.
                if (provinces == null) {
                    AreaDataUtils.loadProvinces(getContext(), list -> applyLocation(data, list));
                } else {
                    City city = AreaDataUtils.findCity(provinces, data.provinceId, data.cityId);
                    if (city != null) {
                        locationView.setContentText(city.getAreaName());
                    }
                }

                // Slashes become dashes so that editBirthday can split the text on "-". For
                // example, a formatted 1990/5/20 is shown as 1990-5-20.
                String birthday = TimeUtils.formatRelativeDate(data.brithdayTime).replace("/", "-");
                birthdayView.setContentText(birthday);
                signatureView.setContentText(data.summary);
            }

            // Does the same lookup as the direct branch, but against the list passed to the load
            // callback rather than the provinces field.
            private void applyLocation(UserBasicInfo data, ArrayList<Province> provinceList) {
                City city = AreaDataUtils.findCity(provinceList, data.provinceId, data.cityId);
                if (city != null) {
                    locationView.setContentText(city.getAreaName());
                }
            }

            @Override
            public void onFailure(String error, String msg) {
                // The server's error key and message are rewritten into display text before the
                // toast.
                ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(error, msg));
                Navigation.goBack();
            }
        });
    }

    /**
     * Lets the user pick or shoot one image, cropped to 750 by 750. The image is shown at once,
     * uploaded as a file, and its resulting URL is then saved to the profile.
     */
    private void pickAvatar() {
        ImagePicker.from(this)
                .mimeTypes(MimeType.ofImage(true), false)
                .countable(false)
                .showSingleMediaType(true)
                .captureStrategy(new CaptureStrategy(true, getContext().getPackageName() + ".file.path.share", "camera"))
                .maxSelectable(1)
                .cropSize(true, 750, 750)
                .thumbnailScale(0.85f)
                .imageEngine(new ImagePickerEngine())
                .showPreview(true)
                .setResultCallback(new ImagePickCallback() {
                    @Override
                    public void OnResult(Intent data) {
                        String path = ImagePicker.obtainPath(data);
                        // The picked file is decoded and shown before any upload starts, so the
                        // avatar changes on screen even if the upload or the server update later
                        // fails.
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        avatarView.setImageBitmap(bitmap);
                        //上传头像
                        OssUploader uploader = new OssUploader(getContext());
                        // On success, the uploader reports the stored object's key and a URL, and
                        // only that URL is passed to updateAvatar.
                        uploader.uploadFileAsync(new File(path), null, new UploadCallback() {
                            @Override
                            public void onSuccess(String objectKey, String url) {
                                UserApi.getInstance().updateAvatar(url, new DataResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean data) {
                                        if (!data) {
                                            ToastUtils.showAppShortToast("头像设置失败");
                                        }
                                        // The cache update and the broadcast run whenever the
                                        // server call returns. A false result only adds the toast
                                        // above.
                                        userInfo.avatarUrl = url;
                                        notifyUserInfoUpdated();

                                        // Other listeners are told that the user with the current
                                        // account uid, passed as a string, has changed. Only the
                                        // avatar and the main nickname edits do this.
                                        MessageCenter.getInstance().notifyUserChanged(String.valueOf(ServiceLocator.getAccountService().getUid()));
                                    }

                                    @Override
                                    public void onFailure(String error, String msg) {
                                        ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(error, msg));
                                    }
                                });
                            }

                            @Override
                            public void onProgress(String objectKey, long currentSize, long totalSize) {

                            }

                            @Override
                            public void onFailure(String objectKey, ClientException e, ServiceException e1) {
                                // The bitmap already shown is left in place, and the user gets
                                // only a toast.
                                ToastUtils.showAppShortToast("头像上传失败，请重试");
                            }
                        });
                    }
                })
                .requestCode(255);
    }

    /**
     * Serializes the whole cached userInfo twice: once for the log and once as the payload of the
     * "updateUserInfo" event. Callers must update the fields before calling it.
     */
    private void notifyUserInfoUpdated() {
        LogFacade.infoObject("userInfo:" + JsonUtils.toJson(userInfo));
        BridgeDispatcher.sendEvent("updateUserInfo", JsonUtils.toJson(userInfo));
    }

    private void editNickName() {
        InputTextEditor.InputTextParams textParams = new InputTextEditor.InputTextParams("昵称", "");
        // The default length filter applies, and the editor opens prefilled with the current
        // nickname.
        textParams.inputFilters = new InputFilter[]{TextLengthUtil.createDefaultFilter()};
        textParams.defaultContent = userInfo.nickname;
        InputTextEditor.launch(textParams, new InputTextEditor.ResultCallback() {
            @Override
            public void onResult(String s) {
                UserApi.getInstance().updateNickname(s, new DataResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        // The row, the cache and both notifications change only after the server
                        // accepts the name. On failure, all of them keep the old value.
                        nickNameView.setContentText(s);
                        userInfo.nickname = s;
                        notifyUserInfoUpdated();
                        MessageCenter.getInstance().notifyUserChanged(String.valueOf(ServiceLocator.getAccountService().getUid()));
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(error, msg));
                    }
                });
            }

            // Empty input sends no update, so the old nickname stays.
            @Override
            public void onEmpty() {

            }
        });
    }

    private void editNickNameEn() {
        InputTextEditor.InputTextParams textParams = new InputTextEditor.InputTextParams("游戏备用昵称", "");
        // Only a hint is shown to the user; the length and single-line filters are the only ones,
        // and they do not restrict characters.
        textParams.tips = "* 仅可使用英文与数字\n* 部分游戏中不支持显示中文，此时游戏会使用你的游戏备用昵称";
        textParams.inputFilters = new InputFilter[]{TextLengthUtil.createDefaultFilter()};
        textParams.defaultContent = userInfo.nicknameEn;
        InputTextEditor.launch(textParams, new InputTextEditor.ResultCallback() {
            @Override
            public void onResult(String s) {
                // Follows the same flow as the main nickname, except that no MessageCenter
                // notification is sent after success.
                UserApi.getInstance().updateNicknameEn(s, new DataResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        nickNameEnView.setContentText(s);
                        userInfo.nicknameEn = s;
                        notifyUserInfoUpdated();
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(error, msg));
                    }

                });
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    private void editGender() {
        // The list order fixes the ids: index 0 is sent as 1 and index 1 as 2.
        List<String> data = new ArrayList<String>();
        data.add("男");
        data.add("女");
        SinglePicker<String> picker = new SinglePicker<String>(getActivity(), data);
        // The wheel wraps around, so scrolling past the last option returns to the first.
        picker.setCyclic(true);

        // A blank row preselects the second option. Otherwise, any text other than the first label
        // also selects index 1; for example, a row showing 男 selects index 0.
        if (TextUtils.isEmpty(genderView.getContentText())) {
            picker.setSelectedIndex(1);
        } else {
            picker.setSelectedIndex(!genderView.getContentText().equals("男") ? 1 : 0);
        }
        picker.setCloseOnOutside(true);
        picker.setGravity(Gravity.CENTER);
        picker.setTitle("性别");
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String s) {
                // The server gender id is the picked index plus one, so the first option maps to 1
                // and the second to 2, matching the display rule in loadProfile.
                UserApi.getInstance().updateGender(index + 1, new DataResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        // The row shows the picked label only after the server call succeeds, and
                        // the cached id is set to the same index plus one.
                        genderView.setContentText(s);
                        userInfo.genderId = index + 1;
                        notifyUserInfoUpdated();
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(error, msg));
                    }
                });
            }
        });
        picker.show();
    }

    private void editBirthday() {
        DatePicker picker = new DatePicker(getActivity());
        // Dates after today cannot be chosen. Calendar.MONTH counts from 0, so adding 1 gives the
        // picker's 1 to 12 months; for example, January is 0 + 1 = 1.
        picker.setRangeEnd(DateUtils.now().get(Calendar.YEAR), DateUtils.now().get(Calendar.MONTH) + 1, DateUtils.now().get(Calendar.DATE));
        // The earliest selectable birthday is 1 January 1910.
        picker.setRangeStart(1910, 1, 1);
        picker.setGravity(Gravity.CENTER);
        if (TextUtils.isEmpty(birthdayView.getContentText())) {
            picker.setSelectedDate(DateUtils.now().get(Calendar.YEAR), DateUtils.now().get(Calendar.MONTH) + 1, DateUtils.now().get(Calendar.DATE));
        } else {
            try {
                // Expects "year-month-day" as written by loadProfile or onDateSelected; a
                // malformed or short value throws, is swallowed, and leaves the picker's own
                // default selected.
                String[] split = birthdayView.getContentText().split("-");
                picker.setSelectedDate(Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(split[2]));
            } catch (Exception e) {
            }
        }
        picker.setTitle("设置生日");
        picker.setCyclic(false);
        picker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String y, String m, String d) {
                // The row text changes before the date is parsed or sent, so it shows the picked
                // date even when the parse or the server update fails.
                birthdayView.setContentText(y + "-" + m + "-" + d);
                // Appending a midnight time lets DateUtils.parse read a full date-time. A null
                // result is logged and stops here without calling the server.
                Date day = DateUtils.parse(y + "-" + m + "-" + d + " 00:00:00");
                if (day == null) {
                    LogFacade.errorObject("日期转换失败");
                    return;
                }
                long time = day.getTime();
                UserApi.getInstance().updateBirthday(time, new DataResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        // The cached birthday millis change only after the server accepts them.
                        userInfo.brithdayTime = time;
                        notifyUserInfoUpdated();
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(error, msg));
                    }
                });

            }
        });
        picker.show();
    }

    private void editLocation() {
        // Clicks are ignored silently until the background province load has finished.
        if (provinces == null) {
            return;
        }
        AreaPicker picker = new AreaPicker(this.getActivity(), provinces);
        // The wheel always opens on this fixed area, not on the user's saved location.
        picker.setSelectedArea("广东", "广州", "海珠");//初始化选中的地区
        picker.setGravity(Gravity.CENTER);
        picker.setTitle("设置所在地");
        picker.setOnAreaSelectedListener(new AreaPicker.OnAreaSelectedListener() {
            @Override
            public void onAreaSelected(final Province province, final City city, final County county) {
                // All three levels must be present, even though only the province and city ids are
                // sent.
                if (province == null || city == null || county == null) {
                    ToastUtils.showAppShortToast("编辑失败");
                    return;
                }
                // The city id is passed first and the province id second.
                UserApi.getInstance().updateUsualLocation(city.getAreaIdInt(), province.getAreaIdInt(), new DataResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        // On success only the row text changes: userInfo is not updated and no
                        // event is sent.
                        locationView.setContentText(city.getName());
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(error, msg));
                    }
                });
            }
        });
        picker.show();
    }

    private void editSignature() {
        InputTextEditor.InputTextParams textParams = new InputTextEditor.InputTextParams("个性签名", "");
        textParams.inputFilters = new InputFilter[]{TextLengthUtil.createDefaultFilter()};
        // A 50-character limit and the warning flag are passed to the editor along with the
        // default length filter.
        textParams.textMaxLen = 50;
        textParams.needWarn = true;
        // When the summary equals this fixed default text, the editor opens empty instead of
        // showing it as editable content.
        if (!"该用户很高冷，还没有个性签名".equals(userInfo.summary)) {
            textParams.defaultContent = userInfo.summary;
        }

        InputTextEditor.launch(textParams, new InputTextEditor.ResultCallback() {
            @Override
            public void onResult(String s) {
                UserApi.getInstance().updateSummary(s, new DataResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        // The row, the cache and the broadcast change only after the server
                        // accepts the new signature.
                        signatureView.setContentText(s);
                        userInfo.summary = s;
                        notifyUserInfoUpdated();
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(error, msg));
                    }
                });
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles every click first, even while the profile is still loading.
        super.onClick(v);
        // Every editor reads or writes userInfo, so all edits wait until loadProfile has set it.
        if (userInfo == null) {
            ToastUtils.showAppShortToast("正在获取个人信息");
            return;
        }
        // The views are compared by identity against the fields bound in initViews. A click on any
        // other view does nothing here.
        if (v == avatarView) {
            pickAvatar();
        } else if (v == nickNameView) {
            editNickName();
        } else if (v == nickNameEnView) {
            editNickNameEn();
        } else if (v == genderView) {
            editGender();
        } else if (v == birthdayView) {
            editBirthday();
        } else if (v == locationView) {
            editLocation();
        } else if (v == signatureView) {
            editSignature();
        }
    }
}
