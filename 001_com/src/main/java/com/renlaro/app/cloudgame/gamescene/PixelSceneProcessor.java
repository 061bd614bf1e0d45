/*
 * Detects known game screens by sampling a few pixels of each captured frame and passes matches to
 * subclasses. Subclasses register PixelScenes with addScene. onFrame snapshots the shared list,
 * prunes scenes that isSceneShown reports as done, and runs matchScene on the rest until
 * onSceneMatched claims one. The list is guarded by its own monitor, and isIdle turns true once
 * the list is empty. GuideBuilder draws overlays: a mask with a rounded hole over a design rect or
 * anchor view, plus an image beside it that a tap dismisses after two seconds.
 */
package com.renlaro.app.cloudgame.gamescene;

import com.renlaro.app.cloudgame.R;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.uikit.container.HollowMaskFrameLayout;
import com.renlaro.handle.VirtualPadView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 像素级场景匹配的工具
 *
 * 根据截图数据来匹配场景
 *
 * @see com.renlaro.app.cloudgame.gamescene.ArkGuideProcessor
 */

public abstract class PixelSceneProcessor extends SceneProcessor {

    // 以 1280*720 的尺寸来做匹配
    private static final int DESIGN_WIDTH = 1280;
    /**
     * Sample coordinates and guide rects are given in this 1280x720 space, and scaleWidth and
     * scaleHeight map them onto the layout.
     */
    private static final int DESIGN_HEIGHT = 720;

    protected final FrameLayout gameLayout;
    protected final VirtualPadView padView;

    /**
     * Shared by registration, removal and frame processing, and every access holds its monitor.
     */
    private final ArrayList<PixelScene> pixelScenes = new ArrayList<>();

    /**
     * 像素点，以 1280*720 为设计图
     */
    public static class PixelSample {

        /**
         * Position in design space, plus the expected 0-255 channel values at that pixel.
         */
        public final int posX;
        public final int posY;
        public final int red;
        public final int green;
        public final int blue;

        public PixelSample(int posX, int posY, int red, int green, int blue) {
            this.posX = posX;
            this.posY = posY;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }

    /**
     * 场景，包含多个像素点
     */
    public static class PixelScene {

        public final String name;
        public final List<PixelSample> samples;

        /**
         * Keeps the given list itself, so later changes to that list change what the scene
         * matches.
         */
        public PixelScene(String name, List<PixelSample> samples) {
            this.name = name;
            this.samples = samples;
        }

        public static PixelScene create(String name, List<PixelSample> samples) {
            return new PixelScene(name, samples);
        }

        @Override
        public String toString() {
            // Name followed by the default Object string, which carries the identity hash.
            return name + ":" + super.toString();
        }
    }

    /**
     * 判断是否可以匹配这个场景
     */
    protected static boolean matchScene(Bitmap bitmap, PixelScene scene) {
        // Unusable input counts as no match rather than an error. An empty sample list is not
        // rejected here and would match, but addScene refuses such scenes.
        if (bitmap == null || bitmap.isRecycled() || scene == null || scene.samples == null) {
            return false;
        }

        long start = System.currentTimeMillis();

        // 全部识别成功，才认为是成功的
        boolean found = true;
        int tempIndex = 0;
        // Holds three absolute channel differences per sample, so a match can log every
        // difference. getPixel throws for a position outside the bitmap, so frames must be at
        // least the design size.
        int[] temp = new int[3 * scene.samples.size()];
        for (PixelSample sample : scene.samples) {
            int color = bitmap.getPixel(sample.posX, sample.posY);
            // Alpha is ignored. Example: expected (170,200,254) and read (180,190,250) give
            // differences of 10, 10 and 4.
            temp[tempIndex++] = Math.abs(Color.red(color) - sample.red);
            temp[tempIndex++] = Math.abs(Color.green(color) - sample.green);
            temp[tempIndex++] = Math.abs(Color.blue(color) - sample.blue);
        }

        for (int color : temp) {
            // A single channel over 30.6 fails the whole scene, which with integer differences
            // means 31 or more.
            if (color > COLOR_TOLERANCE) {
                found = false;
                break;
            }
        }

        // Only hits are logged, with the difference array and the time spent sampling.
        if (found) {
            LogFacade.infoObject("GameSceneProcessor### 场景:" + scene.name +
                    " found:" + found +
                    " " + Arrays.toString(temp) +
                    " time:" + (System.currentTimeMillis() - start));
        }

        return found;
    }

