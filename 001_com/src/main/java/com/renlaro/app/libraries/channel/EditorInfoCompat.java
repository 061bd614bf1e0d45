package com.renlaro.app.libraries.channel;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.inputmethod.EditorInfo;

/**
 * Stores an editor's supported content MIME types, using the platform field from API 25 and a
 * Bundle extra before that.
 */
public final class EditorInfoCompat {
    /**
     * This is the sign bit. As an int it is negative.
     */
    public static final int FLAG_BIT31 = 0x8000_0000;

    public static final int FLAG_BIT24 = 0x0100_0000;

    /**
     * The key must stay identical on the writing and reading sides, or pre-25 readers find
     * nothing.
     */
    private static final String CONTENT_MIME_TYPES_KEY = "android.support.v13.view.inputmethod."
        + "EditorInfoCompat.CONTENT_MIME_TYPES";

    private static final String[] EMPTY_MIME_TYPES = new String[0];

    /**
     * @param editorInfo A writable {@link EditorInfo} to be modified.
     * @param contentMimeTypes The content MIME Type list that the target editor supports.
     */
    public static void setContentMimeTypes(@NonNull final EditorInfo editorInfo,
                                           @Nullable final String[] contentMimeTypes) {
        // From API 25 EditorInfo has a contentMimeTypes field. Older versions carry the list in
        // extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            editorInfo.contentMimeTypes = contentMimeTypes;
        } else {
            // extras may be null on a fresh EditorInfo, so one is created before writing.
            if (editorInfo.extras == null) {
                editorInfo.extras = new Bundle();
            }
            editorInfo.extras.putStringArray(CONTENT_MIME_TYPES_KEY, contentMimeTypes);
        }
    }

    /**
     * @param editorInfo A read-only {@link EditorInfo} to be inspected.
     * @return A {@code non-null} {@code String} array that represents the list of MIME types
     * provided as {@code contentMimeTypes} when this object was created by
     * {@link #setContentMimeTypes(EditorInfo, String[])}.
     */
    @NonNull
    public static String[] getContentMimeTypes(final EditorInfo editorInfo) {
        // The result is never null. A missing field or extra gives the shared empty array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final String[] contentMimeTypes = editorInfo.contentMimeTypes;
            return contentMimeTypes == null ? EMPTY_MIME_TYPES : contentMimeTypes;
        }
        if (editorInfo.extras == null) {
            return EMPTY_MIME_TYPES;
        }
        final String[] contentMimeTypes = editorInfo.extras.getStringArray(CONTENT_MIME_TYPES_KEY);
        return contentMimeTypes == null ? EMPTY_MIME_TYPES : contentMimeTypes;
    }
}
