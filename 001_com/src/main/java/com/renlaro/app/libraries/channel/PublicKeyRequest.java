/*
 * Requests the public key from the "config.key.getPublicKey" API, with both setter overrides
 * leaving the request unchanged, and sends it with no parameters from the network thread.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.taskpool.TaskMode;

import org.json.JSONObject;

public class PublicKeyRequest extends ApiRequest {
    public PublicKeyRequest() {
        super("config.key.getPublicKey", true);
    }

    @Override
    protected ApiRequest setParamInterceptor(ParamInterceptor interceptor) {
        // 获取公钥不需要设置参数前处理器
        return this;
    }

    @Override
    protected ApiRequest setFutureProvider(AuthHandler provider) {
        // 获取公钥不需要设置返回数据处理器
        return this;
    }

    /**
     * 执行请求，仅在网络线程调用
     */
    public Response fetchPublicKey() {
        // The debug check fails when called outside the network task thread.
        cn.gardero.accountsdk.base.util.DebugCheck.assertTrue(cn.gardero.accountsdk.base.taskpool.TaskPool.isInThread(TaskMode.NETWORK));
        // An empty JSONObject is passed because this call takes no parameters.
        return super.send(new JSONObject());
    }
}