    public PixelSceneProcessor(GameSceneManager manager, FrameLayout gameLayout, VirtualPadView padView) {
        super(manager);
        this.gameLayout = gameLayout;
        this.padView = padView;
    }

    /**
     * 12% of the channel range: 255 * 0.12 = 30.6.
     */
    private static final float COLOR_TOLERANCE = 255 * 0.12f;

    private static final int INTERVAL_MILLIS = 200;

    /**
     * 增加匹配的场景
     */
    public boolean addScene(PixelScene scene) {
        // Rejects null, unnamed, sample-less or already-shown scenes and returns false. Adding the
        // same scene twice stores it twice.
        if (scene == null || TextUtils.isEmpty(scene.name)
                || scene.samples == null || scene.samples.isEmpty()
                || isSceneShown(scene)) {
            LogFacade.warnObject("GameSceneProcessor, addPixelScene fail, " + scene);
            return false;
        }
        synchronized (pixelScenes) {
            pixelScenes.add(scene);
        }
        return true;
    }

    /**
     * 场景是否已经展示过，展示过的场景不再匹配
     */
    protected boolean isSceneShown(PixelScene scene) {
        return false;
    }

    /**
     * 删除场景
     */
    public void removeScene(PixelScene scene) {
        // ArrayList.remove drops only the first equal entry. Since PixelScene keeps Object
        // equality, that entry is the same instance.
        if (scene == null) {
            return;
        }
        LogFacade.infoObject("GameSceneProcessor, removePixelScene " + scene.name);
        synchronized (pixelScenes) {
            pixelScenes.remove(scene);
        }
    }

    @Override
    public int getIntervalMillis() {
        return INTERVAL_MILLIS;
    }

    /**
     * Returns the design size whatever the source size, since all samples are addressed in
     * 1280x720.
     */
    @Override
    public int[] getSceneSize(int bitmapWidth, int bitmapHeight) {
        // 按 720p 来匹配
        return new int[]{DESIGN_WIDTH, DESIGN_HEIGHT};
    }

    @Override
    public void onFrame(@NonNull Bitmap bitmap) {
        ArrayList<PixelScene> scenes;
        // The copy lets removeScene run inside the loop, and lets addScene run concurrently,
        // without disturbing iteration. The lock is also not held while pixels are read.
        synchronized (pixelScenes) {
            // 复制一份再处理
            scenes = new ArrayList<>(pixelScenes);
        }

        for (PixelScene scene : scenes) {
            // Pruning is lazy: a scene flagged as shown is removed the next time a frame reaches
            // it.
            if (isSceneShown(scene)) {
                removeScene(scene);
                continue;
            }
            // If the handler returns false, the loop goes on to later scenes, while true ends this
            // frame, so list order sets priority.
            if (matchScene(bitmap, scene) && onSceneMatched(scene)) {
                break;
            }
        }
    }

    /**
     * 场景识别成功，
     *
     * @return true 表示该场景就是当前场景
     */
    protected abstract boolean onSceneMatched(PixelScene scene);

    @Override
    public boolean isIdle() {
        synchronized (pixelScenes) {
            // True once every registered scene has been removed, or if none was added.
            return pixelScenes.isEmpty();
        }
    }

    public int scaleX(int x) {
        return scaleWidth(gameLayout, x);
    }

    public int scaleY(int y) {
        return scaleHeight(gameLayout, y);
    }

    /**
     * Multiplies before dividing to keep precision. For example, x 640 on a 1080-wide view gives
     * 640 * 1080 / 1280 = 540. Before layout the view size is 0, so every result is 0.
     */
    public static int scaleWidth(View view, int x) {
        return x * view.getWidth() / DESIGN_WIDTH;
    }

