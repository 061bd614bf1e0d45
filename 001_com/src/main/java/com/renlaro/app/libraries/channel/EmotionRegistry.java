/*
 * Builds two static lookup tables from bracketed text tokens to Emotion objects, each pairing that
 * token with a drawable resource. emotions holds 60 entries mapped in order to emotion_1 through
 * emotion_60, and callIcons holds four entries pointing at cg_im_chat_icon drawables. Both tables
 * are filled once in the static initializer when the class is first used, and LinkedHashMap keeps
 * that insertion order for anything iterating them. The maps are public and mutable, so any code
 * can add or replace entries after initialization.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.businessbase.R;
import com.renlaro.app.libraries.emoticon.emotion.Emotion;

import java.util.LinkedHashMap;

/**
 * 表情的资源注册
 */
public class EmotionRegistry {

    /**
     * 文本信息和表情资源的对应关系
     */
    public static final LinkedHashMap<String, Emotion> emotions = new LinkedHashMap<>();

    /**
     * 文本信息和icon资源的对应关系
     */
    public static final LinkedHashMap<String, Emotion> callIcons = new LinkedHashMap<>();

    static {
        // Each key is repeated as the Emotion's own text, so the token used for lookup and the
        // text carried by its value are the same string; keep both copies identical when editing.
        // Keys are Unicode-escaped text inside square brackets, and lookups are exact string
        // matches, so extra whitespace or a different bracket character finds no entry.
        emotions.put("[\u6ed1\u7a3d]", new Emotion("[\u6ed1\u7a3d]", R.drawable.emotion_1));
        emotions.put("[\u6d41\u6c57]", new Emotion("[\u6d41\u6c57]", R.drawable.emotion_2));
        emotions.put("[\u773c\u955c]", new Emotion("[\u773c\u955c]", R.drawable.emotion_3));
        emotions.put("[\u54ed\u7b11]", new Emotion("[\u54ed\u7b11]", R.drawable.emotion_4));
        emotions.put("[\u6697\u4e2d\u89c2\u5bdf]", new Emotion("[\u6697\u4e2d\u89c2\u5bdf]", R.drawable.emotion_5));
        emotions.put("[\u5192\u6ce1]", new Emotion("[\u5192\u6ce1]", R.drawable.emotion_6));
        emotions.put("[\u6d41\u6cea]", new Emotion("[\u6d41\u6cea]", R.drawable.emotion_7));
        emotions.put("[\u559c\u7231]", new Emotion("[\u559c\u7231]", R.drawable.emotion_8));
        emotions.put("[\u5403\u60ca]", new Emotion("[\u5403\u60ca]", R.drawable.emotion_9));
        emotions.put("[\u6cea\u5954]", new Emotion("[\u6cea\u5954]", R.drawable.emotion_10));
        emotions.put("[\u53d1\u6012]", new Emotion("[\u53d1\u6012]", R.drawable.emotion_11));
        emotions.put("[\u6d41\u9f3b\u8840]", new Emotion("[\u6d41\u9f3b\u8840]", R.drawable.emotion_12));
        emotions.put("[\u6233\u4f60]", new Emotion("[\u6233\u4f60]", R.drawable.emotion_13));
        emotions.put("[\u76b1\u7709]", new Emotion("[\u76b1\u7709]", R.drawable.emotion_14));
        emotions.put("[\u95ed\u5634]", new Emotion("[\u95ed\u5634]", R.drawable.emotion_15));
        emotions.put("[\u518d\u89c1]", new Emotion("[\u518d\u89c1]", R.drawable.emotion_16));
        emotions.put("[\u95ee\u53f7]", new Emotion("[\u95ee\u53f7]", R.drawable.emotion_17));
        emotions.put("[\u54c0]", new Emotion("[\u54c0]", R.drawable.emotion_18));
        emotions.put("[\u6316\u9f3b\u5b50]", new Emotion("[\u6316\u9f3b\u5b50]", R.drawable.emotion_19));
        emotions.put("[\u5403\u74dc]", new Emotion("[\u5403\u74dc]", R.drawable.emotion_20));
        emotions.put("[\u5012\u5934]", new Emotion("[\u5012\u5934]", R.drawable.emotion_21));
        emotions.put("[\u671f\u5f85]", new Emotion("[\u671f\u5f85]", R.drawable.emotion_22));
        emotions.put("[\u5927\u7b11]", new Emotion("[\u5927\u7b11]", R.drawable.emotion_23));
        emotions.put("[\u9732\u9f7f\u7b11]", new Emotion("[\u9732\u9f7f\u7b11]", R.drawable.emotion_24));
        emotions.put("[\u6254\u62d6\u978b]", new Emotion("[\u6254\u62d6\u978b]", R.drawable.emotion_25));
        emotions.put("[\u5410\u8840]", new Emotion("[\u5410\u8840]", R.drawable.emotion_26));
        emotions.put("[\u638f\u7a7a]", new Emotion("[\u638f\u7a7a]", R.drawable.emotion_27));
        emotions.put("[\u673a\u667a]", new Emotion("[\u673a\u667a]", R.drawable.emotion_28));
        emotions.put("[\u5931\u843d]", new Emotion("[\u5931\u843d]", R.drawable.emotion_29));
        emotions.put("[\u5feb\u54ed\u4e86]", new Emotion("[\u5feb\u54ed\u4e86]", R.drawable.emotion_30));
        emotions.put("[\u6342\u8138]", new Emotion("[\u6342\u8138]", R.drawable.emotion_31));
        emotions.put("[\u6367\u5934]", new Emotion("[\u6367\u5934]", R.drawable.emotion_32));
        emotions.put("[\u89c2\u671b]", new Emotion("[\u89c2\u671b]", R.drawable.emotion_33));
        emotions.put("[\u67e0\u6aac]", new Emotion("[\u67e0\u6aac]", R.drawable.emotion_34));
        emotions.put("[\u7231\u5fc3]", new Emotion("[\u7231\u5fc3]", R.drawable.emotion_35));
        emotions.put("[\u5fc3\u788e]", new Emotion("[\u5fc3\u788e]", R.drawable.emotion_36));
        emotions.put("[\u51cb\u843d]", new Emotion("[\u51cb\u843d]", R.drawable.emotion_37));
        emotions.put("[\u732a\u5934]", new Emotion("[\u732a\u5934]", R.drawable.emotion_38));
        emotions.put("[\u70b8\u5f39]", new Emotion("[\u70b8\u5f39]", R.drawable.emotion_39));
        emotions.put("[\u591c\u665a]", new Emotion("[\u591c\u665a]", R.drawable.emotion_40));
        emotions.put("[\u83dc\u5200]", new Emotion("[\u83dc\u5200]", R.drawable.emotion_41));
        emotions.put("[\u9001\u82b1]", new Emotion("[\u9001\u82b1]", R.drawable.emotion_42));
        // Position in this block sets iteration order. A put with a key already present replaces
        // the value but keeps the first position, so a duplicated key would leave fewer than 60
        // entries and one drawable unreachable.
        emotions.put("[+1]", new Emotion("[+1]", R.drawable.emotion_43));
        emotions.put("[100\u5206]", new Emotion("[100\u5206]", R.drawable.emotion_44));
        emotions.put("[\u52a0\u6cb9]", new Emotion("[\u52a0\u6cb9]", R.drawable.emotion_45));
        emotions.put("[\u70b9\u8d5e]", new Emotion("[\u70b9\u8d5e]", R.drawable.emotion_46));
        emotions.put("[\u63e1\u624b]", new Emotion("[\u63e1\u624b]", R.drawable.emotion_47));
        // Matching is case-sensitive, so a token written [OK] would not find this entry.
        emotions.put("[ok]", new Emotion("[ok]", R.drawable.emotion_48));
        emotions.put("[\u52fe\u5f15]", new Emotion("[\u52fe\u5f15]", R.drawable.emotion_49));
        emotions.put("[666]", new Emotion("[666]", R.drawable.emotion_50));
        emotions.put("[\u4e00\u70b9\u70b9]", new Emotion("[\u4e00\u70b9\u70b9]", R.drawable.emotion_51));
        emotions.put("[\u8e29]", new Emotion("[\u8e29]", R.drawable.emotion_52));
        emotions.put("[\u62b1\u62b1]", new Emotion("[\u62b1\u62b1]", R.drawable.emotion_53));
        emotions.put("[\u67f4\u72ac\u72d7\u5934]", new Emotion("[\u67f4\u72ac\u72d7\u5934]", R.drawable.emotion_54));
        emotions.put("[\u54c8\u58eb\u5947\u72d7\u5934]", new Emotion("[\u54c8\u58eb\u5947\u72d7\u5934]", R.drawable.emotion_55));
        emotions.put("[\u4e3e\u624b]", new Emotion("[\u4e3e\u624b]", R.drawable.emotion_56));
        emotions.put("[\u5f00\u8f66]", new Emotion("[\u5f00\u8f66]", R.drawable.emotion_57));
        emotions.put("[\u8dea]", new Emotion("[\u8dea]", R.drawable.emotion_58));
        emotions.put("[\u644a\u624b]", new Emotion("[\u644a\u624b]", R.drawable.emotion_59));
        // Last of the 60 emotion entries; a new emotion appended after it comes last in iteration
        // order.
        emotions.put("[\u54e6\u8c41]", new Emotion("[\u54e6\u8c41]", R.drawable.emotion_60));

        // callIcons is a separate map, so its tokens are never returned by lookups in emotions,
        // and the reverse.
        callIcons.put("[\u5e2e\u73a9]", new Emotion("[\u5e2e\u73a9]", R.drawable.cg_im_chat_icon_assistplay));
        // Uses the _off variant of the assistplay drawable, while the entry above uses the plain
        // one.
        callIcons.put("[\u5e2e\u73a9\u5931\u8d25]",
            new Emotion("[\u5e2e\u73a9\u5931\u8d25]", R.drawable.cg_im_chat_icon_assistplay_off));
        // The whole string, brackets and asterisks included, is the key; the inner text alone
        // would not match.
        callIcons.put("[*jaldedex-is-calling-you*]",
            new Emotion("[*jaldedex-is-calling-you*]", R.drawable.cg_im_chat_icon_linkmic));
        // Maps to linkmic_off, the counterpart of the entry above with the plain linkmic drawable.
        callIcons.put("[*jaldedex-has-canceled-call-you*]",
            new Emotion("[*jaldedex-has-canceled-call-you*]", R.drawable.cg_im_chat_icon_linkmic_off));
    }

}
