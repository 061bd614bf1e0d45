/*
 * Value holder for a user profile. Avatar URL, nickname, display name, mobile and the new-user
 * flag are final and fixed by the constructor. Gender, province and city ids, summary and English
 * nickname stay public and can be changed afterwards.
 */
package cn.gardero.accountsdk.app.callback;

public class SdkUserProfile {
    /**
     * 用户头像图片路径
     */
    public final String avatarUrl;
    /**
     * 昵称
     */
    public final String nickName;
    /**
     * 用来显示的昵称
     */
    public final String showName;
    /**
     * 手机号
     */
    public final String mobile;

    /**
     * 是否是新用户
     */
    public final boolean isNewUser;
    /**
     * 性别
     */
    public int gender;

    /**
     * 城市id、省份id
     */
    public int provinceId;
    public int cityId;

    /**
     * 个人简介
     */
    public String summary;

    /**
     * 英文昵称
     */
    public String nickNameEn;

    /**
     * Labels the avatar as avatarUri and the type as UserProfile in the output, and prints the
     * mobile number in full.
     */
    @Override
    public String toString() {
        return "UserProfile{" +
                "avatarUri='" + avatarUrl + '\'' +
                ", nickName='" + nickName + '\'' +
                ", showName='" + showName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", gender=" + gender +
                ", cityId=" + cityId +
                ", provinceId=" + provinceId +
                ", summary='" + summary + '\'' +
                ", nickNameEn='" + nickNameEn + '\'' +
                ", isNewUser =" + isNewUser +
                '}';
    }

    /**
     * Parameters map in order onto the fields with no checks or defaults, so null strings stay
     * null.
     */
    public SdkUserProfile(String userAvatarUri, String userNickName, String userShowName, String userMobile,
                        boolean isNewUser, int gender, int provinceId, int cityId, String summary, String nickNameEn) {
        this.avatarUrl = userAvatarUri;
        this.nickName = userNickName;
        this.showName = userShowName;
        this.mobile = userMobile;
        this.isNewUser = isNewUser;
        this.gender = gender;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.summary = summary;
        this.nickNameEn = nickNameEn;
    }
}
