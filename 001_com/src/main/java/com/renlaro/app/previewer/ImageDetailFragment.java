/*
 * Shows one media page inside a ViewPager: a GestureImageView for images or a VideoFullLayout for
 * videos, chosen from the PreViewItem at the "pos" argument. For images, an enter animation zooms
 * in from a packed source view position. Exiting animates back there, fading the pager parent's
 * background with the same progress, and then navigates back. refreshVisibleState combines the
 * visibility hint with onActivityCreated and reports show, hide or finish to a host activity that
 * implements ViewerListener. On show it also loads the image and wires pager touches and the
 * long-press save dialog, whose outcome goes back as a fragment result.
 */
package com.renlaro.app.previewer;

import com.renlaro.app.businessbase.R;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alexvasilkov.gestures.animation.ViewPosition;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.renlaro.app.businessbase.gundamadapter.BaseBizFragment;
import com.renlaro.app.businessbase.ui.dialog.ListDialog;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PermissionCallback;
import com.renlaro.app.libraries.channel.PermissionUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.previewer.view.GestureImageView;
import com.renlaro.app.videoloader.view.VideoFullLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailFragment extends BaseBizFragment {
    /**
     * Implemented by the hosting activity to follow this page's show, hide and finish events;
     * onAttach picks it up only when the activity implements it.
     */
    public interface ViewerListener {
        void onShow();

        void onHide();

        void onFinish();
    }

    private VideoFullLayout videoView;
    private GestureImageView imageView;
    private ViewPager viewPager;
    private int initialIndex;
    /**
     * Packed ViewPosition strings of the source views, read back with ViewPosition.unpack and
     * indexed by page, with entry 0 as the fallback.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private List<PreViewItem> items = new ArrayList<>();

    /**
     * Both flags gate refreshVisibleState; finished switches its not-shown report from onHide to
     * onFinish.
     */
    private boolean pageReady = false;
    private boolean visible = false;
    private boolean finished = false;

    private int defaultState = 1;

    private ListDialog saveDialog;

    /**
     * Image address from the "url" argument; image pages load and save this value, while video
     * pages use currentItem's own urls.
     */
    private String url = "";

    private ViewerListener listener;

    /**
     * Index from the "pos" argument that picks this page's PreViewItem in onCreateView.
     */
    private int position;

    /**
     * 1 lets the image controller drive pager scrolling; any other value clears the pager's touch
     * listener.
     */
    private int touchMode = 1;

    private PreViewItem currentItem;

    /**
     * Stores the packed source positions and the index used for the enter animation; onCreate
     * reads initialIndex, so this must run before it to take effect.
     */
    public void setUrls(ArrayList<String> urls, int pos) {
        this.urls = urls;
        this.initialIndex = pos;
    }

    /**
     * Without a pager, touch hand-off and the background fade on the pager's parent are both
     * skipped.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * onCreate reads the arguments back under the same keys "url", "images" and "pos".
     */
    public static ImageDetailFragment newInstance(String url, ArrayList<PreViewItem> images, int pos) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putParcelableArrayList("images", images);
        b.putInt("pos", pos);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public Class getFragmentClass() {
        return null;
    }

    /**
     * The page only reports itself shown once both visible and pageReady are true; a page the
     * pager keeps alive stays ready, so coming back to it shows it again, and hiding reports it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        refreshVisibleState();
    }

    /**
     * Mode 1 hands horizontal drags to the pager through the gesture controller and turns off its
     * long press, but only when a pager is set and the image view is visible; any other mode
     * removes the pager's touch listener, as video pages need.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setPagerTouchMode(int mode) {
        if (mode == 1) {
            if (viewPager != null) {
                if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
                    imageView.getController().setLongPressEnabled(false);
                    imageView.getController().enableScrollInViewPager(viewPager);
                }
            }
        } else {
            if (viewPager != null) {
                viewPager.setOnTouchListener(null);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is only ever the host activity, and only if it implements ViewerListener;
        // otherwise no visibility events are sent.
        if (getActivity() instanceof ViewerListener) {
            listener = (ViewerListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later visibility events do not reach the detached activity.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bx = getArguments();
        if (bx != null) {
            // items replaces the empty default list with the list given to newInstance.
            items = bx.getParcelableArrayList("images");
            url = bx.getString("url", "");
            position = bx.getInt("pos");
            // initialIndex is 0 unless setUrls ran first; onCreateView then replaces currentItem
            // with the entry at position.
            currentItem = items.get(initialIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built in code rather than inflated: a video item gets a VideoFullLayout and
        // any other item a GestureImageView, so each fragment sets only one of videoView and
        // imageView.
        currentItem = items.get(position);
        if (currentItem.isVideo()) {
            videoView = new VideoFullLayout(getContext());
            return videoView;
        } else {
            imageView = new GestureImageView(getContext());
            return imageView;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (currentItem.isVideo()) {

            // Video pages show the cover and play the item's url with its rotation; no enter
            // animation or tap-to-close is wired for them.
            videoView.setData(currentItem.getCoverUrl(), currentItem.getUrl(), 0, 0, currentItem.getRotate(), null);
        } else {
            // Rotation is allowed but restricted, and zoom is capped at 6.
            imageView.getController().getSettings().setRotationEnabled(true);
            imageView.getController().getSettings().setRestrictRotation(true);
            imageView.getController().getSettings().setMaxZoom(6f);
            // A tap closes the page through the same path as the back key.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackPress();
                }
            });

            ViewPositionAnimator animator = imageView.getPositionAnimator();
            // Follows the enter and exit animation, where progress 1 is fully open and 0 is at the
            // source view's position.
            animator.addPositionUpdateListener(new ViewPositionAnimator.PositionUpdateListener() {
                @Override
                public void onPositionUpdate(float progress, boolean settled) {
                    // Once the view is hidden, later updates are ignored, so the close steps below
                    // run once.
                    if (imageView.getVisibility() != View.VISIBLE) {
                        return;
                    }

                    if (viewPager != null && viewPager.getParent() != null) {
                        ViewGroup parent = (ViewGroup) viewPager.getParent();
                        // Background alpha tracks progress, e.g. 0.5 gives (int) 127.5 = 127, so
                        // the black backdrop fades with the image.
                        parent.getBackground().setAlpha((int) (255 * progress));
                    }

                    // Only a settled progress of 0, the end of an exit, closes the page; a 0
                    // passed during motion does not.
                    boolean hide = progress == 0f && settled;

                    imageView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);

                    if (hide) {
                        imageView.setOnClickListener(null);
                        // Bounds are dropped and the animator is set to state 0 without animating
                        // before Navigation.goBack leaves the previewer.
                        imageView.getController().getSettings().disableBounds();
                        imageView.getPositionAnimator().setState(0f, false, false);
                        Navigation.goBack();
                    }
                }
            });

            setupEnterAnimation(savedInstanceState, initialIndex);
        }
    }

    /**
     * Looks up the source position for initialIndex and falls back to entry 0 when the list is
     * shorter, e.g. 3 positions and index 5 use entry 0; a null list skips the enter animation.
     */
    private void animateFromPosition(boolean animate, int initialIndex) {
        if (urls == null) {
            return;
        }
        ViewPosition origin;
        if (urls.size() > initialIndex) {
            origin = ViewPosition.unpack(urls.get(initialIndex));
        } else {
            origin = ViewPosition.unpack(urls.get(0));
        }
        imageView.getPositionAnimator().enter(origin, animate);
    }

    /**
     * 第一次进来时，和原始的 view 关联起来，实现从原始 view 位置放大的动画
     */
    private void setupEnterAnimation(final Bundle savedInstanceState, final int initialIndex) {
        // Waits for the first pre-draw, after layout, and removes itself so the enter runs once; a
        // restored fragment (non-null state) enters without animating.
        imageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        animateFromPosition(savedInstanceState == null, initialIndex);
                        return true;
                    }
                });
        // Requests a redraw so the pre-draw callback fires.
        imageView.invalidate();
    }

    @Override
    public void handleBackPress() {
        if (viewPager != null && viewPager.getParent() != null) {
            ValueAnimator animator = ValueAnimator.ofInt(255, 0);
            //设置更新监听
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup parent = (ViewGroup) viewPager.getParent();
                    parent.getBackground().setAlpha((Integer) animation.getAnimatedValue());
                }
            });

            animator.setDuration(300);
        }
        // The exit animation starts only for a visible image that is not already animating, and
        // its final update closes the page in the position listener; video pages, or a second back
        // press during an animation, go back at once.
        if (imageView != null && !imageView.getPositionAnimator().isAnimating() && imageView.getVisibility() == View.VISIBLE) {
            imageView.getPositionAnimator().exit(true);
        } else {
            Navigation.goBack();
        }
    }

    /**
     * Points the exit animation at the source position of pageNum, with entry 0 as the fallback,
     * then reapplies touchMode; without an image view or positions, the pager's touch listener is
     * cleared instead.
     */
    public void showPage(int pageNum) {
        if (imageView != null && urls != null) {
            if (urls.size() > pageNum) {
                imageView.getPositionAnimator().update(ViewPosition.unpack(urls.get(pageNum)));
            } else {
                imageView.getPositionAnimator().update(ViewPosition.unpack(urls.get(0)));
            }
            setPagerTouchMode(touchMode);
        } else {
            setPagerTouchMode(0);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setting pageReady here lets a page that became visible before its activity was created
        // be shown now.
        pageReady = true;
        refreshVisibleState();
    }

    /**
     * The dialog is built once and reused; its single entry dismisses it, asks for permission and
     * then saves the fragment's url, passing isGif from the shown drawable's class.
     */
    public void showSaveDialog(final GestureImageView view) {
        if (saveDialog == null) {
            saveDialog = new ListDialog(getContext());
            List<String> list = new ArrayList<>();
            list.add("保存图片");
            saveDialog.setItems(list);
            saveDialog.setCanceledOnTouchOutside(true);
            saveDialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    saveDialog.dismiss();
                    PermissionUtils.requestPermission(getActivity(), new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            boolean isGif = view.getDrawable() instanceof com.taobao.phenix.animate.b;
                            MediaSaver.saveFromUrl(getContext(), url, isGif, new MediaSaver.SaveCallback() {
                                @Override
                                public void onError() {
                                    // The result goes to the fragment's result listener, if any,
                                    // with KEY_SAVE_STATUS false; the toast shows either way.
                                    if (getResultListener() != null) {
                                        setResult(new BundleBuilder().putBoolean(MediaPreviewer.KEY_SAVE_STATUS, false).getBundle());
                                        getResultListener().performOnResult();
                                    }
                                    ToastUtils.showAppShortToast("保存失败");
                                }

                                @Override
                                public void onSaved(String absolutePath) {
                                    // On success the result carries KEY_SAVE_STATUS true and the
                                    // saved path under KEY_SAVE_PATH.
                                    if (getResultListener() != null) {
                                        setResult(new BundleBuilder().putBoolean(MediaPreviewer.KEY_SAVE_STATUS, true).putString(MediaPreviewer.KEY_SAVE_PATH, absolutePath).getBundle());
                                        getResultListener().performOnResult();
                                    }
                                    ToastUtils.showAppShortToast("已保存到：" + absolutePath);
                                }
                            });
                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                }
            });
        }

        saveDialog.show();
    }

    /**
     * If the page is not both visible and ready, it reports onFinish when finished is set,
     * otherwise onHide, and returns. If it is, it reports onShow; a video page then clears pager
     * touch handling, while an image page loads url with black placeholder and error colors.
     */
    private void refreshVisibleState() {
        if (!visible || !pageReady) {
            if (finished) {
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                if (listener != null) {
                    listener.onHide();
                }
            }
            return;
        }
        if (listener != null) {
            listener.onShow();
        }

        if (currentItem.isVideo()) {
            setPagerTouchMode(0);
        } else {
            ImageLoadHelper.loadImage(imageView, url, new ImageLoader.ImageOptions()
                .fadeIn(true)
                .placeholder(R.color.black)
                .error(R.color.black));
            // The view is made visible before setPagerTouchMode, which wires the pager only for a
            // visible image view.
            imageView.setVisibility(View.VISIBLE);
            setPagerTouchMode(touchMode);

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showSaveDialog((GestureImageView) view);
                    return true;
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs before onDetach, so the listener is still set here.
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    protected void onForeground() {
        super.onForeground();
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        // MediaPreviewer calls this on the page being left, so a playing video pauses instead of
        // running off-screen.
        if (currentItem != null) {
            if (currentItem.isVideo()) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }
    }
}
