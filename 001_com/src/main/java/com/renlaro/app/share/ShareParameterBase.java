/*
 * Defines the map keys, the result codes and the screenshot flag that ShareParameter builds on.
 * Most of ShareParameter's typed accessors use the protected keys, and none of those shares a
 * spelling with a public key. For example, "gameName" and "game_name" are separate entries.
 */
package com.renlaro.app.share;

public abstract class ShareParameterBase implements Cloneable {

    //------- share info --------
    public static final String SHARE_INFO_FROM = "from";
    /**
     * Keys for share details in ShareParameter's map; of these, ShareParameter reads
     * SHARE_INFO_IMAGE_LOCAL_PATH and SHARE_INFO_SHOULD_SHOW_IMAGE_URL.
     */
    public static final String SHARE_INFO_CONTENT = "content";
    public static final String SHARE_INFO_IMAGE_LOCAL_PATH = "imageLocalPath";
    public static final String SHARE_INFO_TITLE = "title";
    public static final String SHARE_INFO_IMG_URL = "imgUrl";
    public static final String SHARE_INFO_IMG_THUMB = "imgThumb";
    public static final String SHARE_INFO_SHORT_LINK_URL = "shortLinkUrl";
    public static final String SHARE_INFO_INNER_URL = "innerUrl";
    public static final String SHARE_INFO_ICON_URL = "iconUrl";
    public static final String SHARE_INFO_SHARE_URL = "shareUrl";
    public static final String SHARE_INFO_AD_WORD = "adWord";
    public static final String SHARE_INFO_AD_URL = "adUrl";
    public static final String SHARE_INFO_SHOULD_SHOW_IMAGE_URL = "shouldShowImgUrl";
    public static final String SHARE_INFO_GAMENAME = "gameName";
    public static final String SHARE_INFO_PLATFORM = "platform";
    public static final String SHARE_INFO_NICKNAME = "nickname";
    public static final String SHARE_INFO_UCID = "ucid";
    public static final String SHARE_MIME_TYPE = "mimeType";
    public static final String SHARE_INFO_GAMEID = "gameId";

    //appid and appsecret
    public static final String SHARE_APP_ID = "appId";
    public static final String SHARE_APP_SECRET = "appSecret";

    //share stat
    public static final String SHARE_STAT_IM = "share_stat_action_im_friend";
    public static final String SHARE_INFO_TAIL = "tail";
    public static final String SHARE_INFO_TAIL_URL = "tailUrl";

    // common share info
    protected static final String SHARE_TEXT = "text";
    /**
     * ShareParameter stores its Bitmap under this key and treats that entry specially when
     * parcelling, because the rest of the map is written with writeSerializable.
     */
    protected static final String SHARE_PIC = "share_pic";
    protected static final String SHARE_DOWNLOAD_URL = "share_download_url";
    protected static final String OAUTH_URL = "oauth_url";
    protected static final String OAUTH_PAGE_TITLE = "oauth_title";
    protected static final String IMAGE_URL = "image_url";
    protected static final String GAME_ID = "game_id";
    protected static final String APP_NAME = "game_name";

    /**
     * Defaults to true, so a new ShareParameter counts as a screenshot share until
     * setShareType(false) is called; it is held as a field, not in the map.
     */
    protected boolean share_screen_shot = true;

    public static final String SHARE_TYPE = "shareType";

    /**
     * Key of the allow-list array inside ShareParameter's flex params object.
     */
    public static final String FLEX_PARAMS_ALLOW_LIST = "list";
    public static final String ERROR = "error";

    public interface ShareResult {
        // 分享成功
        String SUCCESS = "share_success";
        // 分享取消
        String CANCEL = "share_cancel";
        //　分享失败
        String FAIL = "share_fail";
    }

    /**
     * A plain field-by-field copy; ShareParameter overrides it to also copy its param map.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
