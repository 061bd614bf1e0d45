package alnevik.afu.core.preload;

import android.content.Context;

/**
 * 预加载完成监听器 - 实现类通过 afu_preload_complete_listener 元数据配置，
 * 预加载成功后由 SDK 创建实例并回调
 */
public interface PreloadCompleteListener {

    /** 预加载完成后通知（无版本号） */
    void onPreloadComplete(Context context);

    /**
     * 预加载完成后通知
     * @param context 应用上下文
     * @param version 新版本号
     */
    void onPreloadCompleteWithVersion(Context context, String version);
}
