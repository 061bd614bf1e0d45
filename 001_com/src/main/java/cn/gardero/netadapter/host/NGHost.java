package cn.gardero.netadapter.host;

import android.net.Uri;

import java.util.Map;

/**
 * A named server host with one url per environment (ServerHost).
 */
public interface NGHost {
    /** name */
    String a();

    /** switch environment */
    void a(NGEnv env);

    /** current environment */
    NGEnv b();

    /** host of the current environment */
    String c();

    /** host of the given environment */
    String b(NGEnv env);

    /** base uri of the current host */
    Uri d();

    /** sandbox (test) environment */
    boolean e();

    /** set the host of an environment */
    void a(NGEnv env, String host);

    /** hosts per environment */
    Map<NGEnv, String> f();
}
