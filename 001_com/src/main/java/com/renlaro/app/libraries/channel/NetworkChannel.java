package com.renlaro.app.libraries.channel;

public class NetworkChannel implements Interceptor {

    private final RequestHandler handler;

    public NetworkChannel(RequestHandler handler) {
        this.handler = handler;
    }

    /**
     * Never calls proceed, so nothing after it runs. Without a handler it answers with code 400
     * and ERR_NET_NOT_FOUND.
     */
    @Override
    public EmptyResponse2 intercept2(Chain chain) {
        HttpClient client = chain.getRequest();
        EmptyResponse2 resposne;
        if (handler != null) {
            resposne = handler.execute2(client);
        } else {
            resposne = new EmptyResponse2();
            resposne.setCode(400);
            resposne.setSuccess(false);
            resposne.setError(NetErrorCode.ERR_NET_NOT_FOUND);
        }
        return resposne;
    }
}
