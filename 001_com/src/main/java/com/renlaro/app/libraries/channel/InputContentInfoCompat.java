/*
 * Gives one API for content an input method offers (content URI, description, optional link URI
 * and read permission) across Android versions. The constructor picks an implementation once: on
 * API 25 (N_MR1) and later it wraps a platform InputContentInfo and forwards each call to it,
 * while on older versions it only stores the three values, getInfo returns null and the permission
 * calls do nothing. wrap goes the other way, turning an existing platform object into a compat
 * wrapper.
 */
package com.renlaro.app.libraries.channel;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.inputmethod.InputContentInfo;

/**
 * Helper for accessing features in {@link InputContentInfo}
 * in a backwards compatible fashion.
 */
public final class InputContentInfoCompat {
  /**
   * Chosen once at construction and never replaced, so every accessor delegates to the same
   * implementation.
   */
  private final InputContentInfoImpl impl;

  /**
   * Create a new instance of {@link InputContentInfoCompat}.
   */
  public InputContentInfoCompat(@NonNull Uri contentUri,
      @NonNull ClipDescription description, @Nullable Uri linkUri) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      impl = new InputContentInfoApi25(contentUri, description, linkUri);
      return;
    }
    impl = new InputContentInfoBase(contentUri, description, linkUri);
  }

  /**
   * Used only by wrap, which has already built the API 25 implementation.
   */
  private InputContentInfoCompat(@NonNull InputContentInfoImpl impl) {
    this.impl = impl;
  }

  /**
   * Content URI that the input method requests to expose as {@link InputContentInfo#getContentUri()}.
   */
  @NonNull
  public Uri getContentUri() {
    return this.impl.getContentUri();
  }

  /**
   * Content description that the input method requests to expose as
   * {@link InputContentInfo#getDescription()}.
   */
  @NonNull
  public ClipDescription getDescription() {
    return this.impl.getDescription();
  }

  /**
   * Linking URI that the input method requests to expose as {@link InputContentInfo#getLinkUri()}.
   */
  @Nullable
  public Uri getLinkUri() {
    return this.impl.getLinkUri();
  }

  /**
   * Wrap {@link InputContentInfo}.
   */
  @Nullable
  public static InputContentInfoCompat wrap(@Nullable Object inputContentInfo) {
    if (inputContentInfo == null) {
      return null;
    }
    // Below API 25 the platform class does not exist, so no wrapper is made even for a non-null
    // argument.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
      return null;
    }
    // The argument must be an InputContentInfo; any other type fails the cast in
    // InputContentInfoApi25 with ClassCastException.
    return new InputContentInfoCompat(new InputContentInfoApi25(inputContentInfo));
  }

  /**
   * @return {@link InputContentInfo} if the current platform is API 25 or later.
   */
  @Nullable
  public Object getInfo() {
    return this.impl.getInfo();
  }

  /**
   * Forwards to the platform call on API 25 and later; on older versions this does nothing.
   */
  public void requestPermission() {
    this.impl.requestPermission();
  }

  public void releasePermission() {
    this.impl.releasePermission();
  }

  private interface InputContentInfoImpl {
    @NonNull
    Uri getContentUri();
    @NonNull
    ClipDescription getDescription();
    @Nullable
    Uri getLinkUri();
    @Nullable
    Object getInfo();
    void requestPermission();
    void releasePermission();
  }

  @android.support.annotation.RequiresApi(api = 25)
  private static final class InputContentInfoApi25 implements InputContentInfoImpl {
    @NonNull
    final InputContentInfo info;

    /**
     * Cast without a type check; wrap is the only caller.
     */
    InputContentInfoApi25(@NonNull Object inputContentInfo) {
      this.info = ((InputContentInfo) inputContentInfo);
    }

    InputContentInfoApi25(@NonNull Uri contentUri,
        @NonNull ClipDescription description, @Nullable Uri linkUri) {
      this.info = new InputContentInfo(contentUri, description, linkUri);
    }

    @NonNull
    public Uri getContentUri() {
      return this.info.getContentUri();
    }

    @NonNull
    public ClipDescription getDescription() {
      return this.info.getDescription();
    }

    @Nullable
    public Uri getLinkUri() {
      return this.info.getLinkUri();
    }

    @Nullable
    public Object getInfo() {
      return this.info;
    }

    public void requestPermission() {
      this.info.requestPermission();
    }

    public void releasePermission() {
      this.info.releasePermission();
    }
  }

  /**
   * Pre-API 25 fallback: a plain holder with no platform object and no permission handling, so
   * getInfo is null and requestPermission and releasePermission are empty.
   */
  private static final class InputContentInfoBase implements InputContentInfoImpl {
    @NonNull
    private final Uri contentUri;
    @Nullable
    private final Uri linkUri;
    @NonNull
    private final ClipDescription description;

    InputContentInfoBase(@NonNull Uri contentUri,
        @NonNull ClipDescription description, @Nullable Uri linkUri) {
      this.contentUri = contentUri;
      this.description = description;
      this.linkUri = linkUri;
    }

    @NonNull
    @Override
    public Uri getContentUri() {
      return this.contentUri;
    }

    @NonNull
    public ClipDescription getDescription() {
      return this.description;
    }

    @Nullable
    public Uri getLinkUri() {
      return this.linkUri;
    }

    @Nullable
    public Object getInfo() {
      return null;
    }

    public void requestPermission() {
    }

    public void releasePermission() {
    }
  }
}
