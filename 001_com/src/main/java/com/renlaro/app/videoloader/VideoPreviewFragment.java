/*
 * Full-screen video preview page. launch opens it through the framework navigator with the video
 * URL, cover picture URL, rotation and size in a bundle, and onContentViewCreated reads them back,
 * hands them to a VideoFullLayout and starts playback. Page visibility maps to resume, pause and
 * stop on the layout, and the layout's click action navigates back.
 */
package com.renlaro.app.videoloader;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.videoloader.view.VideoFullLayout;

public class VideoPreviewFragment extends BaseBizRootViewFragment {
    private VideoFullLayout videoLayout;

    /**
     * Only url is marked non-null; urlPicture may be passed as null.
     */
    public static void launch(@NonNull String url, String urlPicture, int rotate, int width, int height) {
        // The keys put into the bundle here must match the ones read back in onContentViewCreated.
        Framework.getInstance().getNavigator().openPageSimple(VideoPreviewFragment.class.getName(),
            new BundleBuilder()
                .putString("urlPicture", urlPicture)
                .putString("url", url)
                .putInt("rotate", rotate)
                .putInt("width", width)
                .putInt("height", height)
                .getBundle());
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built in code rather than inflated and is kept for the lifecycle callbacks
        // below.
        videoLayout = new VideoFullLayout(getContext());
        return videoLayout;
    }

    @Override
    public Class getFragmentClass() {
        return null;
    }

    @Override
    public void onContentViewCreated() {
        String url = BundleUtils.getString(getExtras(), "url");
        String urlPicture = BundleUtils.getString(getExtras(), "urlPicture");
        int rotate = BundleUtils.getInt(getExtras(), "rotate");
        int width = BundleUtils.getInt(getExtras(), "width");
        int height = BundleUtils.getInt(getExtras(), "height");

        // This listener is the layout's close action; clicking it pops this page.
        videoLayout.setData(urlPicture, url, width, height, rotate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.goBack();
            }
        });

        videoLayout.play();
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        // Relies on videoLayout having been created in createContentView before the page comes to
        // foreground.
        videoLayout.resume();
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        videoLayout.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Playback stops when the view is destroyed; the layout object stays in the field.
        videoLayout.stop();
    }
}
