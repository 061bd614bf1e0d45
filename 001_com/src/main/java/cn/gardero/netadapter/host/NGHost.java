package cn.gardero.netadapter.host;

import android.net.Uri;

import java.util.Map;

/**
 * A named server host with one url per environment (ServerHost).
 */
public interface NGHost {
    /** name */
    String getName();

    /** switch environment */
    void setEnv(NGEnv env);

    /** current environment */
    NGEnv getEnv();

    /** host of the current environment */
    String getHost();

    /** host of the given environment */
    String getHost(NGEnv env);

    /** base uri of the current host */
    Uri getBaseUri();

    /** sandbox (test) environment */
    boolean isSandbox();

    /** set the host of an environment */
    void setHost(NGEnv env, String host);

    /** hosts per environment */
    Map<NGEnv, String> getHostMap();
}
