/*
 * Holds the arguments of one share request as an ordered key-value map, plus a side cache, a
 * screenshot flag and a disabled flag, and lets the whole object travel in an Intent through
 * Parcelable. Most typed getters and setters are thin wrappers that read or write fixed keys from
 * ShareParameterBase in that map. encodeUrl turns the string entries into a query string. A static
 * JSON object, built lazily and shared by all instances, holds an allow list of platforms.
 */
package com.renlaro.app.share;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renlaro.app.libraries.channel.LogFacade;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享的参数::支持序列化 可以放在intent中
 */

@SuppressWarnings({"WeakerAccess"})
public class ShareParameter extends ShareParameterBase implements Parcelable, Cloneable {

    public final static String FROM_SDK = "sdk";
    public final static String FROM_ACTIVITY = "activity";
    public final static String FROM_CLIENT = "self";

    // Rebuilds instances through the private Parcel constructor, which reads fields in exactly the
    // order writeToParcel writes them.
    @SuppressWarnings("unchecked")
    public static final Creator<ShareParameter> CREATOR = new Creator() {
        @Override
        public ShareParameter createFromParcel(Parcel in) {
            return new ShareParameter(in);
        }

        @Override
        public ShareParameter[] newArray(int size) {
            return new ShareParameter[size];
        }
    };

    // Shared by all instances and built lazily on first use; it stays null if parsing the allow
    // list fails, so every reader checks it again.
    protected static JSONObject sFlexJsonParams;

    public static final String SHARE_TYPE_SCREENSHOT = "screenShot";
    public static final String SHARE_TYPE_COMMON = "common";

    // Insertion-ordered, so encodeUrl emits keys in the order they were first put; putting an
    // existing key overwrites its value without moving it.
    private LinkedHashMap<String, Object> mParams = new LinkedHashMap<>();
    // Kept apart from mParams: encodeUrl and hasBinaryData never look at it, but it is parcelled
    // whole, so its values must be Serializable as well.
    private HashMap<String, Object> mShareCache = new HashMap<>();
    private boolean disabled;
    private ShareClickListener mOnShareClickListener;

    public void setOnShareClickListener(ShareClickListener shareClickListener) {
        mOnShareClickListener = shareClickListener;
    }

    public ShareClickListener getOnShareClickListener() {
        return mOnShareClickListener;
    }

    // Builds the flex params on the first call, then reports true only if they exist and hold a
    // non-empty allow list; with the built-in five-entry list this is true unless parsing failed.
    public static boolean isFlexParamsInitialized() {
        if (sFlexJsonParams == null) {
            initFlexParams();
        }
        return sFlexJsonParams != null && checkFlexParamValid();
    }

    private static boolean checkFlexParamValid() {
        JSONArray list = sFlexJsonParams.optJSONArray(FLEX_PARAMS_ALLOW_LIST);
        boolean valid = !(list == null || list.length() == 0);
        LogFacade.debugObject("share#checkFlexParamValid:" + valid + ", list:" + ((list == null) ? "none" : list.toString()));
        return valid;
    }

    private static void initFlexParams() {
        if (sFlexJsonParams == null) {
            // The result is an object whose only key is the allow-list key, holding this array,
            // e.g. {"list":["qq","wechat",...]}; a JSONException leaves the field null.
            String allowListJson = "[\"qq\",\"wechat\",\"qzone\",\"wechat_timeline\",\"sina\"]";
            LogFacade.debugObject("Share# initFlexParams str=" + allowListJson);
            if (!TextUtils.isEmpty(allowListJson)) {
                try {
                    sFlexJsonParams = new JSONObject().put(FLEX_PARAMS_ALLOW_LIST, new JSONArray(allowListJson));
                } catch (JSONException e) {
                    LogFacade.warnObject(e);
                    sFlexJsonParams = null;
                }
            }
        }
    }

    // Returns the value stored under key in the flex params, such as the allow-list JSONArray for
    // FLEX_PARAMS_ALLOW_LIST; a missing key or a failed initialisation gives null.
    public static Object getValueFromFlexParams(String key) {
        if (sFlexJsonParams == null) {
            initFlexParams();
            if (sFlexJsonParams == null) return null;
        }
        return sFlexJsonParams.opt(key);
    }

    public LinkedHashMap<String, Object> getParams() {
        return mParams;
    }

    public void setParams(LinkedHashMap<String, Object> mParams) {
        this.mParams = mParams;
    }

    // Every put overload stores into mParams; int and long values are boxed, so reading them back
    // through getString throws ClassCastException.
    public void put(String key, String value) {
        mParams.put(key, value);
    }

    public void put(String key, long value) {
        mParams.put(key, value);
    }

    public void put(String key, int value) {
        mParams.put(key, value);
    }

    public void put(String key, Object value) {
        mParams.put(key, value);
    }

    public void remove(String key) {
        if (mParams.containsKey(key)) {
            mParams.remove(key);
            mParams.remove(mParams.get(key));
        }
    }

    public Set<String> keySet() {
        return mParams.keySet();
    }

    public Object get(String key) {
        return mParams.get(key);
    }

    // Casts without checking: a non-String value under key throws ClassCastException, and an
    // absent key gives null.
    public String getString(String key) {
        return (String) mParams.get(key);
    }

    public String getShareText() {
        return getString(SHARE_TEXT);
    }

    public void setShareText(String text) {
        put(SHARE_TEXT, text);
    }

    public String getImagePath() {
        return getString(SHARE_INFO_IMAGE_LOCAL_PATH);
    }

    public void setImagePath(String imagePath) {
        put(SHARE_INFO_IMAGE_LOCAL_PATH, imagePath);
    }

