/*
 * Builds an IMAGE block in one step, filling its local path, remote URL and pixel size from the
 * arguments.
 */
package com.renlaro.app.im.hybridarticle.model.pojo;

import android.support.annotation.Keep;

@Keep
public class HybridArticleImage extends HybridArticleContent {

    public HybridArticleImage(String localPath, String url, int width, int height) {

        super(HybridArticleContentType.IMAGE);
        this.imgLocalPath = localPath;
        this.imgUrl = url;
        this.width = width;
        this.height = height;
    }
}
