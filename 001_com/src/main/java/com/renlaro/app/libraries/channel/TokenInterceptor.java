package com.renlaro.app.libraries.channel;

public class TokenInterceptor implements Interceptor {
    private AppContext3 appContext;

    public TokenInterceptor(AppContext3 appContext) {
        this.appContext = appContext;
    }

    @Override
    public EmptyResponse2 intercept2(Interceptor.Chain chain) {
        RequestBuilder request = chain.getRequest();

        // 为所有IM业务接口添加Token参数
        if (request.getHost().equals(ServerHost.HOST_IM_BIZ.c())) {
            LogUtils2.formatMessage("TokenManager", "intercept() called " + request.getApiName());
            Token token = appContext.getTokenManager().getCurrentToken();
            request.putParam("token", token.getToken());
            LogUtils2.formatMessage("TokenManager", "request put token called " + token.getToken());
        }

        return chain.proceed(request);
    }
}