    public static int scaleHeight(View view, int y) {
        return y * view.getHeight() / DESIGN_HEIGHT;
    }

    /**
     * 便捷的引导
     */
    public static class GuideBuilder {

        public static GuideBuilder of(FrameLayout layout) {
            return new GuideBuilder(layout);
        }

        private final FrameLayout layout;
        private int imageRes;
        private int width;
        private int height;
        /**
         * -1 is FrameLayout's unspecified gravity, which leaves the image positioned by its
         * margins from the top-left.
         */
        private int gravity = -1;
        private int leftMargin;
        private int topMargin;
        /**
         * Gravity.TOP, BOTTOM, LEFT or RIGHT place the image beside the hole. The default of 0
         * matches none of these and falls back to leftMargin and topMargin.
         */
        private int anchorSide;
        private View anchorView;
        /**
         * Hole rectangle in design coordinates, used only when no anchor view is set.
         */
        private int rectLeft;
        private int rectTop;
        private int rectRight;
        private int rectBottom;
        private int roundRadius;
        private Runnable onDismiss;
        /**
         * When set, the hole's height equals its width and its radius is half that width, giving a
         * circle, and roundRadius is ignored.
         */
        private boolean square;

        public GuideBuilder(FrameLayout layout) {
            this.layout = layout;
        }

        public GuideBuilder setImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public GuideBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public GuideBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public GuideBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public GuideBuilder setLeftMargin(int leftMargin) {
            this.leftMargin = leftMargin;
            return this;
        }

        public GuideBuilder setTopMargin(int topMargin) {
            this.topMargin = topMargin;
            return this;
        }

        public GuideBuilder setAnchorSide(int anchorSide) {
            this.anchorSide = anchorSide;
            return this;
        }

        public GuideBuilder setRect(int rectLeft, int rectTop, int rectRight, int rectBottom) {
            this.rectLeft = rectLeft;
            this.rectTop = rectTop;
            this.rectRight = rectRight;
            this.rectBottom = rectBottom;
            return this;
        }

        public GuideBuilder setRectLeft(int rectLeft) {
            this.rectLeft = rectLeft;
            return this;
        }

        public GuideBuilder setRectTop(int rectTop) {
            this.rectTop = rectTop;
            return this;
        }

        public GuideBuilder setRectRight(int rectRight) {
            this.rectRight = rectRight;
            return this;
        }

        public GuideBuilder setRectBottom(int rectBottom) {
            this.rectBottom = rectBottom;
            return this;
        }

        public GuideBuilder setRoundRadius(int roundRadius) {
            this.roundRadius = roundRadius;
            return this;
        }

