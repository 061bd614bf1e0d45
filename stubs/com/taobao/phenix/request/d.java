package com.taobao.phenix.request;

/**
 * Stand-in for the image library's url schemes (not served): wraps a drawable id, an asset path
 * or a file path as an image url.
 */
public final class d {
    private d() {
    }

    public static String a(int drawableResId) {
        return "res://" + drawableResId;
    }

    public static String b(String assetPath) {
        return "asset://" + assetPath;
    }

    public static String a(String filePath) {
        return filePath != null && filePath.startsWith("/") ? "file://" + filePath : filePath;
    }
}
