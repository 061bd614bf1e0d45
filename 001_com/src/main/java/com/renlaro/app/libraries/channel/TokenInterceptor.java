/*
 * Adds the current token as a "token" parameter to requests aimed at the IM business host, then
 * passes every request on down the chain.
 */
package com.renlaro.app.libraries.channel;

public class TokenInterceptor implements Interceptor {
    private SdkContext appContext;

    public TokenInterceptor(SdkContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public NetResponse intercept(Interceptor.Chain chain) {
        HttpClient request = chain.getRequest();

        // 为所有IM业务接口添加Token参数
        if (request.getHost().equals(ServerHost.HOST_IM_BIZ.getHost())) {
            ImLog.formatMessage("TokenManager", "intercept() called " + request.getApiName());
            Token token = appContext.getTokenManager().getToken();
            if (token != null) {
                request.putParam("token", token.getToken());
                ImLog.formatMessage("TokenManager", "request put token called " + token.getToken());
            }
        }

        return chain.proceed(request);
    }
}
