package cn.gardero.accountsdk.app.callback;

/**
 * 用于处理加密字符串及验证
 *
 */
public interface AccountVerifier {

    /**
     * 判断输入的字符串是否为合法字符以供加密
     */
    boolean isValid(String str);

    /**
     * 加密
     *
     * @param raw  输入的原字符串
     * @param salt 可参与加密的salt值
     */
    String encrypt(String raw, String salt);

    /**
     * 检测原字符串和加密后的字符串是否匹配
     *
     * @param origin 原字符串
     * @param target 加密后的字符串
     * @return 和原字符串匹配返回true，不匹配则返回false
     */
    boolean matches(String origin, String target);
}
