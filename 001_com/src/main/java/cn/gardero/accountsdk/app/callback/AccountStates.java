package cn.gardero.accountsdk.app.callback;

/**
 * 账号状态
 *
 */
public enum  AccountStates {
    // 登录状态
    Login,
    // 未登录状态
    NotLogin,
    // 昵称信息更新
    UserNicknameUpdate,
    // 头像信息更新
    UserAvatarUpdate;
}