    public void setImageUrl(String imgUrl) {
        put(IMAGE_URL, imgUrl);
    }

    // Sets the base-class flag rather than a map entry, so encodeUrl never sees it, while
    // writeToParcel carries it separately.
    public void setShareType(boolean shareScreenShot) {
        this.share_screen_shot = shareScreenShot;
    }

    public boolean isScreenShot() {
        return share_screen_shot;
    }

    // Stat actions share the map with the share data under keys the caller chooses, so a key equal
    // to a share key overwrites that entry.
    public String getStatAction(String key) {
        return getString(key);
    }

    public void setStatAction(String key, String action) {
        put(key, action);
    }

    // The picture is kept in mParams like any other value, which is why writeToParcel has to take
    // it out before serializing the map.
    public Bitmap getSharePic() {
        return (Bitmap) get(SHARE_PIC);
    }

    public void setSharePic(Bitmap sharePic) {
        put(SHARE_PIC, sharePic);
    }

    public String getOauthPageTitle() {
        return getString(OAUTH_PAGE_TITLE);
    }

    public void setOauthPageTitle(String title) {
        put(OAUTH_PAGE_TITLE, title);
    }

    public String getGameName() {
        return getString(APP_NAME);
    }

    public void setGameName(String gameName) {
        put(APP_NAME, gameName);
    }

    public String getDownloadUrl() {
        return getString(SHARE_DOWNLOAD_URL);
    }

    public void setDownloadUrl(String downloadUrl) {
        put(SHARE_DOWNLOAD_URL, downloadUrl);
    }

    public String getOauthUrl() {
        return getString(OAUTH_URL);
    }

    public void setOauthUrl(String oauthUrl) {
        put(OAUTH_URL, oauthUrl);
    }

    public String getGameId() {
        return getString(GAME_ID);
    }

    // Writes under "game_id", not under SHARE_INFO_GAMEID ("gameId"), so the two keys hold
    // separate values.
    public void setGameId(String gameId) {
        put(GAME_ID, gameId);
    }

    public boolean containsKey(String key) {
        return mParams.containsKey(key);
    }

    // Despite the parameter name, this searches the values of mParams, not its keys.
    public boolean containsValue(String key) {
        return mParams.containsValue(key);
    }

    public int size() {
        return mParams.size();
    }

    // URL-encodes one string as UTF-8, e.g. "a b&c" becomes "a+b%26c"; UTF-8 is required on every
    // Java platform, so the null return from the catch is not expected in practice.
    public String encodeText(String text) {
        String encoded = null;
        try {
            encoded = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    // Joins the non-empty String entries as key=value pairs, both sides URL-encoded, in map order;
    // pairs for Bitmap, number and other values are left out. For text="hi there" put before
    // game_id="7", the result is "text=hi+there&game_id=7".
    public String encodeUrl() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : mParams.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            Object obj = mParams.get(key);
            if (obj instanceof String) {
                String value = (String) obj;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        sb.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Logs the string built so far, once for each String entry.
                LogFacade.infoObject("encodeUrl", sb.toString());
            }
        }
        return sb.toString();
    }

    // Returns true as soon as any value is a ByteArrayOutputStream or a Bitmap, for example after
    // setSharePic; mShareCache is not checked.
    public boolean hasBinaryData() {
        for (String key : mParams.keySet()) {
            Object object = mParams.get(key);
            if (object instanceof ByteArrayOutputStream || object instanceof Bitmap) {
                return true;
            }
        }
        return false;
    }

    // Reads the "shouldShowImgUrl" entry, not the local path that getImagePath returns.
    public String getShareImagePath() {
        return getString(SHARE_INFO_SHOULD_SHOW_IMAGE_URL);
    }

    public String getA2FromStatInfo() {
        return "";
    }

    public String getPageSourceFromStatInfo() {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Copies the map itself, so puts and removes on the copy leave the original untouched, but the
    // values, mShareCache and the click listener are shared by both objects.
    @Override
    public Object clone() throws CloneNotSupportedException {
        ShareParameter copy = (ShareParameter) super.clone();
        copy.mParams = (LinkedHashMap<String, Object>) mParams.clone();
        return copy;
    }

    // Reads the disabled flag, the map, the cache, the screenshot flag and the picture in the
    // writer's order, and adds the picture back only when one was written. The click listener is
    // not in the parcel, so an unparcelled object has none.
    private ShareParameter(Parcel in) {
        this.disabled = in.readByte() != 0;
        this.mParams = (LinkedHashMap<String, Object>) in.readSerializable();
        this.mShareCache = (HashMap<String, Object>) in.readSerializable();
        this.share_screen_shot = in.readByte() != 0;
        Bitmap sharePic = in.readParcelable(Bitmap.class.getClassLoader());
        if (sharePic != null) {
            setSharePic(sharePic);
        }
    }

    // Map values must be Serializable, or writeSerializable fails. The share picture, a Bitmap,
    // is not, so it is parcelled on its own after the map (and comes back as its last entry).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Works on a copy of the map so that taking out the picture leaves this object unchanged.
        LinkedHashMap<String, Object> params = (LinkedHashMap<String, Object>) mParams.clone();
        Bitmap sharePic = (Bitmap) params.remove(SHARE_PIC);
        dest.writeByte(this.disabled ? (byte) 1 : (byte) 0);
        dest.writeSerializable(params);
        dest.writeSerializable(this.mShareCache);
        dest.writeByte(this.share_screen_shot ? (byte) 1 : (byte) 0);
        dest.writeParcelable(sharePic, flags);
    }

    public ShareParameter() {
    }


    public void setCache(String key, Object value) {
        mShareCache.put(key, value);
    }

    public Object getCache(String key) {
        return mShareCache.get(key);
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
