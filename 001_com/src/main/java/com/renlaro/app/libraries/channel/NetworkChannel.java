/*
 * Ends an interceptor chain by running the request through a RequestHandler without calling
 * proceed. With no handler it returns a failed response with code 400 and ERR_NET_NOT_FOUND.
 */
package com.renlaro.app.libraries.channel;

public class NetworkChannel implements Interceptor {

    private final RequestHandler handler;

    public NetworkChannel(RequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public NetResponse intercept(Chain chain) {
        HttpClient client = chain.getRequest();
        NetResponse resposne;
        if (handler != null) {
            resposne = handler.execute(client);
        } else {
            resposne = new NetResponse();
            resposne.setCode(400);
            resposne.setSuccess(false);
            resposne.setError(NetErrorCode.ERR_NET_NOT_FOUND);
        }
        return resposne;
    }
}
