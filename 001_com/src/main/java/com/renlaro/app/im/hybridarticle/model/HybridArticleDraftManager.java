/*
 * Keeps article drafts in memory as one enum-held map from a key to its block list. Saving under
 * an existing key replaces the old list, and a missing key returns null.
 */
package com.renlaro.app.im.hybridarticle.model;

import com.renlaro.app.im.hybridarticle.model.pojo.HybridArticleContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum HybridArticleDraftManager {
    INSTANCE;


    private Map<String, List<HybridArticleContent>> data = new HashMap<>();

    public void saveDraft(String key, List<HybridArticleContent> value) {
        data.put(key, value);
    }

    public void removeDraft(String key) {
        data.remove(key);
    }

    public List<HybridArticleContent> getDraft(String key){
        return data.get(key);
    }
}
