/*
 * auth reports its outcome through the nested callback, either a() or a(code, msg).
 */
package anet.channel;

/**
 * Connection authenticate interface
 */
public interface g {

    void auth(i connection, a callback);

    interface a {
        void a();

        void a(int code, String msg);
    }
}
