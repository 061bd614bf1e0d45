/*
 * Collects a new user's avatar, nickname, English name, gender and area, registers them through
 * InitUserInfoApi, and reports the outcome to the previous screen. Nickname edits, English-name
 * edits and area choices all call injectHostContext, which recolors each field's icon and marks
 * the finish button selected only when all four inputs are filled. Tapping finish rechecks the
 * fields with toasts and disables the finish and back buttons. It then either uploads a picked
 * avatar through OssUploader or falls back to a randomly chosen default URL, and submits on a
 * background task. A failure at either step re-enables the buttons on the UI thread; success or
 * the back icon ends the screen through finishWithResult, which delivers a single result.
 */
package com.renlaro.app.account.userprofile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.gardero.oss.sdk.ClientException;
import cn.gardero.oss.sdk.ServiceException;

import com.renlaro.app.account.R;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.imagepicker.MimeType;
import com.renlaro.app.imagepicker.ImagePicker;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.PinyinUtils;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ImagePickerEngine;
import com.renlaro.app.libraries.channel.ImagePickCallback;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.OssUploader;
import com.renlaro.app.libraries.channel.AreaDataUtils;
import com.renlaro.app.libraries.channel.Response;
import com.renlaro.app.libraries.channel.UploadCallback;
import com.renlaro.app.libraries.uikit.picker.AreaPicker;
import com.renlaro.app.libraries.uikit.picker.entity.City;
import com.renlaro.app.libraries.uikit.picker.entity.County;
import com.renlaro.app.libraries.uikit.picker.entity.Province;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class NewUserProfileFragment extends BaseBizRootViewFragment implements View.OnClickListener {
    /**
     * Values placed under the "result" key of the bundle built by finishWithResult; this class
     * sends 1 after a successful registration and 2 when the user leaves through the back icon.
     */
    private static final int RESULT_NONE = 0;
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_EXIT = 2;

    /**
     * The defaultAvatarUrl field indexes this array by the current time in milliseconds modulo its
     * length, so each fragment instance gets one of the six; a clock value of 1003 gives 1003 % 6
     * = 1, the second entry.
     */
    private static final String[] DEFAULT_AVATAR_URLS = new String[]{
        "https://cdn.avatars.example/avatar/default_avatar_1.png",
        "https://cdn.avatars.example/avatar/default_avatar_2.png",
        "https://cdn.avatars.example/avatar/default_avatar_3.png",
        "https://cdn.avatars.example/avatar/default_avatar_4.png",
        "https://cdn.avatars.example/avatar/default_avatar_5.png",
        "https://cdn.avatars.example/avatar/default_avatar_6.png",
    };

    // 随机挑选一个默认头像
    private final String defaultAvatarUrl =
        DEFAULT_AVATAR_URLS[(int)(System.currentTimeMillis() % DEFAULT_AVATAR_URLS.length)];
    private static final String USER_PROFILE_INPUT_TAG = "user_profile_input";

    private InitUserInfoApi registerApi = new InitUserInfoApi();
    private EditText nicknameInput;
    private ImageView avatarView;
    private ViewGroup avatarContainer;
    /**
     * Set only by the image picker callback, and read for upload only when avatarView is selected,
     * which that same callback sets.
     */
    private File avatarFile;
    private RadioButton boyRadio;
    private RadioButton girlRadio;
    private TextView finishButton;
    private EditText englishNameInput;
    private TextWatcher textWatcher;
    private Toolbar toolbar;
    private EditText addressInput;
    /**
     * Starts empty and is replaced by the list from the background load in onContentViewCreated;
     * showAreaPicker passes whichever list this field holds when the picker opens.
     */
    private ArrayList<Province> provinces = new ArrayList<>();
    /**
     * Filled from the picked province and city and 0 until then; submission needs text in the
     * address field, which this class sets only from the area picker.
     */
    private int provinceId;
    private int cityId;
    private View nicknameIcon;
    private View englishNameIcon;
    private View addressIcon;
    private View englishNameContainer;
    /**
     * Lets finishWithResult act once, so a later back tap or a second success cannot deliver
     * another result or navigate back twice.
     */
    private boolean resultDelivered = false;
    private View backButton;
    /**
     * Used with matches(), so the whole inserted chunk must fit the class, not just part of it.
     */
    private static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("[a-zA-Z|0-9]+");

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_new_user_input_profile, container, false);
    }

    /**
     * Views are looked up before any listener that reads them is attached, and injectHostContext
     * runs once at the end so the icons and finish state start out matching the empty form.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onContentViewCreated() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nicknameInput = (EditText) findViewById(R.id.nickname);
        addressInput = (EditText) findViewById(R.id.address);
        boyRadio = (RadioButton) findViewById(R.id.boy);
        girlRadio = (RadioButton) findViewById(R.id.girl);
        finishButton = (TextView) findViewById(R.id.btn_finish);
        englishNameInput = (EditText) findViewById(R.id.englishName);
        englishNameContainer = findViewById(R.id.container_englishName);

        // 处理toolbar
        ItemIcon itemIcon = new ItemIcon(getContext(), R.drawable.cg_nav_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon ends the screen with RESULT_EXIT; uploadAvatarAndSubmit disables
                // this icon while a submission is in flight.
                onRefresh();
            }
        });
        backButton = itemIcon.getView();
        toolbar.addItem(itemIcon);

        // Consumes the action only for events carrying the Enter key; IME actions that arrive with
        // a null event fall through to default handling.
        nicknameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        // Filters run in order: the 20-character cap first, then the letters-and-digits check on
        // whatever survives.
        englishNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20),
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                    int dend) {
                    // An empty source is a deletion and always passes; otherwise the whole
                    // inserted text must match, so pasting "ab c" is dropped entirely rather than
                    // trimmed, and a toast says why.
                    if (source.length() == 0 || ALPHANUMERIC_PATTERN.matcher(source.toString()).matches()) {
                        return source;
                    } else {
                        ToastUtils.showAppShortToast("仅支持输入英文字母和数字");
                        return "";
                    }
                }
            }});

        avatarContainer = (ViewGroup) findViewById(R.id.avatar_container);
        addressIcon = findViewById(R.id.iconAddress);
        nicknameIcon = findViewById(R.id.iconNickname);
        englishNameIcon = findViewById(R.id.iconEnName);

        // The selected state of avatarView serves as the picked-image flag: false while the
        // default URL is shown, set true by the picker callback, and checked by
        // uploadAvatarAndSubmit.
        avatarView.setOnClickListener(this);

        /**
         * 默认不选中
         */
        avatarView.setSelected(false);
        // 加载默认图像
        ImageLoadHelper.loadImage(avatarView, defaultAvatarUrl, ImageLoadHelper.getDefaultOptions());

        // Returning true for every touch keeps the field from taking focus or opening a keyboard,
        // so its text comes only from the area picker, which opens on each press.
        addressInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showAreaPicker();
                }
                // 拦截event
                return true;
            }
        });

        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                injectHostContext();
                // The English-name row appears on the first nickname change and stays visible,
                // even if the nickname is later cleared.
                if (englishNameContainer.getVisibility() == View.GONE) {
                    englishNameContainer.setVisibility(View.VISIBLE);
                }
                // Auto-fill copies ASCII letters, adds the first character of the
                // PinyinUtils.toPinyin string for each Chinese character, and drops digits and
                // anything else; "Tom 2" becomes "Tom".
                if (englishNameAutoFill) {
                    // 获取拼音并首字母
                    StringBuilder sb = new StringBuilder();
                    if (s != null) {
                        for (int i = 0; i < s.length(); i++) {
                            char c = s.charAt(i);
                            if (c >= 'a' && c <= 'z') {
                                sb.append(c);
                            } else if (c >= 'A' && c <= 'Z') {
                                sb.append(c);
                            } else if (PinyinUtils.isChinese(c)) {
                                String py = PinyinUtils.toPinyin(c);
                                if (py != null && py.length() > 0) {
                                    sb.append(py.charAt(0));
                                }
                            }
                        }
                    }
                    // Setting the text fires the English-name watcher, which reruns
                    // injectHostContext; the input filters also apply to setText, so the filled
                    // value is capped at 20 characters.
                    englishNameInput.setText(sb.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        englishNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, gained or lost, turns auto-fill off for the rest of this
                // fragment's life, so later nickname edits no longer overwrite the English name.
                englishNameAutoFill = false;
            }
        });

        englishNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                injectHostContext();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        finishButton.setOnClickListener(this);
        injectHostContext();

        // 加载provinces数据
        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                provinces = AreaDataUtils.getProvinces(getContext());
            }
        });
    }

    /**
     * Each call builds a new picker preselected at a fixed province, city and county.
     */
    private void showAreaPicker() {
        final AreaPicker picker = new AreaPicker(getActivity(), provinces);
        picker.setSelectedArea("广东", "广州", "海珠");
        picker.setOnAreaSelectedListener(new AreaPicker.OnAreaSelectedListener() {
            @Override
            public void onAreaSelected(Province province, City city, County county) {
                // A selection missing any level is ignored, leaving the previous address and ids
                // in place.
                if (province == null || city == null || county == null) {
                    return;
                }
                // The shown text joins all three names with dots, but only the province and city
                // ids are kept for submission.
                String address = province.getName() + "." + city.getName() + "." + county.getName();
                provinceId = province.getAreaIdInt();
                cityId = city.getAreaIdInt();
                addressInput.setText(address);
                injectHostContext();
            }
        });
        picker.show();
    }

    private void setViewBackground(View view, int resource) {
        view.setBackgroundResource(resource);
    }

    /**
     * Starts true, so typing a nickname fills the English name until the English-name field first
     * changes focus.
     */
    private boolean englishNameAutoFill = true;

    /**
     * Recomputes readiness from scratch on each call: an empty text field gets its _nor drawable
     * and clears the flag, a filled one gets its _pre drawable, and a gender of 0 also clears the
     * flag.
     */
    private void injectHostContext() {
        boolean isFinishEnable = true;

        // 昵称
        if (nicknameInput.getText().length() == 0) {
            setViewBackground(nicknameIcon, R.drawable.cg_login_name_icon_nor);
            isFinishEnable = false;
        } else {
            setViewBackground(nicknameIcon, R.drawable.cg_login_name_icon_pre);
        }

        //地址
        if (addressInput.getText().length() == 0) {
            setViewBackground(addressIcon, R.drawable.cg_login_address_icon_nor);
            isFinishEnable = false;
        } else {
            setViewBackground(addressIcon, R.drawable.cg_login_address_icon_pre);
        }

        //英文名
        if (englishNameInput.getText().length() == 0) {
            setViewBackground(englishNameIcon, R.drawable.cg_login_gname_icon_nor);
            isFinishEnable = false;
        } else {
            setViewBackground(englishNameIcon, R.drawable.cg_login_gname_icon_pre);
        }

        //性别
        if (getGender() == 0) {
            isFinishEnable = false;
        }

        // Selected only marks the button as ready; it stays clickable either way, which is why
        // isClickAllowed repeats the checks.
        finishButton.setSelected(isFinishEnable);
    }

    @Override
    public void onClick(View v) {
        if (v == avatarView || v == avatarContainer) {
            pickAvatar();
            return;
        }

        if (v == finishButton) {
            isClickAllowed();
        }
    }

    private void onRefresh() {
        LogFacade.debug(USER_PROFILE_INPUT_TAG + "退出注册");
        finishWithResult(RESULT_EXIT);
    }

    /**
     * Checks run in a fixed order (nickname, English name, gender, address), and only the first
     * missing field gets a toast; submission starts only when all four pass.
     */
    private void isClickAllowed() {
        if (nicknameInput.getText().length() == 0) {
            ToastUtils.showAppShortToast("请输入你的昵称");
            return;
        }

        //英文名
        if (englishNameInput.getText().length() == 0) {
            ToastUtils.showAppShortToast("请输入你的英文昵称");
            return;
        }

        if (!girlRadio.isChecked() && !boyRadio.isChecked()) {
            ToastUtils.showAppShortToast("请选择你的性别");
            return;
        }

        if (addressInput.getText().length() == 0) {
            ToastUtils.showAppShortToast("请选择你的所在地");
            return;
        }

        uploadAvatarAndSubmit();
    }

    /**
     * Both buttons stay disabled until a failure path re-enables them or the screen closes, which
     * prevents a second submission or leaving mid-request.
     */
    private void uploadAvatarAndSubmit() {
        // 提交期间禁止界面操作
        finishButton.setEnabled(false);
        finishButton.setSelected(false);
        backButton.setEnabled(false);

        // A selected avatar view means an image was picked, so avatarFile is uploaded first and
        // the returned URL is submitted; otherwise the default URL goes straight to submission.
        if (avatarView.isSelected()) {
            OssUploader uploader = new OssUploader(getContext());
            uploader.uploadFileAsync(avatarFile, null, new UploadCallback() {
                @Override
                public void onSuccess(String objectKey, String url) {
                    LogFacade.debug("头像上传成功，开始提交用户资料");
                    // Submission is chained from upload success, so a picked image that fails to
                    // upload never leads to a profile submission.
                    submitProfile(url);
                }

                @Override
                public void onProgress(String objectKey, long currentSize, long totalSize) {
                }

                @Override
                public void onFailure(String objectKey, ClientException clientExcepion,
                    ServiceException serviceException) {
                    ToastUtils.showAppShortToast("头像上传失败，请重试");
                    LogFacade.error("上传失败，错误， %s , %s", clientExcepion,
                        serviceException);
                    // The button changes are posted with runOnUiThread, so they run on the UI
                    // thread whatever thread delivers this callback.
                    AppTaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishButton.setEnabled(true);
                            finishButton.setSelected(true);
                            backButton.setEnabled(true);
                        }
                    });
                }
            });
        } else {
            submitProfile(defaultAvatarUrl);
        }
    }

    /**
     * Field text and gender are read when the background task runs, not when finish was tapped.
     */
    private void submitProfile(final String url) {

        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = registerApi.initUserInfo(url, nicknameInput.getText().toString(),
                    cityId, provinceId, getGender(), englishNameInput.getText().toString());
                // A null response gets a fixed message; otherwise the message comes from getDesc,
                // which UserInitError replaces for its unknown-error code.
                if (response == null || !response.isSuccess()) {
                    ToastUtils.showAppShortToast(response == null ? "注册失败，请重试" : response.getDesc());
                    AppTaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishButton.setEnabled(true);
                            finishButton.setSelected(true);
                            backButton.setEnabled(true);
                        }
                    });
                } else {
                    ToastUtils.showAppShortToast("注册成功");
                    // finishWithResult posts its navigation to the UI thread itself, so it can be
                    // called from this background task.
                    finishWithResult(RESULT_SUCCESS);
                }
            }
        });
    }

    private void finishWithResult(final int result) {
        if (resultDelivered) {
            return;
        }
        // The flag is set on the calling thread before posting, so a second call made before the
        // posted task runs is still ignored.
        resultDelivered = true;

        AppTaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle resultBundle = new Bundle();
                resultBundle.putInt("result", result);
                setResult(resultBundle);
                // setResult runs before Navigation.goBack, so the bundle is in place when this
                // screen is left.
                Navigation.goBack();
            }
        });
    }

    /**
     * Produces the value sent as genderId: 2 for girl, 1 for boy, 0 for neither; girl is tested
     * first, so it wins if both are checked.
     */
    private int getGender() {
        if (girlRadio.isChecked()) {
            return 2;
        } else if (boyRadio.isChecked()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Opens a single-image picker that crops to 750 by 750 pixels; the callback keeps the returned
     * file, shows it decoded as a bitmap, and marks avatarView selected so the next submission
     * uploads it.
     */
    private void pickAvatar() {
        ImagePicker.from(getActivity())
            .mimeTypes(MimeType.ofImage(true), false)
            .countable(false)
            .maxSelectable(1)
            .captureStrategy(new com.renlaro.app.imagepicker.internal.entity.CaptureStrategy(true,
                getContext().getPackageName() + ".file.path.share", "test"))
            .thumbnailScale(0.85f)
            .imageEngine(new ImagePickerEngine())
            .cropSize(true, 750, 750) // 保存文件的宽度。单位像素
            .setResultCallback(new ImagePickCallback() {
                @Override
                public void OnResult(Intent result) {
                    String filePath = ImagePicker.obtainPath(result);
                    avatarFile = new File(filePath);
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    avatarView.setImageBitmap(bitmap);
                    avatarView.setSelected(true);
                }
            })
            .requestCode(255);
    }
}
