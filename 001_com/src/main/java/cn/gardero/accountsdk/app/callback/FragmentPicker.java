package cn.gardero.accountsdk.app.callback;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * App方控制，负责完成拉起和获取图片的过程
 *
 */
public interface FragmentPicker {
    /**
     * 提供拉起图片选择的接口
     *
     * @param requestCode 请求code，为了知道是不是图片选择拉起的返回
     * @param maxSelect   选取数量的最大值
     * @param callback    回调拿到picker的数据
     * @param host        用于拉起activity或者fragment页面的fragment
     */
    void startPicker(int requestCode, int maxSelect, PickerCallback callback, Fragment host);

    // app获取数据后的回调
    interface PickerCallback {
        /**
         * Gets one Uri per call, so with maxSelect above 1 it may be called more than once.
         */
        void onPicked(Uri uri);
    }
}