        public GuideBuilder setAnchor(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public GuideBuilder setSquare(boolean square) {
            this.square = square;
            return this;
        }

        public GuideBuilder setOnDismiss(Runnable onDismiss) {
            this.onDismiss = onDismiss;
            return this;
        }

        public void show() {
            AppTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Padding around an anchor's bounds, also used as the gap between the hole and
                    // the image.
                    int spread = DensityUtil.dpToPx(5.0F); // 周围的空隙

                    int roundLeft;
                    int roundTop;
                    int roundRight;
                    int roundBottom;
                    if (anchorView == null) {
                        // Design rect scaled to the layout's size at the time this task runs.
                        roundLeft = scaleWidth(layout, rectLeft);
                        roundTop = scaleHeight(layout, rectTop);
                        roundRight = scaleWidth(layout, rectRight);
                        if (square) {
                            roundBottom = roundTop + roundRight - roundLeft;
                        } else {
                            roundBottom = scaleHeight(layout, rectBottom);
                        }
                    } else {
                        int[] location = new int[2];
                        // Anchor bounds come from its window position, grown by spread on every
                        // side. Example: a 100x100 button at (1000,500) with spread 10 gives
                        // (990,490)-(1110,610).
                        anchorView.getLocationInWindow(location);
                        roundLeft = location[0] - spread;
                        roundTop = location[1] - spread;
                        roundRight = location[0] + anchorView.getWidth() + spread;
                        if (square) {
                            roundBottom = roundRight - roundLeft + roundTop;
                        } else {
                            roundBottom = location[1] + anchorView.getHeight() + spread;
                        }
                    }

                    // Inflated against the game layout without attaching, so the image gets
                    // FrameLayout params from the layout file. The casts below need the image's
                    // parent there to be a FrameLayout.
                    HollowMaskFrameLayout maskLayout = (HollowMaskFrameLayout) LayoutInflater.from(
                            layout.getContext()).inflate(
                            R.layout.cg_common_guide_layout,
                            layout,
                            false
                    );

                    ImageView imageView = maskLayout.findViewById(R.id.image);
                    imageView.setImageResource(imageRes);
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    ((FrameLayout.LayoutParams) layoutParams).width = width;
                    ((FrameLayout.LayoutParams) layoutParams).height = height;

                    ((FrameLayout.LayoutParams) layoutParams).gravity = gravity;
                    int margin = 0;
                    // Centres the image on the hole along one axis and sets it spread away on the
                    // other. For TOP, with hole (120,300)-(575,400), width 300, height 100 and
                    // spread 10, leftMargin is 120 + 227 - 150 = 197 and topMargin is 300 - 10 -
                    // 100 = 190.
                    switch (anchorSide) {
                        case Gravity.TOP:
                            margin = roundTop - spread - height;
                            ((FrameLayout.LayoutParams) layoutParams).leftMargin =
                                    roundLeft + (roundRight - roundLeft) / 2 - width / 2;
                            ((FrameLayout.LayoutParams) layoutParams).topMargin = margin;
                            break;
                        case Gravity.BOTTOM:
                            margin = roundBottom + spread;
                            ((FrameLayout.LayoutParams) layoutParams).leftMargin =
                                    roundLeft + (roundRight - roundLeft) / 2 - width / 2;
                            ((FrameLayout.LayoutParams) layoutParams).topMargin = margin;
                            break;
                        case Gravity.LEFT:
                            margin = roundLeft - spread - width;
                            ((FrameLayout.LayoutParams) layoutParams).leftMargin = margin;
                            ((FrameLayout.LayoutParams) layoutParams).topMargin =
                                    roundTop + (roundBottom - roundTop) / 2 - height / 2;
                            break;
                        case Gravity.RIGHT:
                            margin = roundRight + spread;
                            ((FrameLayout.LayoutParams) layoutParams).leftMargin = margin;
                            ((FrameLayout.LayoutParams) layoutParams).topMargin =
                                    roundTop + (roundBottom - roundTop) / 2 - height / 2;
                            break;
                        default:
                            ((FrameLayout.LayoutParams) layoutParams).leftMargin = leftMargin;
                            ((FrameLayout.LayoutParams) layoutParams).topMargin = topMargin;
                    }

                    Rect rect = new Rect(
                            roundLeft,
                            roundTop,
                            roundRight,
                            roundBottom
                    );
                    maskLayout.setRect(rect);
                    if (square) {
                        maskLayout.setRound((roundRight - roundLeft) / 2);
                    } else {
                        maskLayout.setRound(roundRadius);
                    }
                    // Uptime does not jump with wall-clock changes, so the two-second lock-out
                    // holds.
                    final long startTime = SystemClock.uptimeMillis();
                    maskLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 显示 2 秒后才可关闭
                            if (SystemClock.uptimeMillis() - startTime > 2000) {
                                // Earlier taps are consumed and ignored. After the delay the mask
                                // is removed before onDismiss runs, which is how callers chain the
                                // next step.
                                maskLayout.setVisibility(View.GONE);
                                layout.removeView(maskLayout);
                                if (onDismiss != null) {
                                    onDismiss.run();
                                }
                            }
                        }
                    });
                    // Added last, so the mask sits above the layout's existing children.
                    layout.addView(maskLayout);
                }
            });
        }

    }
}
